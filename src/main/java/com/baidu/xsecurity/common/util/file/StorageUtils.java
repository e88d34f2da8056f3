package com.baidu.xsecurity.common.util.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounted storage roots the app can read.
 */
public final class StorageUtils {
    public static List getStoragePaths(Context context) {
        List paths = getExternalMountPaths();
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            String root = end > 0 ? path.substring(0, end) : path;
            if (!paths.contains(root) && !root.startsWith((String) paths.get(0))) {
                paths.add(root);
            }
        }
        return paths;
    }

    public static List getExternalMountPaths() {
        List paths = new ArrayList();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return paths;
    }
}
