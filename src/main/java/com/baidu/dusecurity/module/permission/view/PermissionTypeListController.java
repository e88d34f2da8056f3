/*
 * Drives the list of permission types on the permission main page. The adapter reads the
 * permission-group list held by the activity's permission manager and adds one spacer row before
 * the groups and one after them. Each middle row shows the group's title, icon and number of
 * items. showTypeList swaps the visible layout and refreshes. refresh re-reads the list reference
 * before notifying the adapter. A click on a group row reports two events and opens the detail
 * activity, passing the group's name and items as extras.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.permission.model.PermissionGroup;
import com.baidu.dusecurity.module.permission.model.PermissionEvents;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;

import java.util.ArrayList;

public final class PermissionTypeListController implements AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private ListView typeListView;
    /**
     * Holds PermissionGroup objects. It is the same list object the manager holds, and refresh
     * re-reads it so that a list newly assigned to the manager is picked up.
     */
    private ArrayList permissionTypes;
    private PermissionMainPageActivity activity;

    public PermissionTypeListController(PermissionMainPageActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.permissionTypes = this.activity.permissionManager.permissionGroups;
        this.typeListView = (ListView) this.activity.findViewById(R.id.perm_type_display);
        this.typeListView.setOnItemClickListener(this);
        // typeAdapter is a field initializer, so it has already run before the constructor body
        // and is non-null here.
        this.typeListView.setAdapter(typeAdapter);
    }

    public final void showTypeList(boolean reload) {
        // Hides the per-app layout and shows the type layout on the activity, so the two layouts
        // are never visible together through this call.
        this.activity.findViewById(R.id.perm_app_layout).setVisibility(View.GONE);
        this.activity.findViewById(R.id.perm_type_display_layout).setVisibility(View.VISIBLE);
        refresh();
        if (reload) {
            // Only a reload scrolls back to row 0, the top spacer. A plain refresh keeps the
            // current scroll position.
            this.typeListView.setSelection(0);
        }
    }

    public final void refresh() {
        this.permissionTypes = this.activity.permissionManager.permissionGroups;
        this.typeAdapter.notifyDataSetChanged();
    }

    BaseAdapter typeAdapter = new BaseAdapter() {

        @Override
        public final int getCount() {
            // Adds two rows for the spacers. For example, 3 groups give 5 rows: positions 0 and 4
            // are spacers and positions 1 to 3 are groups 0 to 2.
            return PermissionTypeListController.this.permissionTypes.size() + 2;
        }

        @Override
        public final Object getItem(final int position) {
            return null;
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, final View view, final ViewGroup parent) {
            // Rejects any position outside 0..size+1, which getCount never produces.
            if (position < 0 || position > PermissionTypeListController.this.permissionTypes.size() + 1) {
                return null;
            }
            // The first and the last rows are spacers around the permission types.
            if ((position == 0) || (position == PermissionTypeListController.this.permissionTypes.size() + 1)) {
                // Spacer rows are always inflated fresh and never reuse the recycled view.
                return PermissionTypeListController.this.inflater.inflate(R.layout.permission_margin, null);
            }
            // Position 0 is the top spacer, so position 1 maps to group 0.
            int index = position - 1;
            View v = view;


            if (v == null) {
                v = PermissionTypeListController.this.inflater.inflate(
                        R.layout.permission_main_list_item,
                        null);
            } else {
                // A recycled view can be a spacer layout, which has no perm_name view. In that
                // case a new item layout is inflated so the lookups below find their views.
                View tmp = v.findViewById(R.id.perm_name);
                if (tmp == null) {
                    v = PermissionTypeListController.this.inflater.inflate(
                            R.layout.permission_main_list_item,
                            null);
                }
            }
            TextView permName = (TextView) v.findViewById(R.id.perm_name);
            TextView permGroupLabel = (TextView) v.findViewById(R.id.perm_glabel);
            ImageView permIcon = (ImageView) v.findViewById(R.id.perm_icon);
            PermissionGroup pGroup = (PermissionGroup) PermissionTypeListController.this.permissionTypes
                    .get(index);
            permName.setText(PermissionTypeListController.this.activity.permissionManager
                    .getPermissionTitle(
                            PermissionTypeListController.this.activity.getApplicationContext(),
                            pGroup.name));
            // The count label is a resource string with "%%" replaced by the number of items in
            // the group, prefixed by a space. For example, a group with 7 items gets the text " "
            // followed by the string with 7 in place of "%%".
            permGroupLabel
                    .setText(" "
                            + PermissionTypeListController.this.activity.getResources()
                                    .getString(R.string.privacy_advisor_apk_nums)
                                    .replace("%%", "" + pGroup.groupItems.size()));
            permIcon.setImageDrawable(PermissionTypeListController.this.activity.permissionManager
                    .getPermissionIcon(pGroup.name));
            UiUtils.setSquareIconSize(
                    permIcon,
                    PermissionTypeListController.this.activity.getResources());
            return v;
        }
    };

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position,
            final long id) {
        // Uses the same one-row offset as getView. Clicks on the spacers give index -1 or size and
        // return without doing anything.
        int index = position - 1;
        if (index < 0 || index >= this.permissionTypes.size()) {
            return;
        }
        PermissionGroup pGroup = (PermissionGroup) this.permissionTypes.get(index);
        DataReporter2.reportEvent(this.activity.getApplicationContext(), PermissionEvents.CLICK_TYPE_LIST_ITEM_EVENT,
                pGroup.name);
        // The last argument is the group's index as given by PermissionEvents for its name.
        DataReporter.instance().record(1003, 10030400, PermissionEvents.getGroupIndex(pGroup.name));
        Intent intent = new Intent(this.activity, PermissionTypeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", pGroup.name);
        // groupItems is passed as a string array list, so the detail activity receives the group's
        // items under "info" and the group name under "name".
        bundle.putStringArrayList("info", pGroup.groupItems);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

}
