/*
 * Singleton that keeps at most one risk dialog per package name. showDialog shows the package's
 * dialog if it is still alive and otherwise builds a new one with risk details, labels and button
 * callbacks. The map of dialogs is read and written under its own monitor. An entry leaves the map
 * when the dialog is cancelled, or when hideDialog removes it and dismisses the dialog. The two
 * buttons either report and cancel the package's notification, or report and start an uninstall.
 */
package com.baidu.dusecurity.module.protection.controller;

import android.content.Context;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.util.RiskLabels;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RiskDialogManager {
    private static String TAG = RiskDialogManager.class.getSimpleName();

    private static volatile RiskDialogManager instance = null;
    private Context context;

    /**
     * Package name to WeakReference of a CustomAlertDialog. The key string is held weakly, and the
     * dialog is held through the WeakReference. A cleared reference is treated the same as having
     * no dialog.
     */
    private WeakHashMap dialogs = new WeakHashMap();

    private RiskDialogManager(Context context) {
        this.context = context;
    }

    public static RiskDialogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RiskDialogManager.class) {
                if (instance == null) {
                    // Only the first caller's context is kept for later dialogs and reports.
                    instance = new RiskDialogManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Set as the positive callback. It records one of two action ids, chosen by risk.isRisky(),
     * and then queues a cancel of the package's protection notification.
     */
    CustomAlertDialog.ButtonCallback ignoreListener = new CustomAlertDialog.ButtonCallback() {
        @Override
        public final void onButtonClick(CustomAlertDialog dialog) {
            Risk risk = (Risk) dialog.getExtra("Risk");

            int actinId;
            if (risk.isRisky()) {
                actinId = 10060300;
            } else {
                actinId = 10060100;
            }
            DataReporter.instance().record(1006,
                    actinId, 1);
            ProtectionNotificationManager.getInstance(context).requestCancel(
                    risk.packageName);
        }
    };

    /**
     * Set as the negative callback. It records one of two action ids, chosen by risk.isRisky(),
     * and then asks AppUtils to uninstall the package.
     */
    CustomAlertDialog.ButtonCallback uninstallListener = new CustomAlertDialog.ButtonCallback() {
        @Override
        public final void onButtonClick(CustomAlertDialog dialog) {
            Risk risk = (Risk) dialog.getExtra("Risk");
            int actinId;
            if (risk.isRisky()) {
                actinId = 10060400;

            } else {
                actinId = 10060200;
            }
            DataReporter.instance().record(1006,
                    actinId, 1);
            AppUtils.uninstallPackage(context, risk.packageName);
        }
    };

    /**
     * On cancel, the package's entry is removed under the map lock, so the next showDialog builds
     * a new dialog.
     */
    CustomAlertDialog.CancelCallback dismissListener = new CustomAlertDialog.CancelCallback() {
        @Override
        public final void onCancel(CustomAlertDialog dialog) {

            DebugLog.debug();

            synchronized (dialogs) {
                DebugLog.debug();

                Risk risk = (Risk) dialog.getExtra("Risk");
                dialogs.remove(risk.packageName);
                DebugLog.debug();
            }
            DebugLog.debug();
        }
    };

    public final void hideAll() {
        // The keys are copied into a list first because hideDialog removes entries. Removing them
        // while iterating the map's entry set would break the iterator.
        Iterator it = dialogs.entrySet().iterator();
        List<String> pkgNames = new ArrayList<String>();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            pkgNames.add(entry.getKey().toString());
        }

        for (String pkg : pkgNames) {
            DebugLog.info();
            hideDialog(pkg);
        }
    }

    public final void showDialog(final Risk risk) {

        DebugLog.debug();
        new StringBuilder("showDialog: risk.name = ").append(risk.appName);
        DebugLog.debug();

        synchronized (dialogs) {
            DebugLog.debug();
            CustomAlertDialog dialog = null;
            // A reference the collector has cleared returns null here, which falls through to
            // building a new dialog.
            if (dialogs.containsKey(risk.packageName)) {
                dialog = (CustomAlertDialog) ((WeakReference) dialogs.get(risk.packageName)).get();
            }
            if (dialog == null) {
                dialog = new CustomAlertDialog(context
                        .getApplicationContext());
                dialog.title = context.getString(
                        R.string.homepage_risky_btn);
                dialog.icon = UiUtils.loadDrawable(context,
                        risk.packageName);
                dialog.message = risk.appName;

                String labelVul = AppContext.context.getString(R.string.result_card_type_vuln);
                String labelRisk = AppContext.context.getString(R.string.result_card_type_risk);
                String detail = "";
                String vulDetail = labelVul + ": ";
                String riskDetail = labelRisk + ": ";
                List influenceList = new ArrayList();

                // riskType 1 shows a vulnerability line, 2 shows a risk-type line, and 3 shows
                // both, risk first and separated by a newline. For example, riskType 3 gives
                // "<risk label>: <type>\n<vuln label>: <name>". Any other value leaves detail
                // empty and adds no labels.
                switch (risk.riskType) {
                    case 1:
                        detail = vulDetail
                                + RiskLabels.getVulnName(context, risk.vulnName);
                        influenceList.add(context.getString(
                                R.string.result_card_type_vuln));
                        break;
                    case 2:
                        detail = riskDetail
                                + RiskLabels.getRiskTypeName(
                                        context,
                                        risk.maliceType);
                        influenceList.add(context.getString(
                                R.string.result_card_type_risk));
                        break;
                    case 3:
                        detail = riskDetail
                                + RiskLabels.getRiskTypeName(
                                        context,
                                        risk.maliceType)
                                + "\n"
                                + vulDetail
                                + RiskLabels.getVulnName(context, risk.vulnName);
                        influenceList.add(context.getString(
                                R.string.result_card_type_risk));
                        influenceList.add(context.getString(
                                R.string.result_card_type_vuln));
                        break;
                }

                // Labels are set only when at least one case above added one.
                if (influenceList.size() > 0) {
                    dialog.setRiskLabels(influenceList);
                }
                dialog.detail = detail;
                dialog.negativeText = context.getString(
                        R.string.oks_risk_dialog_negative_btn);
                dialog.positiveText = context.getString(
                        R.string.real_time_protection_dialog_button_uninstall);
                dialog.positiveCallback = ignoreListener;
                // setNegativeCallback returns the dialog it was called on, which is then used to
                // set the cancel callback and the "Risk" extra that all three callbacks read.
                CustomAlertDialog configured = dialog.setNegativeCallback(uninstallListener,
                        true);
                configured.cancelCallback = dismissListener;
                configured.putExtra("Risk", risk);

                // Only a newly built dialog is stored. A reused dialog is shown again as it is.
                dialogs.put(risk.packageName, new WeakReference(dialog));
            }
            dialog.show();
            DebugLog.debug();
        }

        DebugLog.debug();
    }

    public final void hideDialog(String pkgName) {

        DebugLog.debug();
        synchronized (dialogs) {
            DebugLog.debug();
            if (dialogs.containsKey(pkgName)) {
                // The entry is removed even when its dialog has already been collected. Only a
                // live dialog is dismissed.
                WeakReference weakReference = (WeakReference) dialogs.remove(pkgName);

                CustomAlertDialog dialog = (CustomAlertDialog) weakReference.get();
                if (dialog != null) {
                    new StringBuilder("notifyBroadcast: app(pkgName = \"").append(pkgName)
                            .append(")  is removed or replaced, so hide dialog");
                    DebugLog.debug();
                    dialog.dismiss();
                }
            }
            DebugLog.debug();
        }

        DebugLog.debug();
    }
}
