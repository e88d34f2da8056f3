/*
 * Static helpers for the risk stores and their callers. They build path-to-package maps from
 * installed packages, and join and split the comma lists stored in JSON. They also select, find or
 * count risks by a result-code mask and a bit-flag filter.
 */
package com.baidu.xsecurity.core.antivirus.storage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.xsecurity.common.util.apps.PackageHelper;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 风险操作工具
 */
public final class RiskUtils {
    /**
     * 实例化
     */
    private RiskUtils() {}

    /**
     * 获取全部已安装的非系统安装包的file路径
     *
     * @param context 调用进程上下文
     * @return 安装包的file路径-包名映射
     */
    public static Map getPathMapOfInstalled(Context context) {
        // The LinkedHashMap keeps install-list order. It is keyed by source path, so packages that
        // share a path collapse into one entry holding the last package. System packages are left
        // out. A null sourceDir is replaced by a path built from the package name, so the package
        // still appears.
        LinkedHashMap mapOfPackageName = new LinkedHashMap();
        List packages = PackageHelper.listInstalledPackages(context);
        PackageInfo info = null;
        String packageName = null;
        String sourceDir = null;
        for (int i = 0, size = packages.size(); i < size; i++) {
            info = (PackageInfo) packages.get(i);
            packageName = info.packageName;
            sourceDir = info.applicationInfo.sourceDir;
            if (sourceDir == null) {
                sourceDir = "/data/app/" + packageName + "-fix.apk";
            }
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                mapOfPackageName.put(sourceDir, packageName);
            }
        }
        return mapOfPackageName;
    }



    /**
     * 根据包名获取安装包路径
     *
     * @param context 调用进程的上下文
     * @param packageList 包名列表
     * @return 路径-包名映射，列表为空时返回null
     */
    public static Map getPathMapByPackages(Context context, List packageList) {
        DebugLog.info();
        // A null or empty list gives null, not an empty map. Packages that are not found are
        // skipped after a stack trace. Unlike getPathMapOfInstalled, system packages are included.
        Map mapOfPath = null;
        if (packageList == null || packageList.isEmpty()) {
            return mapOfPath;
        }
        mapOfPath = new LinkedHashMap();
        String packageName = null;
        StringBuilder builder = null;
        PackageInfo info = null;
        String sourceDir = null;
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0, size = packageList.size(); i < size; i++) {
            packageName = (String) packageList.get(i);
            try {
                info = packageManager.getPackageInfo(packageName, 0);
                // 安装包信息不为空
                if (info != null) {
                    sourceDir = info.applicationInfo.sourceDir;
                    // 路径为空时使用默认路径
                    if (sourceDir == null) {
                        DebugLog.verbose();
                        sourceDir = "/data/app/" + packageName + "-fix.apk";
                    }
                    /**
                     * 路径-包名映射添加安装包路径和包名
                     */
                    builder = new StringBuilder();
                    builder.append("pkg: ").append(packageName).append("; path: ").append(sourceDir);
                    DebugLog.verbose();
                    mapOfPath.put(sourceDir, packageName);
                } else {
                    DebugLog.verbose();
                }
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.verbose();
                e.printStackTrace();
            }
        }
        return mapOfPath;
    }

    /**
     * 拼接字符串
     *
     * @param array 字符串池
     * @return 合并以逗号分割的字符串
     */
    public static String joinStrings(String[] array) {
        // Example: {"a","b"} builds "a,b," and the substring cuts the trailing comma to give
        // "a,b". Null or empty input gives null. An item that itself contains a comma comes back
        // split into several items by splitString.
        if (array == null || array.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String item : array) {
            builder.append(item).append(",");
        }
        return builder.substring(0, builder.length() - 1).toString();
    }

    /**
     * 拆分字符串
     * 
     * @param input 需要拆分的字符串
     * @return 去","的字符串池
     */
    public static String[] splitString(String input) {
        // Null or empty input gives null, matching joinStrings. String.split drops trailing empty
        // strings, so "a,b," gives {"a","b"}.
        if (TextUtils.isEmpty(input)) {
            return null;
        } else {
            return input.split(",");
        }
    }

    /**
     * 根据需求过滤风险
     * 
     * @param risks 风险列表
     * @param resultCode 风险的结果码
     * @param filter 过滤条件码
     * @return 风险列表
     */
    public static List filterRisks(List risks, int resultCode, int filter) {
        Risk risk = null;
        ArrayList filteredRisks = new ArrayList();
        if (risks != null) {
            List risk_lisk = risks;
            for (Iterator iter = risk_lisk.iterator(); iter.hasNext();) {
                risk = (Risk) iter.next();
                // The mask keeps a risk only when every bit of its riskType is also set in
                // resultCode. Example: riskType 0b0101 with resultCode 0b0111 gives 0b0101, so it
                // is kept; with 0b0011 it gives 0b0001, so it is dropped. riskType 0 passes any
                // mask. Filter bits combine with AND and hidden risks are dropped. Bit 1 needs a
                // non-system app and bit 2 needs a non-app, so filter 3 matches nothing and filter
                // 0 keeps every non-hidden risk. A null list gives an empty list.
                if ((risk.riskType & resultCode) == risk.riskType && matchesFilter(risk, filter)) {
                    filteredRisks.add(risk);
                }
            }
        }
        return filteredRisks;
    }

    /**
     * 查找风险
     *
     * @param risks 风险列表
     * @param resultCode 风险的结果码
     * @param sigInGenKey 安装包的包名或文件路径
     * @return 匹配的风险，未找到返回null
     */
    public static Risk findRisk(List risks, int resultCode, String sigInGenKey) {
        // Apps are matched on package name and other risks on file path. The first hit in list
        // order wins, and null means no match or a null list.
        Risk match = null;
        if (risks != null) {
            Risk risk = null;
            List risk_lisk = risks;
            for (Iterator iter = risk_lisk.iterator(); iter.hasNext();) {
                risk = (Risk) iter.next();
                if ((risk.riskType & resultCode) == risk.riskType) {
                    if (risk.isApp && !TextUtils.isEmpty(risk.packageName) && risk.packageName.equals(sigInGenKey)
                            || !risk.isApp && !TextUtils.isEmpty(risk.filePath) && risk.filePath.equals(sigInGenKey)) {
                        match = risk;
                        break;
                    }
                }
            }
        }
        return match;
    }

    /**
     * @brief 统计风险数量
     *
     * @param risks 风险列表
     * @param resultCode 风险的结果码
     * @param filter 过滤条件码
     * @return 风险数量
     */
    public static int countRisks(List risks, int resultCode, int filter) {
        // Counts the same risks that filterRisks would return for the same arguments, without
        // building a list.
        int number = 0;
        if (risks != null) {
            Risk risk = null;
            List risk_lisk = risks;
            for (Iterator iterator = risk_lisk.iterator(); iterator.hasNext();) {
                risk = (Risk) iterator.next();
                if ((risk.riskType & resultCode) == risk.riskType) {
                    if (matchesFilter(risk, filter)) {
                        number++;
                    }
                }
            }
        }
        return number;
    }

    /**
     * @brief 判断风险过滤条件
     *
     * @param risk 风险
     * @param filter 风险过滤码
     * @return true：风险满足过滤条件 false：风险被过滤掉
     */
    private static boolean matchesFilter(Risk risk, int filter) {
        // 隐藏的风险被过滤
        return !risk.hidden &&
                // 0x01：只保留非系统安装包
                (risk.isApp && !risk.system || (filter & 1) != 1) &&
                // 0x02：只保留非安装包
                (!risk.isApp || (filter & 2) != 2) &&
                // 0x04：只保留被忽略的风险
                (risk.ignored || (filter & 4) != 4) &&
                // 0x08：只保留未被忽略的风险
                (!risk.ignored || (filter & 8) != 8) &&
                // 0x10：只保留活跃的安装包
                (risk.appActive || (filter & 0x10) != 16);

    }

    /**
     * @brief 获取数组中同时包含在列表中的项
     *
     * @param intern 列表
     * @param outter 字符串数组
     * @return 交集字符串数组，为空时返回null
     */
    public static String[] intersectStrings(List intern, String[] outter) {
        // Keeps the array's order and duplicates, testing each item with List.contains. Example:
        // list [a,b] with array [b,c,b] gives [b,b]. The result is null when either input is empty
        // or nothing matches.
        String[] intersection = null;
        if (intern == null || intern.isEmpty()) {
            return intersection;
        }
        if (outter == null || outter.length == 0) {
            return intersection;
        } else {
            ArrayList output = new ArrayList();
            for (String item : outter) {
                if (intern.contains(item)) {
                    output.add(item);
                }
            }
            if (!output.isEmpty()) {
                intersection = (String[]) output.toArray(new String[output.size()]);
            }
        }
        return intersection;
    }
}
