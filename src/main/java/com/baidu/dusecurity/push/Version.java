/*
 * Four-part numeric version "major.minor.build.revision", parsed from text and ordered field by
 * field.
 */
package com.baidu.dusecurity.push;

/**
 * Version Stand For xxx.xxx.xxx.xxx
 */
public final class Version implements Comparable {

    private int major = 0;
    private int minor = 0;
    private int build = 0;
    private int revision = 0;

    @Override
    public final int compareTo(Object another) {
        return compareWith((Version) another);
    }

    public static Version parse(String str) {
        // The dot is escaped because split takes a regex. Anything other than exactly four parts,
        // or a part that is not an int, gives null; for example "3.0.1" and "3.0.1.x" both return
        // null.
        String[] splite = str.split("\\.");
        Version result = null;
        if (splite.length != 4) return null;
        try {
            result = new Version();
            result.major = Integer.parseInt(splite[0]);
            result.minor = Integer.parseInt(splite[1]);
            result.build = Integer.parseInt(splite[2]);
            result.revision = Integer.parseInt(splite[3]);

        } catch (NumberFormatException e) {
            result = null;
        }
        return result;
    }

    public final int compareWith(Version other) {
        if (major != other.major) return major > other.major ? 1 : -1;
        if (minor != other.minor) return minor > other.minor ? 1 : -1;
        if (build != other.build) return build > other.build ? 1 : -1;
        if (revision != other.revision) return revision > other.revision ? 1 : -1;
        return 0;
    }

    @Override
    public final String toString() {
        return major + "." + minor + "." + build + "." + revision;
    }
}
