/*
 * Runs a background check that silently updates the virus database when an intent carrying the
 * start-auto-update action arrives. The update goes ahead only if at least
 * UPDATE_LIBRARY_MIN_INTERVAL has passed since the stored last-update time, the network type is 1
 * and the battery is at 20% or more. onHandleIntent drives UpdateTask's hooks by hand on the
 * service worker thread: onPreExecute loads the provider, doInBackground returns a result code,
 * and onPostExecute sends a notification broadcast only for code 2. Code 3 means no update was
 * attempted.
 */
package com.baidu.dusecurity.module.antivirus.model.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;

import com.baidu.dusecurity.notification.BackgroundNotificationManager;
import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.ScanResultProvider;
import com.baidu.sw.log.Logger;

/**
 * 自动更新杀毒引擎服务
 */
public class AutoUpdateService extends IntentService {

    //拉起自动更新ACTION
    private static final String ACTION_START_AUTO_UPDATE = "com.baidu.dusecurity.module.antivirus" +
            ".model.update.action.ACTION_START_AUTO_UPDATE";

    /**
     * 72 * 60 * 60 * 1000 = 259,200,000 ms, which fits in int before it is widened to long.
     */
    public static final long UPDATE_LIBRARY_MIN_INTERVAL = 72 * 60 * 60 * 1000; // 3天

    /**
     * Compared against the computed battery percentage, so 19% or less, or an unknown level (-1),
     * skips the update.
     */
    private static final int BATTERY_MIN_LEVEL_LIB_AUTO_UPDATE = 20;

    public AutoUpdateService() {
        super(AutoUpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so nothing runs.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_START_AUTO_UPDATE.equals(action)) {
            //步骤一，拉起自动病毒库更新成功
            Logger.debug();

            //步骤二，在服务工作线程中同步更新病毒库
            UpdateTask task = new UpdateTask(getApplicationContext());
            // The hooks are called directly rather than through execute(), so all three run in
            // order on this worker thread. onPreExecute must come first because it sets
            // antivirusModel, which doInBackground reads.
            task.onPreExecute();
            task.onPostExecute(task.doInBackground());
        }
    }

    public final class UpdateTask extends AsyncTask<Void, Void, Integer> {

        private Context appContext;
        private ScanResultProvider antivirusModel;

        public UpdateTask(Context context) {
            appContext = context.getApplicationContext();
        }

        @Override
        protected final void onPreExecute() {
            //在开始任务前初始化
            antivirusModel = (ScanResultProvider) AntivirusManager.getScanResultProvider(appContext);

            super.onPreExecute();
        }

        @Override
        protected final Integer doInBackground(Void... params) {
            Logger.info();


            //记录更新结果，3为未更新
            int updateResult = 3;
            Context context = getApplicationContext();

            // The elapsed-time test below subtracts this value from the current wall-clock time in
            // milliseconds.
            final long lastUpdateTime = Long.valueOf(PrefsManager.getInstance().getLong(
                    context, "imconfg", "last_update_lib_time"));

            //超过3天病毒库没超过自动更新
            if (System.currentTimeMillis() - lastUpdateTime >= UPDATE_LIBRARY_MIN_INTERVAL) {
                //判断网络条件，只在网络类型为1时更新
                if (NetworkUtils.getNetworkType(getApplicationContext()) != 1) {
                    Logger.info();
                    // 3 is the same "not updated" code that updateResult starts with.
                    return 3;
                }

                //判断电池条件
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = AutoUpdateService.this.getApplicationContext()
                        .registerReceiver(null, ifilter);
                // If no sticky battery intent is returned, scale stays 0 and batteryPct becomes
                // -1, which fails the 20% test.
                int level = -1;
                int scale = 0;
                if (batteryStatus != null) {
                    level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                }
                // For example, level 9 with scale 50 gives 18, which is below 20 and skips the
                // update; level 45 with scale 100 gives 45.
                int batteryPct = scale > 0 ? (level * 100 / scale) : -1;
                //当电量少于20%时候停止自动更新
                if (batteryPct < BATTERY_MIN_LEVEL_LIB_AUTO_UPDATE) {
                    Logger.info();
                    return 3;
                }

                //调用自动更新模块，静默更新
                if (antivirusModel != null) {
                    // If the provider could not be loaded, updateResult keeps its value of 3.
                    updateResult = antivirusModel.updateVirusDb(false);
                }
            }

            return updateResult;
        }

        @Override
        protected final void onPostExecute(Integer updateResult) {

            // Only result code 2 triggers the broadcast; every other code ends quietly.
            if (updateResult == 2) {

                //病毒库更新成功，需要通知
                BackgroundNotificationManager.sendBackgroundBroadcast(appContext, "com.baidu.dusecurity.notification.AUTO_UPDATE");
            }
            super.onPostExecute(updateResult);
        }
    }
}
