/*
 * Compares dotted version strings field by field over at most four numeric parts.
 */
package com.baidu.bair.impl.patch;

/**
 * 版本比较
 * 
 */
public final class VersionUtils {
    /**
     * 比较两个版本号大小
     * 
     * @param ver1
     * @param ver2
     * @return 0 if ver1 == ver2; 1 if ver1 > ver2; -1 if ver1 < ver2
     */
    public static int compareVersions(String ver1, String ver2) {
        Version v1 = new Version(ver1);
        Version v2 = new Version(ver2);
        // Parts are compared left to right and the first difference decides: "1.2.10" against
        // "1.2.9" gives [1,2,10,0] against [1,2,9,0], so 1.
        for (int i = 0; i < (int)Version.SIZE; i++) {
            if (v1.parts[i] > v2.parts[i])
                return 1;
            else if (v1.parts[i] < v2.parts[i])
                return -1;
            else
                continue;
        }
        return 0;
    }

    /**
     * 版本号包装类
     * 
     */
    public static final class Version {
        public static final byte SIZE = 4;

        public int[] parts = new int[SIZE];

        public Version(String ver) {
            String[] tmpVer = ver.split("\\.");
            for (int i = 0; i < (int)SIZE && i < tmpVer.length; i++) {
                parts[i] = Integer.valueOf(tmpVer[i]);
            }
        }
    }
}
