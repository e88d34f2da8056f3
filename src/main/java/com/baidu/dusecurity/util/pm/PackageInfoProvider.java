/*
 * Looks up this app's own PackageInfo, with signatures, through the PackageManager. It returns
 * null when there is no manager or the lookup throws.
 */
package com.baidu.dusecurity.util.pm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 包信息获取
 * 
 */
public final class PackageInfoProvider {

    private final Context context;

    public PackageInfoProvider(Context context) {
        super();
        this.context = context;
    }

    @SuppressLint("PackageManagerGetSignatures")
    public final PackageInfo getPackageInfo() {
        PackageInfo info = null;
        PackageManager packageManager;
        if ((packageManager = this.context.getPackageManager()) != null) {
            try {
                // Both NameNotFoundException and any RuntimeException leave info null, so callers
                // must handle a null result.
                info = packageManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                // ignored, null is returned
            }
        }

        return info;
    }
}
