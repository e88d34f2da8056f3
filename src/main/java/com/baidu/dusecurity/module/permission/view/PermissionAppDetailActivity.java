/*
 * Shows one installed app's permissions as an expandable list under a collapsible sticky header.
 * onCreate reads the package name and the permission list from the intent extras, fills the header
 * and attaches the adapter. Each row's expanded state lives in expandedStates, keyed by permission
 * string, so rebuilt rows come back the way the user left them. onResume and the logo click both
 * return to PermissionMainPageActivity; onResume does so only when the package is no longer
 * installed.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.dusecurity.base.MainActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.permission.manager.AppPermissionManager;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.apps.AppInfo2;
import com.baidu.xsecurity.common.util.apps.PackageHelper;
import com.baidu.xsecurity.common.util.logging.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionAppDetailActivity extends MainActivity {

    ListView listView;
    StickyLayout stickyLayout;
    private StickyHeaderController helper;

    private ArrayList permissions;
    private HashMap expandedStates;
    private Context context;
    private LayoutInflater inflater;
    private String packageName;
    private AppInfo2 appInfo;

    private boolean firstFocus = true;

    @Override
    protected void onResume() {
        super.onResume();
        Context context = getApplicationContext();
		String packageName2 = packageName;
		
		// Scans the installed packages on every resume, so an app uninstalled while this screen
		// was in the background is caught on return.
		List<PackageInfo>packageinfos = context.getPackageManager().getInstalledPackages(0);
        boolean available = false;
        if(packageinfos != null){
	        for(int i = 0; i < packageinfos.size();i++){
	        	String name = packageinfos.get(i).packageName;
	        	if(name != null && name.equals(packageName2)){
	        		available = true;
	        		break;
	        	}
	        }
        }
        // With no match, including a null package name, the screen returns to the main page
        // instead of showing stale data.
        if(!available){
        	backToMain();
        }
        return;
    }

    Handler handler = new Handler();

    @Override
    protected void onPostResume() {
        super.onPostResume();
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.trace();
        if(hasFocus){
            ListView listView = (ListView) findViewById(R.id.sticky_list_view);
            // On the first focus gain the list has been laid out. If it fits without scrolling,
            // the header is made non-sticky.
            if(firstFocus && !UiUtils.isListOverflowing(listView)){
                stickyLayout.setSticky(false);
            }
            firstFocus = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.trace();

        setContentView(R.layout.permission_app_detail);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no package to show, so the activity closes before any setup that
        // needs packageName or permissions.
        if(bundle == null){
            this.finish();
            return;
        }
        // "name" carries the package name, and "info" carries the permission strings listed in the
        // rows.
        packageName = bundle.getString("name");
        permissions = bundle.getStringArrayList("info");

        expandedStates = new HashMap();

        stickyLayout = (StickyLayout)findViewById(R.id.sticky_layout);

        context = this;
        inflater = LayoutInflater.from(context);
        PackageHelper packageHelper = new PackageHelper(
                getApplicationContext());
       
        // appInfo supplies the label for both title views below. The description string has its
        // "%%" replaced by the permission count, so 5 permissions give "5".
        appInfo = packageHelper.getAppInfo(packageName);
        
        ((TextView) findViewById(R.id.sticky_main_title)).setText(appInfo.label);
        ((TextView) findViewById(R.id.sticky_header_title)).setText(appInfo.label);
        ((TextView) findViewById(R.id.sticky_des_title)).setText(" "+getResources().getString(R.string.privacy_advisor_permission_nums).replace("%%", "" + permissions.size()));

        helper = new StickyHeaderController(this);

        helper = new StickyHeaderController(this);

        listView = (ListView) findViewById(R.id.sticky_list_view);
        listView.setAdapter(adapter);

        findViewById(R.id.sticky_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        });
        
    }

    /**
     * Row 0 is a spacer margin view, and rows 1..n show permissions[0..n-1], so getCount is one
     * more than the list size.
     */
    BaseAdapter adapter = new BaseAdapter(){
        @Override
        public int getCount() {
            return permissions.size()+1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // convertView is discarded, so every row is inflated anew and takes its expanded state
            // from expandedStates rather than from a recycled view.
            convertView = null;
            if(i>=0 && i<=permissions.size()){
                if(i==0){
                    convertView = inflater.inflate(R.layout.permission_margin, null);
                }else {
                    // Shifts past the margin row. With three permissions, row 3 becomes index 2,
                    // the last one, and that row shows the bottom line.
                    i -= 1;
                    convertView = inflater.inflate(R.layout.permission_detial_app_item, null);
                    convertView.setClickable(false);
                    TextView bottomLine = (TextView)convertView.findViewById(R.id.perm_label_btm);
                    if(i==permissions.size()-1){
                        bottomLine.setVisibility(View.VISIBLE);
                    }else{
                        bottomLine.setVisibility(View.GONE);
                    }
                    TextView permName = (TextView) convertView
                            .findViewById(R.id.perm_name);
                    final TextView permLabel = (TextView) convertView
                            .findViewById(R.id.perm_label);
                    ImageView permIcon = (ImageView) convertView
                            .findViewById(R.id.perm_icon);
                    final ImageView showLabel = (ImageView) convertView
                            .findViewById(R.id.perm_show_label);
                    showLabel
                            .setVisibility(View.VISIBLE);

                    final String perm = (String) permissions.get(i);

                    permName.setText(AppPermissionManager
                            .getPermissionTitle(context, perm));
                    permLabel.setText(AppPermissionManager
                            .getPermissionDescription(context, perm));
                    Drawable icon = PermissionHelperProvider
                            .getInstance(getApplicationContext())
                            .getPermissionIcon(perm);
                    permIcon.setImageDrawable(icon);
                    UiUtils.setSquareIconSize(permIcon, getResources());
                    // Passing false applies the stored state without flipping it, so a row stays
                    // collapsed until it is first tapped.
                    toggleExpand(false, permLabel, showLabel, perm);

                    convertView.findViewById(R.id.detial_con)
                            .setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            toggleExpand(true, permLabel,
                                                    showLabel, perm);
                                            // The stickiness check is posted 20 ms later, so it
                                            // runs after this click has changed the label's
                                            // visibility.
                                            handler.postDelayed(stickyRunnable,20);
                                        }
                                    });
                }
            }
            return convertView;
        }
        
    };

    /**
     * With perform false it reapplies the saved state for perm, treating a missing entry as
     * collapsed. With perform true it inverts that state. In both cases it stores View.VISIBLE or
     * View.GONE, shows or hides v, and sets the up or down arrow. Rows with the same permission
     * string share one state.
     */
    final void toggleExpand(boolean perform, View v, ImageView indicator,
                            String perm) {
        Integer expanded = (Integer) expandedStates.get(perm);
        final boolean exp;
        if (perform) {
            exp = !(expanded != null && expanded.intValue() == View.VISIBLE);
        } else {
            exp = expanded != null && expanded.intValue() == View.VISIBLE;
        }

        if (exp) {
            expandedStates.put(perm, Integer.valueOf(View.VISIBLE));
            v.setVisibility(View.VISIBLE);
            indicator
                    .setImageResource(R.drawable.ico_dusecurity_uparrow_24);
        } else {
            expandedStates.put(perm, Integer.valueOf(View.GONE));
            v.setVisibility(View.GONE);
            indicator
                    .setImageResource(R.drawable.ico_dusecurity_downarrow_24);
        }
    }

    private Runnable stickyRunnable = new Runnable() {

        @Override
        public void run() {
            // Acts only while the header is at its full original height. In that case the header
            // is sticky exactly when the list overflows.
            if (stickyLayout.getOriginalHeaderHeight() == stickyLayout
                    .getHeaderHeight()) {
                if (UiUtils.isListOverflowing(listView)) {
                    stickyLayout.setSticky(true);
                } else {
                    stickyLayout.setSticky(false);
                }
            }

        }
    };

    /**
     * Clears the activities above the main page on the way back, then finishes this one.
     */
    final void backToMain(){
        UiUtils.startActivityClearTop(this, PermissionMainPageActivity.class);
        finish();
    }
}
