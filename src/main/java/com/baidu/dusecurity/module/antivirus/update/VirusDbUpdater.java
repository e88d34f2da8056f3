/*
 * Checks and updates the local virus database in the background while driving an UpdateView.
 * checkForUpdate either shows the view's dialog or calls startUpdateTask, which records a report
 * event and runs UpdateTask. That task starts the animation on the UI thread, asks the scan result
 * provider to update on a worker thread, then reports the result code, stores the update time for
 * code 2 and hands the code to the view. Two static helpers write and read values in the "imconfg"
 * preference store.
 */
package com.baidu.dusecurity.module.antivirus.update;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.antivirus.data.AntivirusPrefs;
import com.baidu.dusecurity.module.antivirus.view.UpdateView;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;
import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.client.ScanResultProvider;

/**
 * 更新病毒库
 */
public final class VirusDbUpdater {
    /**
     * 在这里插入UI
     */
    UpdateView view = null;

    public VirusDbUpdater(UpdateView v) {
        view = v;
    }

    /**
     * 检查更新操作的入口方法
     *
     * @param context 上下文
     */
    public final void checkForUpdate(final Context context) {
        // The dialog is shown only when the network is connected and no update is needed; every
        // other case starts the update task, including when offline.
        if (AntivirusPrefs.isUpdateNeeded(context)) {
            startUpdateTask(context);
        } else if (NetworkUtils.isNetworkConnected(context) && !AntivirusPrefs.isUpdateNeeded(context)) {
            view.showDialog();
        } else {
            startUpdateTask(context);
        }

    }

    public final void startUpdateTask(final Context context) {
        // 上报检查更新事件后启动更新任务
        DataReporter.instance().record(1005, 10050100, 1);
        new UpdateTask(context).execute();
    }

    /**
     * 显示病毒库升级的过程的界面和结果显示界面
     */
    private final class UpdateTask extends AsyncTask<Void, Void, Integer> {
        private Context context;

        UpdateTask(final Context context) {
            this.context = context;
        }

        @Override
        protected final void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the animation and status text appear
            // before the update work begins.
            view.playAnimation();
            view.setStatusText(R.string.virus_db_check_update);
            super.onPreExecute();
        }

        @Override
        protected final Integer doInBackground(final Void... params) {
            return checkVirusDb();
        }

        @Override
        protected final void onPostExecute(final Integer result) {
            // checkVirusDb never returns null; codes 1, 2 and 4 get their own report records, and
            // every code, including 3, reaches the view.
            if (result != null) {
                if (result == 1) {
                    DataReporter.instance().record(1005, 10050600, 1);
                } else if (result == 2) {
                    DataReporter.instance().record(1005, 10050500, 1);
                    AntivirusPrefs.setLastUpdateLibTime(context, System.currentTimeMillis());
                } else if (result == 4) {
                    DataReporter.instance().record(1005, 10050600, 2);
                }
                view.setUpdateResult(result.intValue());
                super.onPostExecute(result);
            }
        }

        /**
         * 实际更新的病毒库的操作实现
         */
        private Integer checkVirusDb() {
            // 3 remains the result when no provider is available or when the provider call throws
            // before returning.
            int result = 3;
            try {
                ScanResultProvider provider = (ScanResultProvider) AntivirusManager.getScanResultProvider(context);
                if (provider != null) {
                    result = provider.updateVirusDb(true);
                }

                // Code 2 can only come from the provider, so provider is non-null here and its new
                // database version is saved as the local one.
                if (result == 2) {
                    AntivirusPrefs.setLocalLibVersion(context, provider.getDbVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static void setUseMobileNetwork(final Context context, final boolean boo) {
        PrefsManager.getInstance().putBoolean(context, "imconfg", "use_mobile_network", boo);
    }

    public static String getLocalLibVersion(final Context context) {
        // Returns the stored value, or a fixed default string when none has been saved; the log
        // call does not change the result.
        String ver = PrefsManager.getInstance().getString(context, "imconfg", "local_lib_version", "2015.10.22");
        DebugLog.logVersion();
        return ver;
    }

}
