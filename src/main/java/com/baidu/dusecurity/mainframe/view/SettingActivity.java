/*
 * Shows the settings screen. It binds one stored preference from AppSettings to each switch,
 * reports each change, and keeps a detail line under each switch in step with its state. onCreate
 * does all of the wiring, reading the "main_launch_type" extra both to suppress the transition and
 * to decide whether the screen closes itself. onResume waits for AntivirusManager to be ready,
 * showing a spinner meanwhile, and the ready callback fills in the ignored-risk count. A version
 * check compares a cloud-cached version string against the installed versionName; the result
 * drives the version row text and an update dialog.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.base.SingleInstanceActivity;
import com.baidu.dusecurity.commonui.CommonAlertDialog;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.commonui.StepInterpolator;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.scanbyshortcut.OneKeyScanAnimation;
import com.baidu.dusecurity.module.scanbyshortcut.util.ShortcutCreator;
import com.baidu.dusecurity.module.wifi.controller.WifiReporter;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.protection.UrlProtection;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.RiskChangeListener;
import com.baidu.xsecurity.core.antivirus.ScanListenerBase;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.RiskRepository;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingActivity extends SingleInstanceActivity {
    /**
     * Set to this activity in onCreate. The listeners and callbacks use it when they reach
     * AntivirusManager and UrlProtection.
     */
    Context context;
    private TextView ignoreListDetail = null;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Holds the labels for the languages, indexed by AppSettings.getLanguageIndex. The array has
     * 17 entries, so only stored indexes 0 to 16 map to a label.
     */
    private int languageResIds[];
    /**
     * Holds the WeakHandler created in onCreate; onStop reads it to drop a pending close message.
     */
    private Handler handler = null;
    /**
     * Holds the activity only through a WeakReference, so a delayed message still in the queue
     * does not keep a finished activity reachable. It acts only on message 0 and ignores it once
     * the activity has been collected.
     */
    private static final class WeakHandler extends Handler {
        private final WeakReference activityRef;

        public WeakHandler(SettingActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public final void handleMessage(Message message) {
            SettingActivity activity = (SettingActivity) this.activityRef.get();
            if (activity != null && message.what == 0) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        context = this;
        // The launch type is a bit set. Bit 128 or bit 256 turns off the enter transition, and bit
        // 128 alone also schedules the automatic close below.
        int launchType = getIntent().getIntExtra("main_launch_type", 0);
        if ((launchType & 128) != 0
                || (launchType & 256) != 0) {
            overridePendingTransition(0, 0);
        }
        handler = new WeakHandler(this);
        if ((launchType & 128) != 0) {
            // With bit 128 set, message 0 reaches WeakHandler after 500 ms and calls
            // onBackPressed. For this launch type that path ends in the default back handling,
            // unless onStop removed the message first.
            handler.sendEmptyMessageDelayed(0, 500);
        }
        languageResIds = new int[] { R.string.language_settings_en, R.string.language_settings_es, R.string.language_settings_fr,
                R.string.language_settings_ptb, R.string.language_settings_ptp, R.string.language_settings_ru, R.string.language_settings_ch,
                R.string.language_settings_id, R.string.language_settings_de_DE, R.string.language_settings_tr, R.string.language_settings_vi,
                R.string.language_settings_th_TH, R.string.language_settings_ar_EG, R.string.language_settings_ja_JP,
                R.string.language_settings_ko_KR, R.string.language_settings_zh_TW, R.string.language_settings_it_IT };

        final CheckBox autoUpdate = (CheckBox) findViewById(R.id.switch_auto_update);

        TextView lanCurrent = (TextView) findViewById(R.id.lan_current);
        // An index outside 0 to 16 would throw ArrayIndexOutOfBoundsException here.
        lanCurrent.setText(languageResIds[AppSettings.getLanguageIndex(this)]);

        // The stored state is applied before the change listener is attached, so restoring it
        // neither writes the setting back nor records a report; the same order is kept for every
        // switch below.
        autoUpdate.setChecked(AppSettings.isAutoUpdate(this));
        // A click anywhere on the row flips the checkbox, which fires the change listener, so taps
        // on the row and on the box take the same path.
        findViewById(R.id.setting_auto_update).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                autoUpdate.setChecked(!autoUpdate.isChecked());
            }
        });
        autoUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataReporter2.reportEvent(SettingActivity.this, "SETTING", "updte_virus_switch");
                // Records 1 when the switch is turned on and 0 when it is turned off. The extra
                // event below is sent only on turning it off.
                DataReporter.instance().record(1001, 10010301, isChecked ? 1 : 0);
                if (!isChecked) {
                    DataReporter2.reportEvent(SettingActivity.this, "ANTIVIRUS_TURN_OFF_AUTO_UPDATE", "");
                }
                AppSettings.setAutoUpdate(SettingActivity.this, isChecked);
            }
        });
        View setting_back_btn = findViewById(R.id.setting_back);
        setting_back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final CheckBox rtpSwitch = (CheckBox) findViewById(R.id.switch_real_time_protection);
        // Each optional switch is wired only when the layout contains it; findViewById returns
        // null otherwise.
        if (rtpSwitch != null) {
            new StringBuilder("Real time Protection switch is ")
                    .append(AppSettings.isRealTimeProtection(this) ? "On" : "Off");
            DebugLog.debug();

            rtpSwitch.setChecked(AppSettings.isRealTimeProtection(this));
            rtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    AppSettings.setRealTimeProtection(SettingActivity.this, checked);

                    new StringBuilder("Real time Protection switch is turn ")
                            .append(checked ? "On" : "Off");
                    DebugLog.debug();

                    DataReporter.instance().record(1006, 10060600, checked ? 1 : 0);
                    // Keeps the detail line in step with the switch, after the new value has been
                    // saved.
                    updateRealTimeDetail(checked);
                }
            });

            View rtpView = findViewById(R.id.setting_real_time_protection);
            rtpView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rtpSwitch.setChecked(!rtpSwitch.isChecked());
                }
            });

            boolean checked = AppSettings.isRealTimeProtection(this);
            // Sets the initial detail text, because no change event fires for the stored state
            // applied above.
            updateRealTimeDetail(checked);
        }

        final CheckBox wifiCheckSwitch = (CheckBox) findViewById(R.id.setting_wifi_check_switch);
        if (wifiCheckSwitch != null) {
            new StringBuilder("AutoWifiCheckItem switch is ")
                    .append(AppSettings.isAutoWifiCheck(this) ? "On" : "Off");
            DebugLog.debug();

            wifiCheckSwitch.setChecked(AppSettings.isAutoWifiCheck(this));
            wifiCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    AppSettings.setAutoWifiCheck(SettingActivity.this, checked);

                    new StringBuilder("AutoWifiCheckItem switch is turn ").append(checked ? "On" : "Off");
                    DebugLog.debug();

                    WifiReporter.reportEvent(checked ? 1 : 0);

                    TextView detailText = (TextView) findViewById(R.id.setting_wifi_check_detail);
                    if (!checked) {
                        // Turning the check off also broadcasts this action string so that any
                        // receiver for it can stop its work; turning it on only saves the setting
                        // and changes the text.
                        Intent intent = new Intent(
                                "com.baidu.dusecurity.wifi.CLOSE_WIFI_CHECK");
                        sendBroadcast(intent);

                        detailText
                        .setText(R.string.settings_wifi_protection_detail_off);
                    } else {
                        detailText.setText(R.string.settings_wifi_protection_detail_on);
                    }
                }
            });

            View wifiCheckView = findViewById(R.id.setting_wifi_check);
            wifiCheckView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    wifiCheckSwitch.setChecked(!wifiCheckSwitch.isChecked());
                }
            });
        }

        // Sets the Wi-Fi detail text from the stored value even when the switch itself is absent
        // from the layout.
        TextView detailText = (TextView) findViewById(R.id.setting_wifi_check_detail);
        boolean isAutoWifiCheck = AppSettings
                .isAutoWifiCheck(getApplicationContext());
        detailText.setText(isAutoWifiCheck ? R.string.settings_wifi_protection_detail_on
                : R.string.settings_wifi_protection_detail_off);

        final CheckBox urlProtectionSwitch = (CheckBox) findViewById(R.id.switch_url_protection);
        if (urlProtectionSwitch != null) {
            new StringBuilder("eUrlProtectionItem switch is ")
                    .append(AppSettings.isUrlProtectionCheck(this) ? "On" : "Off");
            DebugLog.debug();
            urlProtectionSwitch.setChecked(AppSettings.isUrlProtectionCheck(this));

            urlProtectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.setUrlProtectionCheck(SettingActivity.this, isChecked);

                    new StringBuilder("UrlProtectionCheck switch is turn ").append(isChecked ? "On" : "Off");
                    DebugLog.debug();

                    TextView detailText = (TextView) findViewById(R.id.real_url_protection_detail);
                    if (!isChecked) {
                        detailText.setText(R.string.settings_url_protection_detail_off);
                    } else { //已开启
                        // Only enabling calls into UrlProtection; disabling just saves the flag
                        // and changes the text.
                        UrlProtection.enable(context);
                        detailText.setText(R.string.settings_url_protection_detail_on);
                    }

                    DataReporter.instance().record(1009, 10090401, isChecked ? 1 : 0);
                }
            });

            View urlProtectionView = findViewById(R.id.setting_url_protection);
            urlProtectionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    urlProtectionSwitch.setChecked(!urlProtectionSwitch.isChecked());
                }
            });

            TextView urlProtectionDetailText =
                    (TextView) findViewById(R.id.real_url_protection_detail);
            boolean isUrlProtectionCheck = AppSettings
                    .isUrlProtectionCheck(getApplicationContext());
            urlProtectionDetailText.setText(isUrlProtectionCheck ?
                    R.string.settings_url_protection_detail_on
                    : R.string.settings_url_protection_detail_off);
        }

        final CheckBox downloadProtectionSwitch = (CheckBox) findViewById(R.id.switch_download_protection);
        if (downloadProtectionSwitch != null) {
            // Captured once at creation, before the listener exists, to set the box without a
            // change event.
            final boolean isFileProtectionCheck = AppSettings.isFileProtectionCheck(this);
            new StringBuilder("fileProtectionItem switch is ")
                    .append(isFileProtectionCheck ? "On" : "Off");
            DebugLog.debug();

            downloadProtectionSwitch.setChecked(isFileProtectionCheck);

            downloadProtectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppSettings.setFileProtectionCheck(SettingActivity.this, isChecked);

                    new StringBuilder("fileProtectionCheck switch is turn ").append(isChecked ? "On" : "Off");
                    DebugLog.debug();

                    TextView detailText = (TextView) findViewById(R.id.real_download_protection_detail);
                    if (!isChecked) {
                        // Records the new state, 0 when turned off and 1 when turned on, under the
                        // same id.
                        DataReporter.instance().record(1008, 10080700, 0);
                        detailText.setText(R.string.settings_download_protection_detail_off);
                    } else {
                        DataReporter.instance().record(1008, 10080700, 1);
                        detailText.setText(R.string.settings_download_protection_detail_on);
                    }
                }
            });

            View downloadProtectionView = findViewById(R.id.setting_download_protection);
            downloadProtectionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    downloadProtectionSwitch.setChecked(!downloadProtectionSwitch.isChecked());
                }
            });
        }

        TextView downloadProtectionDetailText =
                (TextView) findViewById(R.id.real_download_protection_detail);
        final boolean isFileProtectionCheck = AppSettings
                .isFileProtectionCheck(getApplicationContext());
        downloadProtectionDetailText.setText(isFileProtectionCheck ?
                R.string.settings_download_protection_detail_on
                : R.string.settings_download_protection_detail_off);

        TextView versionInfo = (TextView) findViewById(R.id.version_info);
        // Without a newer cached version the row keeps its layout text, and only the report of "no
        // new version" is sent.
        if (hasNewVersion()) {
            DataReporter.instance().record(1001, 10010802, 1); //显示有新版本
            versionInfo.setText(R.string.setting_update_need);
        } else {
            DataReporter.instance().record(1001, 10010802, 0); //显示无新版本
        }

        findViewById(R.id.setting_create_shortcut_oks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adds a launcher shortcut that opens OneKeyScanAnimation under the one-key-scan
                // label, then shows a confirmation toast with duration argument 1.
                ShortcutCreator.createShortcut(SettingActivity.this, getString(R.string.oks_launcher_one_key_scan), OneKeyScanAnimation.class.getName()); //$NON-NLS-1$
                CustomToast.makeText(SettingActivity.this, getString(R.string.oks_toast_shortcut_created), 1).toast.show();
            }
        });
        loadingLayout = (RelativeLayout) findViewById(R.id.service_data_loading_Layout);
        loadingImage = (ImageView) findViewById(R.id.service_data_loading_image);
        ignoreListDetail = (TextView) findViewById(R.id.ignore_list_detail);
        // Passes scanListener to AntivirusManager so found risks can refresh the ignored count;
        // onDestroy passes the same listener to processRisk.
        AntivirusManager.handleRisk(scanListener);
    }

    /**
     * onRiskFound may arrive off the UI thread, so the view update is posted with runOnUiThread. A
     * null risk is ignored.
     */
    private ScanListenerBase scanListener = new ScanListenerBase() {
        @Override
        public final void onRiskFound(Risk risk) {
            if(risk != null){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(ignoreListDetail != null){
                            int ignoreRiskCount = ((RiskRepository) AntivirusManager.getRiskRepository(context))
                            .getIgnoredCount();
                            // Fills the "%%" placeholder with the ignored-risk count; with 3
                            // ignored risks, "%%" becomes "3". The same text is built in
                            // updateListener.
                            ignoreListDetail.setText(SettingActivity.this.getText(R.string.ignore_list_detail).toString().replace("%%", Integer.toString(ignoreRiskCount)));
                        }
                    }
                });
            }
        }
    };

    /**
     * Hides the loading spinner and stops its animation, but only while it is visible. It is
     * called when the manager becomes ready and again in onDestroy.
     */
    private void onSpanClick() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingImage.clearAnimation();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Run once AntivirusManager is ready. It removes the spinner shown by onResume and shows the
     * current ignored-risk count.
     */
    private AntivirusManager.ReadyCallback updateListener = new AntivirusManager.ReadyCallback() {
        public final void onReady() {
            DebugLog.debug();
            SettingActivity.this.onSpanClick();
            if(ignoreListDetail != null){
                int ignoreRiskCount = ((RiskRepository) AntivirusManager.getRiskRepository(context))
                .getIgnoredCount();
                ignoreListDetail.setText(SettingActivity.this.getText(R.string.ignore_list_detail).toString().replace("%%", Integer.toString(ignoreRiskCount)));
            }
        }
    };

    protected void onResume() {
        super.onResume();
        // The callback is registered on every resume. When addReadyCallback returns false, the
        // spinner is shown with a StepInterpolator until onReady hides it through onSpanClick.
        if (!AntivirusManager.getInstance(this.getApplicationContext()).addReadyCallback(updateListener)) {
            Animation mAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.service_data_loading);
            StepInterpolator stepInterpolator = new StepInterpolator();
            mAnimation.setInterpolator(stepInterpolator);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(mAnimation);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending automatic close, so leaving the screen within the 500 ms delay does not
        // trigger onBackPressed later.
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the spinner animation in case the ready callback never arrived.
        onSpanClick();
        AntivirusManager.processRisk((RiskChangeListener) scanListener);
    }

    /**
     * 更新实时保护的描述文字
     * @param isRtpOn 是否开启实时保护
     */
    final void updateRealTimeDetail(boolean isRtpOn) {
        TextView realTimeDetailText = (TextView) findViewById(R.id.real_time_protection_detail);
        realTimeDetailText.setText(isRtpOn ? R.string.settings_real_time_protection_app_detail_on
                : R.string.settings_real_time_protection_app_detail_off);
    }


    @Override
    public void onBackPressed() {
        int launchType = getIntent().getIntExtra("main_launch_type", 0);

        // Without bit 128 the screen does not just finish: it brings SlidingMenuActivity forward
        // with FLAG_ACTIVITY_CLEAR_TOP and launch type 6, without an animation. With bit 128 it
        // uses the default back handling.
        if ((launchType & 128) == 0) {
            Intent localIntent = new Intent();
            localIntent.setClass(this, SlidingMenuActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            localIntent.putExtra("main_launch_type", 6);
            startActivity(localIntent);
            overridePendingTransition(0, 0);
        } else
            super.onBackPressed();
    }

    /**
     * Set while the "checking" text is shown after a version-row tap, so repeated taps do not
     * queue more delayed resets.
     */
    boolean updateChecking = false;
    final String versionCacheKey = "VersionUpdate";

    /**
     * Reads the cloud entry stored under "VersionUpdate", with a default of "0". For any other
     * value it parses the entry as a JSON object and returns its "version" field.
     */
    private static String getCachedVersion() {
        String ret = "0";

        ret = CloudConfig.getInstance(AppContext.context).getString("VersionUpdate","0"); //$NON-NLS-1$ //$NON-NLS-2$
        // The "0" default skips parsing. If parsing, the cast or the field lookup throws, the
        // stack trace is printed and the raw stored text is returned unchanged.
        if (!ret.equals("0")) //$NON-NLS-1$
        {
            try {
                Object obj = new JSONTokener(ret).nextValue();
                JSONObject jsBackupObj = (JSONObject) obj;

                ret = jsBackupObj.getString("version"); //$NON-NLS-1$
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return ret;
    }

    /**
     * Parses the same "VersionUpdate" entry but returns its "info" array. It returns null when the
     * entry is missing ("0") or anything in the parse throws.
     */
    private static JSONArray getCachedVersionInfo() {
        String langInfo = "0";

        langInfo = CloudConfig.getInstance(AppContext.context).getString("VersionUpdate","0"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!langInfo.equals("0")) //$NON-NLS-1$
        {
            try {
                JSONTokener jsonParser = new JSONTokener(langInfo);
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
                JSONArray jsonArray = jsonObj.getJSONArray("info");

                return jsonArray;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * Searches the "info" array for an object whose "lan" matches the app locale's toString,
     * ignoring case. It returns that object's "des" text, or null when there is no cache or no
     * match.
     */
    private String getDescriptionForLanguage() {
        JSONArray jsonArray = getCachedVersionInfo();
        if (jsonArray == null)
            return null;

        String ret = null;
        // There is no break, so if several entries match, the last one wins. An entry that is not
        // an object or lacks "lan" or "des" is skipped through the catch.
        for (int nInd = 0; nInd < jsonArray.length(); nInd++) {
            try {
                JSONObject jsonObject = (JSONObject) jsonArray.get(nInd);
                String strLang = jsonObject.getString("lan").toLowerCase();
                String localeName = AppSettings.getLocale(this).toString().toLowerCase();
                DebugLog.trace();
                if (localeName.equals(strLang)) {
                    ret = jsonObject.getString("des");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Reports a check event on every call, so each call from onCreate and from the version row
     * click records it again; the result compares the dotted parts as numbers, so "1.10" sorts
     * above "1.9" and "10.0" above "9.0".
     */
    private boolean hasNewVersion() {
        DataReporter.instance().record(1001, 10010801, 1);
        /* 获取当前版本 */
        PackageManager packageManager = getPackageManager();

        // Falls back to "1.0" if the package cannot be looked up.
        String currentVersion = "1.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);

            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // With no cached entry, getCachedVersion yields "0"; against "1.0" the first parts compare
        // 0 < 1, so there is no new version.
        return compareVersions(getCachedVersion(), currentVersion) > 0;
    }

    /**
     * Returns a negative, zero or positive result like compareTo. The strings are split on dots,
     * and a missing trailing part counts as "0", so "1.2" equals "1.2.0". For "2.0.1" against
     * "2.0", the third parts compare 1 to 0 and the result is positive.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Parts are compared as longs when both parse. If either does not (letters, or an
                // empty part from ".."), that pair falls back to plain string order, so "1.a"
                // against "1.b" is negative.
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Click handler for the rows. The version row is handled here; any other view is passed to
     * MenuItemHelper.startTaggedActivity.
     */
    public void OnItemClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.version_update: {
                if (hasNewVersion()) {
                    CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(this);
                    // The title is formatted with the cached version string. The message is the
                    // locale description, or empty when none is found.
                    String version = getString(R.string.version_update_dlg_text, getCachedVersion());
                    String description = getDescriptionForLanguage();

                    builder.title = version;
                    builder.message = description == null ? "" : description; //$NON-NLS-1$
                    builder.setPositiveButton(R.string.version_update_dlg_btn_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The positive button opens this package in the app market and
                                    // then closes the dialog.
                                    AppUtils.openInMarket(getPackageName(),
                                            SettingActivity.this);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                    DataReporter.instance().record(1001, 10010802, 1); //显示有新版本
                } else { //暂无新版本
                    DataReporter.instance().record(1001, 10010802, 0); //显示无新版本
                    // With no update, the row shows "checking" for 3000 ms and then "no update".
                    // The flag is cleared only in that delayed runnable, so taps made during the
                    // wait do nothing.
                    if (!updateChecking) {
                        updateChecking = true;

                        final TextView infotext = (TextView) findViewById(R.id.version_info);
                        infotext.setText(R.string.setting_update_checking);
                        infotext.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                infotext.setText(R.string.setting_update_no);
                                updateChecking = false;
                            }
                        }, 3000);
                    }
                }

                break;
            }
            default:
                MenuItemHelper.startTaggedActivity(this, v);
                break;
        }
    }

}
