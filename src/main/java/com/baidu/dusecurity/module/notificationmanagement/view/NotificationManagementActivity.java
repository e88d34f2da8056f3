/*
 * Hosts the manage and record tabs in a ViewPager tied to a TabLayout and handles navigation
 * around them. A receiver registered in onCreate and unregistered in onDestroy turns
 * "action_to_update_notification_record" broadcasts into message 2 on the record fragment's
 * handler. The activity copies that handler in onCreate and also sends it message 1 from the
 * change-background menu item. The info icon opens a popup menu that is built once and reused, and
 * its stop item clears the inner access preference and returns to NotificationIntroduceActivity.
 * The "Source Of Intent" extra value "NotificationBar" selects the record tab on resume and sends
 * back presses to the main screen.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.dusecurity.base.SecondaryActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.dusecurity.module.notificationmanagement.prefs.PreferenceUtils;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机管家通知管理的activity
 */
public class NotificationManagementActivity extends SecondaryActivity implements View.OnClickListener {

    private final String tag = "NotificationManagementActivity";

    private Context appContext;
    private NotificationPagerAdapter pagerAdapter;
    /**
     * Created with the activity so that onCreate registers and onDestroy unregisters the same
     * instance.
     */
    private UpdateInterceptedNotificationReceiver receiver = new UpdateInterceptedNotificationReceiver();
    Handler handler;
    /**
     * Built on the first info-icon click and kept for later clicks.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_management);
        appContext = this;

        // 动态 registerReceiver 监听收到新的通知
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("action_to_update_notification_record");
        // Pairs with unregisterReceiver in onDestroy; as an inner class the receiver reaches this
        // activity's handler field.
        registerReceiver(receiver, myIntentFilter);

        ViewPager viewPager = (ViewPager) findViewById(R.id.notification_viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.notification_tabLayout);

        // 管理和记录两个Tab
        List<String> titles = new ArrayList<>();
        // The tabs and the adapter both use this list, so index 0 is manage and index 1 is record
        // throughout.
        titles.add(getString(R.string.notification_management));
        titles.add(getString(R.string.notification_record));

        //设置tabLayout模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //添加tab选项卡
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));

        // 管理和记录的Fragment
        List<Fragment> fragments = new ArrayList<>();
        TabFragmentManage tabFragmentManage = new TabFragmentManage();
        Bundle bundle = new Bundle();
        tabFragmentManage.setArguments(bundle);
        fragments.add(tabFragmentManage);

        TabFragmentRecord tabFragmentRecord = new TabFragmentRecord();
        // Reads the fragment's handler field right after construction, before the fragment is
        // attached; the activity keeps whatever value it holds at this moment.
        handler = tabFragmentRecord.handler;
        tabFragmentManage.setArguments(new Bundle());
        fragments.add(tabFragmentRecord);

        // The adapter keeps this order, and onBackPressed relies on position 0 being the
        // TabFragmentManage instance.
        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Links tab selection and paging, so selecting tab 1 in showRecordTab also moves the pager
        // to the record page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        LinearLayout backIcon = (LinearLayout) findViewById(R.id.notification_manage_back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View infoIcon = findViewById(R.id.notification_info_icon);
        infoIcon.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.log();

        if (null == getIntent()) {
            return;
        }

        // Checked on every resume, so an activity opened from the notification bar jumps to the
        // record tab each time it comes back to the foreground.
        String IntentSource = getIntent().getStringExtra("Source Of Intent");

        DebugLog.log();

        // 如果是从通知栏进来的，跳转到记录Tab
        if (null != IntentSource && IntentSource.equals("NotificationBar")) {
            showRecordTab();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.log();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.log();
        // Any new intent sent to an existing instance selects the record tab whatever its extra
        // says; getIntent() still returns the first intent, since setIntent is not called.
        showRecordTab();
    }

    /**
     * 跳到通知管理内的记录页面
     */
    private void showRecordTab() {
        DataReporter.instance().record(1010, 10100002, 1);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.notification_tabLayout);
        // Index 1 is the record tab added in onCreate; if getTabAt returns null, nothing is
        // selected.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (null != tab) {
            tab.select();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
        return;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate, then dismisses the popup if it is still showing
        // so its window does not outlive the activity.
        unregisterReceiver(receiver);
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 收到新的通知更新动作
     */
    public class UpdateInterceptedNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action;
            if (null == intent || null == intent.getAction()) {
                return;
            }

            action = intent.getAction();

            if (action.equals("action_to_update_notification_record")) {
                int numberOfNewNotification = intent.getExtras().getInt("numberOfNewNotification");
                Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putInt("numberOfNewNotification", numberOfNewNotification);
                message.setData(bundle);
                // Posts what 2 to the record fragment's handler only while the activity holds one.
                if (null != NotificationManagementActivity.this.handler) {
                    NotificationManagementActivity.this.handler.sendEmptyMessage(message.what);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The activity listens for the info icon and for both popup items, so all three clicks
        // arrive here and are told apart by view id.
        switch (view.getId()) {
            case R.id.notification_info_icon:
                // On the first click the menu is inflated and sized: 104 dp tall, and as wide as
                // the larger of the two measured text widths plus 36 dp; for example, 120 px of
                // text at density 2 gives 120 + 72 = 192 px.
                if (null == popupWindow) {
                    View layoutView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.notification_manager_setting_window, null);
                    popupWindow = new PopupWindow(appContext);
                    popupWindow.setContentView(layoutView);
                    popupWindow.setHeight((int) DensityUtil.dpToPx(appContext, 104.0F));
                    layoutView.findViewById(R.id.notification_change_background).setOnClickListener(this);
                    layoutView.findViewById(R.id.stop_management).setOnClickListener(this);
                    float width1 = ((TextView) layoutView.findViewById(R.id.notification_change_background)).getPaint().measureText(getResources().getString(R.string.notification_stop_management));
                    float width2 = ((TextView) layoutView.findViewById(R.id.stop_management)).getPaint().measureText(getResources().getString(R.string.notification_stop_management));
                    int width = width1 >= width2 ? (int) width1 : (int) width2;
                    int widthPixel = width + (int) DensityUtil.dpToPx(appContext, 36.0F);
                    popupWindow.setWidth(widthPixel);
                }
                // Reapplied on every click; the background drawable together with
                // outside-touchable lets a touch outside the popup dismiss it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
                // Anchored to the top end of the window, 6 dp in from the edge and 38 dp down.
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.END, (int) DensityUtil.dpToPx(appContext, 6.0F), (int) DensityUtil.dpToPx(appContext, 38.0F));
                break;
            case R.id.notification_change_background:
                // Asks the record fragment's handler, with message 1, to change the background,
                // then closes the menu.
                handler.sendEmptyMessage(1);
                popupWindow.dismiss();
                break;
            case R.id.stop_management:
                Intent intent = new Intent(this, NotificationIntroduceActivity.class);
                intent.putExtra("Source Of Intent", "NotificationManagementActivity");
                // With the preference false, NotificationIntroduceActivity stays on its intro
                // screen on resume even while the listener is still enabled.
                PreferenceUtils.saveBoolean(this, "is_notification_inner_access_open", false);
                DataReporter.instance().record(1010, 10101101, 0);
                finish();
                // The cancel broadcast goes out only when NotificationCenter holds a non-null,
                // non-empty list.
                if (!NotificationCenter.getInstance().isNotificationListNull() &&
                        NotificationCenter.getInstance().notifications.size() > 0) {
                    Intent intent1 = new Intent();
                    intent1.setAction("action_cancel_dus_notification_RT2NM");
                    sendBroadcast(intent1);
                }
                // finish() only marks this activity to close, so starting the intro afterwards
                // still works.
                startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        TabFragmentManage fragment = (TabFragmentManage) pagerAdapter.getItem(0);
        // canEdit为false时只清除焦点，不退出
        if (null != fragment) {
            if (!fragment.canEdit) {
                fragment.recyclerView.clearFocus();
                return;
            }
        }

        // 从通知栏进入时，需要返回至主页
        if (null != getIntent()) {
            // For notification-bar arrivals, SlidingMenuActivity is started with
            // FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing instance of
            // it in the task.
            String IntentSource = getIntent().getStringExtra("Source Of Intent");
            if (null != IntentSource && IntentSource.equals("NotificationBar")) {
                Intent intent = new Intent(this, SlidingMenuActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        finish();

        super.onBackPressed();
    }
}
