/*
 * Lists the apps that hold one permission group, named by the "name" extra, from the package names
 * in the "info" extra, newest installs first. onCreate seeds a cache (loadedApps) with the
 * manager's AppInfo2 entries for those packages, and sortApps and getView load any missing entry
 * through PackageHelper and add it to the cache. The adapter shows a margin row at position 0
 * followed by one row per package. Manager events remove an uninstalled package or add a package
 * that gained this group. A removal while paused only sets pendingRefresh, which onResume applies,
 * and an emptied list sends the user back to the main page.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.baidu.dusecurity.module.permission.model.PermissionGroupKeys;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.apps.AppInfo2;
import com.baidu.xsecurity.common.util.apps.PackageHelper;
import com.baidu.xsecurity.common.util.logging.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PermissionTypeDetailActivity extends MainActivity implements AppPermissionManager.PermissionListener {
    private String typeName;
    private PackageHelper appInfoLoader;
    /**
     * Package names in display order; holds Strings, is reordered by sortApps and changed by
     * manager events.
     */
    private ArrayList appPackages;
    /**
     * Cache of AppInfo2 found by a linear scan on packageName; entries are added on each miss and
     * never removed.
     */
    private ArrayList loadedApps;
    private StickyHeaderController headerHelper;
    /**
     * Row 0 is a margin spacer, so there is always one more row than there are packages.
     */
    BaseAdapter listAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < 0 || position > appPackages.size())
                return null;
            // The margin row is inflated fresh each time and ignores convertView.
            if (position == 0) {
                convertView = inflater.inflate(R.layout.permission_margin, null);
            } else {
                // Shifts the position so index 0 is the first package.
                position--;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.permission_detial_app_item, null);
                } else if (convertView.findViewById(R.id.perm_name) == null) {
                    convertView = inflater.inflate(R.layout.permission_detial_app_item, null);
                }

                convertView.setClickable(false);
                convertView.findViewById(R.id.detial_con).setBackgroundResource(R.color.common_white);
                // Only the last app row shows the bottom label. Recycled views may come with
                // either state, so both branches set it.
                if (position == appPackages.size() - 1) {
                    convertView.findViewById(R.id.perm_label_btm).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.perm_label_btm).setVisibility(View.GONE);
                }

                // look the app up in the cache first, load and cache it otherwise
                AppInfo2 appInfo = null;
                String packageName = (String) appPackages.get(position);
                if (loadedApps != null) {
                    for (Object item : loadedApps) {
                        AppInfo2 i = (AppInfo2) item;
                        if (i.packageName.equals(packageName)) {
                            appInfo = i;
                            break;
                        }
                    }
                }
                // On a cache miss the info is loaded without an icon and cached, so later rows and
                // sorting reuse it.
                if (appInfo == null) {
                    appInfo = appInfoLoader.getAppInfoWithoutIcon(packageName);
                    loadedApps.add(appInfo);
                }
                ((TextView) convertView.findViewById(R.id.perm_name)).setText(appInfo.label);
                ImageView imageView = ((ImageView) convertView.findViewById(R.id.perm_icon));
                // The icon is loaded on first display and stored on the cached AppInfo2; if it is
                // still null, the default program icon is shown.
                Drawable icon = appInfo.getIcon();
                if (icon == null) {
                    icon = UiUtils.loadDrawable(getApplicationContext(), appInfo.packageName);
                    appInfo.setIcon(icon);
                }
                if (icon != null) {
                    imageView.setImageDrawable(icon);
                } else {
                    imageView.setImageResource(R.drawable.ic_dusecurity_default_program_40);
                }

            }
            return convertView;
        }

        @Override
        public long getItemId(int arg0) {
            // Items carry no id or object; rows are built only from appPackages inside getView.
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public int getCount() {
            // For example, 3 packages give 4 rows: the margin plus 3 apps.
            return appPackages.size() + 1;
        }
    };
    private LayoutInflater inflater;
    /**
     * Limits the sticky-header check in onWindowFocusChanged to the first time focus is gained.
     */
    private boolean firstFocus = true;
    private AppPermissionManager permissionManager;


    private boolean resumed = false;
    /**
     * Set when a package removal changes appPackages; read and cleared in onResume.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Applies a removal that arrived while paused: an empty list returns to the main page,
        // otherwise the list redraws.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (appPackages.isEmpty()) {
                backToMainPage();
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate can finish before registering when there are no extras, leaving
        // permissionManager null.
        if (permissionManager != null) {
            permissionManager.removeListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.trace();
        setContentView(R.layout.permission_type_detail);
        Bundle bundle = getIntent().getExtras();
        // Without extras there is nothing to show, so the activity finishes before any listener or
        // adapter is set up.
        if (bundle == null) {
            DebugLog.trace();
            finish();
            return;
        }
        typeName = bundle.getString("name");
        appPackages = bundle.getStringArrayList("info");
        permissionManager = PermissionHelperProvider.getInstance(getApplicationContext());
        permissionManager.addListener(this);
        appInfoLoader = new PackageHelper(
                getApplicationContext());
        // collect the known app infos of the packages in this group
        ArrayList apps = new ArrayList<>();
        // Checks every package against the whole manager list and adds each match. Packages
        // missing from that list are left for sortApps and getView to load.
        for (int i = 0; i < appPackages.size(); i++) {
            String pkg = (String) appPackages.get(i);
            for (int j = 0; j < permissionManager.appInfoList.size(); j++) {
                if (pkg.equals(((AppInfo2) permissionManager.appInfoList.get(j)).packageName)) {
                    apps.add(permissionManager.appInfoList.get(j));
                }
            }
        }
        loadedApps = apps;
        // Sorting after the cache is seeded lets the comparator find most apps without loading
        // them.
        sortApps();
        inflater = LayoutInflater.from(this);
        ((TextView) findViewById(R.id.sticky_header_title)).setText(AppPermissionManager.getPermissionTitle(
                getApplicationContext(), typeName));
        ((TextView) findViewById(R.id.sticky_main_title)).setText(AppPermissionManager.getPermissionTitle(
                getApplicationContext(), typeName));
        ((TextView) findViewById(R.id.sticky_des_title)).setText(AppPermissionManager.getPermissionDescription(this,
                typeName));
        this.headerHelper = new StickyHeaderController(this);
        ((ListView) findViewById(R.id.sticky_list_view)).setAdapter(listAdapter);
        findViewById(R.id.sticky_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMainPage();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        DebugLog.trace();
        // On the first focus gain only, stickiness is turned off if the list fits without
        // overflowing; firstFocus is then cleared either way.
        if (hasFocus) {
            ListView listView = (ListView) findViewById(R.id.sticky_list_view);
            if (firstFocus && !UiUtils.isListOverflowing(listView)) {
                ((StickyLayout) findViewById(R.id.sticky_layout)).setSticky(false);
            }
            firstFocus = false;
        }
    }

    @Override
    public final void onPermissionDataChanged(String apppermissionchange, Object value, String groupName) {
        // For a removal, value is the package name; only its first occurrence is removed.
        if (apppermissionchange.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = (String) value;
            for (int i = 0; i < appPackages.size(); ) {
                if (((String) appPackages.get(i)).equals(packageName)) {
                    appPackages.remove(i);
                    pendingRefresh = true;
                    break;
                }
                ++i;
            }
            // Applied immediately while resumed; otherwise onResume applies it through
            // pendingRefresh.
            if (resumed) {
                if (appPackages.isEmpty()) {
                    backToMainPage();
                } else {
                    listAdapter.notifyDataSetChanged();

                }
            }
        } else if (apppermissionchange.equals(PermissionGroupKeys.APP_PERMISSION_CHANGE)) {
            ArrayList<String> groupList = (ArrayList<String>) value;
            for (String group : groupList) {
                if (group.equals(this.typeName)) {
                    appPackages.add(groupName);
                    sortApps();
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // newest installed apps first
    private void sortApps() {
        // Each package name is resolved to its AppInfo2 through the cache, loading and caching
        // misses, then compared by installTime in descending order.
        Collections.sort(appPackages,
                new Comparator() {
                    public int compare(Object object1, Object object2) {
                        AppInfo2 app1 = null;
                        String pkg1 = (String) object1;
                        if (loadedApps != null) {
                            for (Object item : loadedApps) {
                                AppInfo2 app = (AppInfo2) item;
                                if (app.packageName.equals(pkg1)) {
                                    app1 = app;
                                    break;
                                }
                            }
                        }
                        if (app1 == null) {
                            app1 = appInfoLoader.getAppInfoWithoutIcon(pkg1);
                            loadedApps.add(app1);
                        }
                        AppInfo2 app2 = null;
                        String pkg2 = (String) object2;
                        if (loadedApps != null) {
                            for (Object item : loadedApps) {
                                AppInfo2 app = (AppInfo2) item;
                                if (app.packageName.equals(pkg2)) {
                                    app2 = app;
                                    break;
                                }
                            }
                        }
                        if (app2 == null) {
                            app2 = appInfoLoader.getAppInfoWithoutIcon(pkg2);
                            loadedApps.add(app2);
                        }
                        // With installTime 200 against 100, -1 is returned and the newer app
                        // sorts first. Equal install times compare as 0.
                        return app1.installTime > app2.installTime ? -1
                                : (app1.installTime < app2.installTime ? 1 : 0);
                    }
                }
        );
    }

    /**
     * Starts the main page through a clear-top start and finishes this screen; used by the logo
     * and when the last package is removed.
     */
    final void backToMainPage() {
        UiUtils.startActivityClearTop(PermissionTypeDetailActivity.this, PermissionMainPageActivity.class);
        finish();
    }
}
