/*
 * Holds one app's notification settings as a row of the AppInfos table and sorts by app name,
 * ignoring case.
 */
package com.baidu.dusecurity.module.notificationmanagement.model;

public final class AppInfo2 implements Comparable {

    /**
     * 应用名
     */
    public String appName = null;

    /**
     * 包名
     */
    public String packageName = null;

    /**
     * 通知类型（提示类型）
     */
    public String type = null;

    /**
     * label, flag and timestamp are not stored or loaded by AppInfoDao.
     */
    public String label = null;

    public int flag = 0;

    /**
     * Saved in the backups1 column; new objects start at "0".
     */
    public String stateOfDefaultType = "0";

    public long timestamp = 0;

    /**
     * Compares lowercased names, so "alpha" precedes "Beta"; a null appName throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object another) {
        return appName.toLowerCase().compareTo(((AppInfo2) another).appName.toLowerCase());
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", type='" + type + '\'' +
                ", stateOfDefaultType='" + stateOfDefaultType + '\'' +
                '}';
    }
}
