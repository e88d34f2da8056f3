/*
 * Reads the cloud "VersionUpdate" setting as JSON holding a version and per-language descriptions,
 * and shows one update dialog when that version is newer than the installed one and has not been
 * shown before. check marks the version as shown before showing it, so each version prompts at
 * most once; the dialog's positive button opens this app's market page.
 */
package com.baidu.dusecurity.mainframe.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.dusecurity.commonui.CommonAlertDialog;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.xsecurity.common.util.app.AppUtils;
import com.baidu.xsecurity.common.util.log.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpdateChecker {

    Context         context;
    private String  updateDesc   = null;
    private String  newVersion = null;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Falls back to "1.0" when the app's own package info cannot be read.
     */
    private boolean isNewerThan(String newVer) {
        PackageManager pm = context.getPackageManager();
        String verName = "1.0";
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Versions are compared part by part, numerically where the parts are numbers.
        return 0 < compareVersions(newVer, verName);
    }

    /**
     * Splits on dots, pads the shorter side with "0", and compares integers where both parts
     * parse, else strings; the first differing part decides. E.g. "1.10" vs "1.9" is positive
     * since 10 > 9, and "2.0" vs "2" is 0.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Integer.valueOf(sa.trim()).compareTo(Integer.valueOf(sb.trim()));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public final void check() {
        JSONArray array = null;
        if (null != context) {
            updateDesc = null;
            newVersion = null;
            String json = CloudConfig.getInstance(context).getString(
                    "VersionUpdate", "0");
            DebugLog.debug();
            // When the setting is "0", newVersion stays null and no dialog is shown.
            String newVer = json;
            if (!json.equals("0")) {
                try {
                    JSONObject content = (JSONObject) new JSONTokener(json).nextValue();
                    newVer = content.getString("version");
                    // Set before "info" is read, so JSON lacking "info" still shows a dialog, only
                    // without a description.
                    newVersion = newVer;
                    array = (JSONArray) content.get("info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (array != null && isNewerThan(newVer)
                    && !AppSettings.isRecommendUpdateShown(context, newVer)) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject one = (JSONObject) array.get(i);
                        // Matching is case-insensitive and the last matching entry wins; with no
                        // match updateDesc stays null.
                        String lan = one.getString("lan").toLowerCase();
                        String curLan = AppSettings.getLocale(context).toString()
                                .toLowerCase();
                        DebugLog.trace();
                        if (curLan.equals(lan)) {
                            updateDesc = one.getString("des");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The dialog appears only for a version that is newer than the installed one.
        if (newVersion != null && isNewerThan(newVersion)
                && !AppSettings.isRecommendUpdateShown(context, newVersion)) {
            // Recorded before the dialog is shown, so dismissing it without choosing still counts
            // as shown.
            AppSettings.setRecommendUpdateShown(context.getApplicationContext(),
                    newVersion);

            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(
                    context);
            builder.title = context.getString(R.string.version_update_dlg_text,
                    newVersion);
            builder.message = updateDesc;
            builder.setPositiveButton(R.string.version_update_dlg_btn_yes,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            AppUtils.openInMarket(context.getPackageName(),
                                    context.getApplicationContext());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            DebugLog.debug();
        }
    }
}
