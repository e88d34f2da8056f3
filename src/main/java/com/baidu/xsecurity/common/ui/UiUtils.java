package com.baidu.xsecurity.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Screen helpers: app icons with a shared cache, dimensions, list and navigation checks.
 */
public final class UiUtils {
    private static final int ICON_SIZE_DP = 40;
    private static final LruCache<String, Drawable> iconCache = new LruCache<String, Drawable>(64);

    /** The icon of an installed package, or of an APK file when given a path; cached. */
    public static Drawable loadDrawable(Context context, String pkgOrPath) {
        Drawable drawable;
        if (pkgOrPath.startsWith("/")) {
            drawable = getApkIcon(context, pkgOrPath);
        } else {
            try {
                drawable = context.getPackageManager().getApplicationIcon(pkgOrPath);
            } catch (PackageManager.NameNotFoundException e) {
                drawable = null;
            }
        }
        if (drawable != null) {
            iconCache.put(pkgOrPath, drawable);
        }
        return drawable;
    }

    public static Drawable getCachedDrawable(Context context, String pkgOrPath) {
        return iconCache.get(pkgOrPath);
    }

    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        appInfo.sourceDir = apkPath;
        appInfo.publicSourceDir = apkPath;
        return appInfo.loadIcon(pm);
    }

    public static int dimenToDp(Context context, int dimenRes) {
        Resources res = context.getResources();
        return (int) (res.getDimension(dimenRes) / res.getDisplayMetrics().density);
    }

    public static void setSquareIconSize(View view, Resources res) {
        int size = (int) (ICON_SIZE_DP * res.getDisplayMetrics().density);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }

    public static void startActivityClearTop(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Whether the list holds more rows than it shows. */
    public static boolean isListOverflowing(ListView listView) {
        int count = listView.getCount();
        return count > 0 && (listView.getFirstVisiblePosition() > 0
                || listView.getLastVisiblePosition() < count - 1);
    }
}
