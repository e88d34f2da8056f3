/*
 * Service-side IUpdateService that updates the local virus library and reports its version.
 * checkUpdate returns 5 while the static isScanning flag is set; otherwise it sets the flag and
 * calls the synchronized updateVirusLibrary, which clears the flag on both of its paths. The
 * constructor initialises the local scan library when no current library path is set.
 */
package com.baidu.xsecurity.core.antivirus.internal.service;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.security.scansdk.cloudscan.CloudScanEngine;
import com.baidu.security.scansdk.localscan.LocalScanLibUtil;
import com.baidu.xsecurity.common.util.device.DeviceState;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.IUpdateService;

public final class EngineStub extends IUpdateService.Stub {
    /**
     * Static and volatile so every stub instance and thread sees one value; checkUpdate sets it
     * and updateVirusLibrary clears it.
     */
    public static volatile boolean isScanning = false;
    private Context context;

    public EngineStub(Context context) {
        this.context = context.getApplicationContext();
        // TextUtils.isEmpty is true for both a null path and an empty one.
        if (TextUtils.isEmpty(LocalScanLibUtil.getCurrentLibraryPath(this.context))) {
            LocalScanLibUtil.initLocalScanLibrary(this.context);
        }
    }

    /**
     * Static synchronized, so updates from all stub instances run one at a time. It returns 1 when
     * DeviceState forbids updates, 2 when checkUpdateLibrary returns 1, 4 when it returns -1, and
     * 3 for anything else.
     */
    private static synchronized int updateVirusLibrary(Context context) {
        int result = 3;
        boolean updated = true;
        if (!DeviceState.isUpdateAllowed(context)) {
            isScanning = false;
            result = 1;
        } else {
            String currentLibraryVersion = LocalScanLibUtil.getCurrentLibraryVersion(context);
            DebugLog.debug();
            // Called with both boolean options false; only its return value decides the result
            // code.
            int checkUpdateLibrary = LocalScanLibUtil.checkUpdateLibrary(context, false, false);
            DebugLog.debug();
            DebugLog.debug();
            new StringBuilder("virus lib update result = ").append(checkUpdateLibrary == 1).append("  old version = ").append(currentLibraryVersion).append(" current version = ").append(LocalScanLibUtil.getCurrentLibraryVersion(context));
            DebugLog.debug();
            if (checkUpdateLibrary != 1) {
                updated = false;
            }
            DebugLog.debug();
            if (updated) {
                // Clears the cloud-scan cache after a successful update, so results cached before
                // the new library are not reused.
                new CloudScanEngine(context, null).clearAllCache();
                result = 2;
            } else if (checkUpdateLibrary == -1) {
                result = 4;
            }
            DebugLog.debug();
            isScanning = false;
        }
        return result;
    }

    @Override
    public final int checkUpdate(boolean manual) {
        if (isScanning) {
            // Returns 5 without touching the library while the flag is set.
            return 5;
        }
        DebugLog.debug();
        isScanning = true;
        return updateVirusLibrary(this.context);
    }

    @Override
    public final String getVersion() {
        String version;
        String currentLibraryVersion = LocalScanLibUtil.getCurrentLibraryVersion(this.context);
        DebugLog.debug();
        // An 11-character version is rebuilt from its first eight characters; for example,
        // "12345678901" becomes "1234.56.78". Any other length gets the fixed fallback string.
        if (currentLibraryVersion.length() == 11) {
            version = currentLibraryVersion.substring(0, 4) + "." + currentLibraryVersion.substring(4, 6) + "." + currentLibraryVersion.substring(6, 8);
        } else {
            version = "2015.06.09";
        }
        DebugLog.debug();
        return version;
    }
}
