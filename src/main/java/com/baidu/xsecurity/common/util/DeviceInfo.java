package com.baidu.xsecurity.common.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device figures for the reports: total memory and internal storage, in MB.
 */
public final class DeviceInfo {
    public static long getRamSize() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String[] parts = reader.readLine().trim().split("\\s+");
                return Long.parseLong(parts[1]) / 1024;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getStorageSize() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong() / (1024 * 1024);
        } catch (Exception e) {
            return 0;
        }
    }
}
