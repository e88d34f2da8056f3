/*
 * Keeps at most one risk alert dialog per file path and shows, reuses or dismisses it. showDialog
 * builds a CustomAlertDialog from a Risk, stores the Risk in the dialog's extras and records the
 * dialog in dialogsByPath. The three callbacks read that Risk back: ignoreListener reports a
 * statistic and cancels the path's notification; deleteListener reports, asks ScanManager to
 * remove the risk and falls back to deleting the file itself; dismissListener drops the map entry.
 * hideDialog and hideDialogsContaining dismiss dialogs once a file or its volume is gone.
 * RiskNotificationManager's handler and the SD-state receiver call them.
 */
package com.baidu.dusecurity.module.sdcarddetect;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.util.RiskLabels;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.internal.ScanManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RiskDialogManager {
    public static String TAG = RiskDialogManager.class.getSimpleName();
    /**
     * Keys are file paths and values are WeakReferences to dialogs. WeakHashMap holds its keys
     * weakly, and the dialog can also be collected. In either case showDialog treats the path as
     * having no dialog and builds a new one.
     */
    public WeakHashMap dialogsByPath = new WeakHashMap();
    /**
     * Attached as the dialog's positive callback in showDialog.
     */
    CustomAlertDialog.ButtonCallback ignoreListener = new CustomAlertDialog.ButtonCallback() {
        @Override
        public void onButtonClick(CustomAlertDialog dialog) {
            Risk run = (Risk) dialog.getExtra("Risk");
            int eventId;
            // The event id depends only on whether the risk came from cloud data. The category
            // 1008 and the count 1 are the same in both branches.
            if (run.cloudData) {
                eventId = 10080300;
            } else {
                eventId = 10080100;
            }
            DataReporter.instance().record(1008, eventId, 1);
            // The notification for the same path is canceled together with the dialog, so the two
            // do not stay apart.
            RiskNotificationManager.getInstance(context).cancelNotification(run.filePath);
        }
    };
    /**
     * This is the context passed by whichever caller first ran getInstance. Contexts passed on
     * later calls are ignored.
     */
    private Context context;
    /**
     * Attached as the negative callback through setNegativeCallback in showDialog.
     */
    CustomAlertDialog.ButtonCallback deleteListener = new CustomAlertDialog.ButtonCallback() {
        @Override
        public void onButtonClick(CustomAlertDialog dialog) {
            Risk risk = (Risk) dialog.getExtra("Risk");
            int eventId;
            if (risk.cloudData) {
                eventId = 10080400;
            } else {
                eventId = 10080200;
            }
            DataReporter.instance().record(1008, eventId, 1);
            RiskNotificationManager instance = RiskNotificationManager.getInstance(context);
            Risk mRisk = risk;
            boolean deleteFlag;
            try {
                // A false result and a thrown exception are treated alike: both leave deleteFlag
                // false and start the direct file deletion below.
                deleteFlag = ScanManager.getInstance(instance.context.getApplicationContext()).removeRisk(mRisk);
            } catch (Exception e) {
                new StringBuilder("DeleteRisk delete success mRisk path =").append(mRisk.filePath).append(e.toString());
                DebugLog.logError();
                e.printStackTrace();
                deleteFlag = false;
            }

            // fall back to deleting the file directly
            if (!deleteFlag) {
                new StringBuilder("DeleteRisk Cannot delete failed mRisk path =").append(mRisk.filePath);
                DebugLog.logError();
                File file = new File(mRisk.filePath);
                // Only an existing regular file is deleted. A missing path or a directory is left
                // alone, and a failed delete is only logged.
                if (file.exists() && file.isFile()) {
                    if (file.delete()) {
                        new StringBuilder("delete success mRisk path =").append(mRisk.filePath);
                        DebugLog.logError();
                    } else {
                        new StringBuilder("Cannot delete failed mRisk path =").append(mRisk.filePath);
                        DebugLog.logError();
                    }
                }
            }
        }
    };
    /**
     * Set as the dialog's cancel callback, so a canceled dialog frees its path and the next
     * showDialog for that path builds a fresh dialog.
     */
    CustomAlertDialog.CancelCallback dismissListener = new CustomAlertDialog.CancelCallback() {
        @Override
        public void onCancel(CustomAlertDialog dialog) {
            DebugLog.log();
            // Takes the same lock on the map as showDialog and hideDialog, so removal cannot
            // interleave with a lookup and insert.
            synchronized (dialogsByPath) {
                DebugLog.log();
                Risk risk = (Risk) dialog.getExtra("Risk");
                dialogsByPath.remove(risk.filePath);
                DebugLog.log();
            }
            DebugLog.log();
        }
    };

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RiskDialogManager instance = null;

    private RiskDialogManager(Context context) {
        this.context = context;
    }

    /**
     * The first null check avoids taking the class lock once the instance exists. The second check
     * stops two threads that both saw null from each creating one.
     */
    public static RiskDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RiskDialogManager.class) {
                if (instance == null) {
                    instance = new RiskDialogManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called twice for the same path while the first dialog is still reachable, this shows that
     * same dialog again instead of stacking a second one.
     */
    public final void showDialog(Risk risk) {
        new StringBuilder("showDialog: risk.appName = ").append(risk.appName);
        DebugLog.log();
        DebugLog.log();
        synchronized (dialogsByPath) {
            DebugLog.log();
            CustomAlertDialog dialog = null;
            // containsKey can be true while get() on the WeakReference returns null if the dialog
            // was collected. dialog then stays null and a new one is built.
            if (dialogsByPath.containsKey(risk.filePath)) {
                dialog = (CustomAlertDialog) ((WeakReference) dialogsByPath.get(risk.filePath)).get();
            }
            if (dialog == null) {
                // The dialog is built on the application context, not on the stored context
                // itself.
                dialog = new CustomAlertDialog(context.getApplicationContext());
                int color = ContextCompat.getColor(context, R.color.common_cr);
                dialog.title = context.getString(R.string.homepage_risky_btn);
                dialog.icon = UiUtils.loadDrawable(context, risk.filePath);
                dialog.message = risk.appName;
                List labels = new ArrayList();
                String detail = "";
                // riskType 1 adds the vulnerability line, 2 the malice-type line and 3 both, for
                // example "<risk label>: <type>\n<vuln label>: <name>" with two labels. Any other
                // value leaves detail empty and labels empty.
                switch (risk.riskType) {
                    case 1: {
                        String vulnType = RiskLabels.getVulnName(context, risk.vulnName);
                        detail = new StringBuilder().append(AppContext.context.getString(R.string.result_card_type_vuln)).append(": ").append(vulnType).toString();
                        labels.add(context.getString(R.string.result_card_type_vuln));
                        break;
                    }
                    case 2: {
                        String riskTypeName = RiskLabels.getRiskTypeName(context, risk.maliceType);
                        detail = new StringBuilder().append(AppContext.context.getString(R.string.result_card_type_risk)).append(": ").append(riskTypeName).toString();
                        labels.add(context.getString(R.string.result_card_type_risk));
                        break;
                    }
                    case 3: {
                        String riskTypeName2 = RiskLabels.getRiskTypeName(context, risk.maliceType);
                        String vulnType2 = RiskLabels.getVulnName(context, risk.vulnName);
                        detail = new StringBuilder().append(AppContext.context.getString(R.string.result_card_type_risk)).append(": ").append(riskTypeName2).append("\n").append(AppContext.context.getString(R.string.result_card_type_vuln)).append(": ").append(vulnType2).toString();
                        labels.add(context.getString(R.string.result_card_type_risk));
                        labels.add(context.getString(R.string.result_card_type_vuln));
                        break;
                    }
                }
                // Labels are set only when at least one case matched, so an unknown riskType shows
                // no labels.
                if (labels.size() > 0) {
                    dialog.setRiskLabels(labels);
                }
                dialog.detail = detail;
                dialog.negativeText = context.getString(R.string.oks_risk_dialog_negative_btn);
                dialog.positiveText = context.getString(R.string.sdcard_download_protect_dialog_button_delete);
                dialog.positiveCallback = ignoreListener;
                CustomAlertDialog dialog1 = dialog.setNegativeCallback(deleteListener, false);
                dialog1.cancelCallback = dismissListener;
                // The "Risk" key must match the one all three callbacks use with getExtra.
                CustomAlertDialog dialog2 = dialog1.putExtra("Risk", risk);
                dialog2.ellipsize = TextUtils.TruncateAt.MIDDLE;
                dialog2.putColor(1, color);
                // An entry is written only for a newly built dialog. A reused dialog keeps its
                // existing entry.
                dialogsByPath.put(risk.filePath, new WeakReference(dialog));
            }
            // show runs under the map lock for both reused and new dialogs.
            dialog.show();
            DebugLog.log();
        }
        DebugLog.log();
    }

    public final void hideDialog(String path) {
        DebugLog.log();
        synchronized (dialogsByPath) {
            DebugLog.log();
            if (dialogsByPath.containsKey(path)) {
                // The entry is removed even when the reference has been cleared, so a stale entry
                // does not linger.
                CustomAlertDialog dialog = (CustomAlertDialog) ((WeakReference) dialogsByPath.remove(path)).get();
                if (dialog != null) {
                    new StringBuilder("notifyBroadcast: app(path = \"").append(path).append(")  is removed or replaced, so hide dialog");
                    DebugLog.log();
                    dialog.dismiss();
                }
                DebugLog.log();
            }
            DebugLog.log();
        }
    }

    /**
     * Matches by substring, not by prefix: every key that contains folderPath anywhere is hidden.
     * Keys are collected first because hideDialog removes entries, and removing during entry-set
     * iteration would throw ConcurrentModificationException.
     */
    public final void hideDialogsContaining(String folderPath) {
        Iterator it = this.dialogsByPath.entrySet().iterator();
        List listTmp = new ArrayList();
        while (it.hasNext()) {
            String key = ((Map.Entry) it.next()).getKey().toString();
            if (key.contains(folderPath)) {
                listTmp.add(key);
                DebugLog.logError();
            }
        }
        for (String carryObj : (List<String>) listTmp) {
            DebugLog.logError();
            hideDialog(carryObj);
        }
    }
}
