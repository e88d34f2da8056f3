/*
 * Builds the "by app" view of the permission page. It reads the app list and the
 * package-to-permissions map from the activity's AppPermissionManager and shows them in a ListView
 * that has a blank spacer row at each end. An alphabet bar jumps to the first app for each
 * initial, and a row click opens PermissionAppDetailActivity. refreshLayout switches the visible
 * layout and calls refreshAppList, which re-reads the data, rebuilds the letter index and notifies
 * the adapter. Icons are loaded lazily in the background and posted back through a Handler, but
 * only while the list is not scrolling. Every list row position equals the appList index plus one.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.permission.manager.AppPermissionManager;
import com.baidu.dusecurity.module.permission.model.PermissionEvents;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.apps.AppInfo2;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.thread.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 权限使用情况按应用分类控制器
 */
public final class PermissionListController implements AdapterView.OnItemClickListener {
    private Context context;
    /**
     * Same list object as the manager's appInfoList; adapter row n shows element n - 1 because row
     * 0 is a spacer.
     */
    private ArrayList appList;
    /**
     * Maps package name to that app's permission list; getView calls size() on the entry, so each
     * listed package is expected to have one.
     */
    private HashMap appPermissionMap;
    private BladeView letterBlade;
    // 数据集
    private List letterList;
    /**
     * Letter (or "#") to the appList index of the first app whose label starts with it, rebuilt on
     * every refreshAppList.
     */
    private Map letterPositions;
    Handler handler;
    // 线程池
    private ThreadPoolManager backgroundExecutor;
    /**
     * Written by scrollListener; while true, getView starts no new icon loads.
     */
    private boolean isScrolling;
    // 初始化
    private LayoutInflater inflater;// 页面加载器
    private Resources resources;

    private ListView listView;//应用列表
    PermissionMainPageActivity activity;
    private boolean initialized;
    private AppPermissionManager permissionData;
    /**
     * Compared case-insensitively with the locale's language in refreshLayout; any other language
     * hides the letter bar.
     */
    String[] languageCodes = {"EN", "FR", "IT", "TR", "ID", "DE", "ES", "PT"};

    /**
     * Instantiates a new Permission list controller.
     *
     * @param activity the mainPage view
     */
    public PermissionListController(PermissionMainPageActivity activity) {

        // 一、初始化控件
        this.activity = activity;
        // Read from the activity's field, so the activity must create its manager before
        // constructing this controller.
        permissionData = this.activity.permissionManager;
        context = activity.getApplicationContext();

        if (!initialized) {
            initialized = true;
            letterList = new ArrayList<>();
            letterPositions = new HashMap<>();
            // Keeps references to the manager's own collections; refreshAppList re-reads them
            // before each rebuild.
            appList = permissionData.appInfoList;
            appPermissionMap = permissionData.appPermissionsMap;
        }

        inflater = LayoutInflater.from(this.activity.getApplicationContext());
        resources = this.activity.getResources();
        // Looked up in the activity, so its content view must already hold these ids.
        listView = (ListView) this.activity.findViewById(R.id.perm_list_display);
        // 字母导航条 --进行跳转
        letterBlade = (BladeView) this.activity.findViewById(R.id.perm_myletterlistview);
        letterBlade.setOnItemClickListener(new BladeView.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(String letter) {
                // 当导航条中字母选中时，listview滑动
                Integer position = (Integer) letterPositions.get(letter);
                if (position != null) {
                    // The +1 skips the top spacer row; an app at index 3 sits at list row 4.
                    listView.setSelection(position + 1);
                }
            }
        });

        // Created on the thread running the constructor and bound to its Looper; icon results are
        // posted back through it.
        handler = new Handler();
        backgroundExecutor = ThreadPoolManager.InstanceHolder.INSTANCE;

        // 二、设置列表
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(scrollListener);
        // The adapter field is assigned by its initializer before this constructor body runs, so
        // it is not null here.
        listView.setAdapter(adapter);
    }

    /**
     * 刷新应用列表视图
     */
    final void refreshAppList() {
        // Re-reads both fields so that a list or map the manager has replaced is picked up.
        appList = permissionData.appInfoList;
        appPermissionMap = permissionData.appPermissionsMap;

        // letterBlade可显示索引
        letterList.clear();
        letterPositions.clear();
        // The index is advanced before the skip check, so apps with empty labels still consume a
        // position and the stored indexes stay aligned with appList.
        int index = -1;
        for (AppInfo2 appInfo : (ArrayList<AppInfo2>) appList) {
            index++;
            String appName = appInfo.label;
            if (appName == null || appName.length() <= 0) {
                new StringBuilder().append("getLetterInfo appName error：").append(appInfo.packageName);
                DebugLog.logError();
                continue;
            }

            String letter = appName.substring(0, 1);
            letter = letter.toUpperCase();

            // Letter initials get their own entry, and other initials share "#"; only the first
            // occurrence is recorded. For example "Maps", "mail", "360" gives M at 0 and # at 2.
            if (letter.matches("^[a-z,A-Z].*$")) {
                if (!letterList.contains(letter)) {
                    letterList.add(letter);
                    letterPositions.put(letter, index);
                }
            } else {
                if (!letterList.contains("#")) {
                    letterList.add("#");
                    letterPositions.put("#", index);
                }
            }
        }

        // 发出刷新通知
        adapter.notifyDataSetChanged();
    }


    /**
     * 显示按应用分类的布局并刷新列表
     */
    final void refreshLayout(boolean goTop) {
        // 仅支持的语言显示字母导航条
        Locale locale = AppSettings.getLocale(activity.getApplicationContext());
        String language = locale.getLanguage();
        String country = locale.getCountry().toLowerCase();
        Object[] args = {language, "_", country};
        new StringBuilder().append(args[0]).append(args[1]).append(args[2]);
        DebugLog.logDebug();
        boolean isSupport = false;
        // Language match only; the country is ignored.
        for (int i = 0; i < languageCodes.length; i++) {
            if (language.equalsIgnoreCase(languageCodes[i])) {
                isSupport = true;
                break;
            }
        }
        // Only hides the bar; nothing in this method makes it visible again.
        if (!isSupport) {
            letterBlade.setVisibility(View.GONE);
        }

        // Hides the by-type layout and shows the by-app one.
        activity.findViewById(R.id.perm_type_display_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.perm_app_layout).setVisibility(View.VISIBLE);

        // 刷新应用列表
        refreshAppList();
        if (goTop) {
            // 使滑动定位到首个元素
            listView.setSelection(0);
        }
    }

    /**
     * 点击列表项时跳转到该应用的权限详情页
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Rows 0 and size + 1 are spacers, which fall outside the range and are ignored.
        int realPosition = position - 1;
        if (realPosition >= 0 && realPosition < appList.size()) {
            // 统计数据
            AppInfo2 mAppInfo = (AppInfo2) appList.get(realPosition);
            String pkgName = mAppInfo.packageName;
            DataReporter2.reportEvent(context, PermissionEvents.CLICK_APP_LIST_ITEM_EVENT, pkgName);
            DataReporter.instance().record(1003, 10030401, pkgName);
            // Passed as "info", with the package name as "name"; putStringArrayList requires the
            // stored value to be an ArrayList of strings.
            ArrayList permissions = (ArrayList) appPermissionMap.get(pkgName);
            Intent intent = new Intent(activity, PermissionAppDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", pkgName);
            bundle.putStringArrayList("info", permissions);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    // 应用名、应用图标、该应用触发的权限的个数
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Two extra rows for the spacers, so 5 apps give 7 rows, with apps in rows 1 to 5.
            return appList.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // No items are exposed; onItemClick reads appList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (position < 0 || position > appList.size() + 1) {
                return null;
            }
            View convertView;
            // 首尾为留白项
            if (position == 0 || position == appList.size() + 1) {
                // Spacers are inflated fresh every time and never reuse the recycled view.
                convertView = inflater.inflate(R.layout.permission_margin, null);
                return convertView;
            }

            if (view == null) {
                // 新创一个view
                convertView = inflater.inflate(R.layout.permission_main_list_item, null);
            } else {
                // A recycled view may be a spacer, which lacks perm_name and cannot be bound as an
                // app row.
                if (view.findViewById(R.id.perm_name) == null) {
                    // 复用的是留白项，新创一个view
                    convertView = inflater.inflate(R.layout.permission_main_list_item, null);
                } else {
                    // 使用原来的view
                    convertView = view;
                }
            }

            int realPosition = position - 1;

            TextView appName = (TextView) convertView.findViewById(R.id.perm_name);
            TextView appDate = (TextView) convertView.findViewById(R.id.perm_glabel);
            final ImageView appIcon = (ImageView) convertView.findViewById(R.id.perm_icon);
            // Resets to the default icon first, so a recycled row never briefly shows the previous
            // app's icon.
            appIcon.setImageResource(R.drawable.ic_dusecurity_default_program_40);

            final AppInfo2 appInfo = (AppInfo2) appList.get(realPosition);
            // The tag records which package this view currently shows; the async loader checks it
            // before applying a result.
            appIcon.setTag(appInfo.packageName);
            appName.setText(appInfo.label);
            String permissionsStr = activity.getResources().getString(R.string
                    .privacy_advisor_apk_permission_nums);
            // Replaces the "%%" placeholder in the string resource with the app's permission
            // count.
            permissionsStr = permissionsStr.replace("%%", "" + ((ArrayList) appPermissionMap.get(appInfo.packageName))
                    .size());
            appDate.setText(" " + permissionsStr);

            // Icon lookup order: the icon cached on the AppInfo2, then UiUtils' cache, then a
            // background load.
            Drawable icon = appInfo.getIcon();
            if (icon != null) {
                appIcon.setImageDrawable(icon);
            } else {
                icon = UiUtils.getCachedDrawable(activity.getApplicationContext(), appInfo.packageName);
                if (icon != null) {
                    appInfo.setIcon(icon);
                    appIcon.setImageDrawable(icon);
                } else {
                    // 滑动时不加载图标
                    if (!isScrolling) {
                        final String packageName = appInfo.packageName;
                        // The load runs through the shared ThreadPoolManager; the result is
                        // applied only through handler.post, so the view is touched on the
                        // handler's thread.
                        backgroundExecutor.executeUi(new Runnable() {
                            @Override
                            public void run() {
                                final Drawable icon = UiUtils.loadDrawable(activity.getApplicationContext(), packageName);
                                if (icon != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 确认view未被复用给其他应用
                                            if (appIcon.getTag().equals(packageName)) {
                                                appInfo.setIcon(icon);
                                                appIcon.setImageDrawable(icon);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }

            return convertView;
        }
    };

    /**
     * 滚动状态改变时被调用：
     * isScrolling：true表示正在滑动，false表示静止（滑动时不加载图标，减轻卡顿）
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        //当滑动状态改变时会调用这里，返回的是状态
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fling and touch scrolling both count as scrolling.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //滑动状态
                    isScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滑动状态
                    isScrolling = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 闲置状态：滚动停止状态
                    isScrolling = false;
                    // Rebinding the visible rows on idle starts the icon loads that were skipped
                    // during the scroll.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {


        }
    };

}
