/*
 * Keeps a JSON list of ignored risks under the key "ignoredrisk" inside the single JSON string
 * that ConfigStore keeps in shared preferences. Each public operation first re-parses that string
 * into the static json object, then changes the array and writes the whole object back. This way
 * the "risk" and "ignore" keys that RiskStore keeps in the same string are written back as last
 * read. Apps are matched by package name and other risks by file path. Loading rebuilds Risk
 * objects field by field, and it drops uninstalled apps and deletes them from storage.
 */
package com.baidu.xsecurity.core.antivirus.storage;

import android.content.Context;

import com.baidu.xsecurity.common.util.apps.AppInfo3;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忽略风险仓库
 */
public final class IgnoredRiskStore {

    /**
     * 查毒的风险对象的json
     */
    private static JSONObject json =  new JSONObject();

    /**
     * 读取json格式的IgnoredRiskStore<br>
     * 
     * @param context 调用进程的上下文
     * @return json格式的IgnoredRiskStore
     */
    private static JSONArray loadIgnoredArray(Context context) {
        // Replaces the shared json with a new parse, so a later saveArray writes back every key
        // that is stored now. If parsing throws, json keeps its previous contents and an empty
        // array is returned.
        JSONArray array = null;
        try {
            // 解析<风险对象的json>
            json = new JSONObject(ConfigStore.loadCache(context));
            array = json.optJSONArray("ignoredrisk");
        } catch (JSONException e) {}
        if (array == null) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * 风险对象转Json
     * 
     * @param ignored 被忽略的风险
     * @return 风险的json
     */
    private static JSONObject toJson(Risk ignored) {
        // The keys written here must match those read in loadIgnoredRisks; maliceType goes under
        // highestPriorityOfMaliceType and riskType under finalResult. The string arrays become
        // comma-joined strings; a null or empty array gives null, and putting null removes the
        // key, so that field is simply missing. A JSONException is only printed, and the partly
        // filled object is still returned.
        JSONObject item = new JSONObject();
        try {
            item.put("pkg", ignored.packageName);
            item.put("path", ignored.filePath);
            item.put("name", ignored.appName);
            item.put("level", ignored.level);
            item.put("virus", RiskUtils.joinStrings(ignored.virusTags));
            item.put("sys", ignored.system);
            item.put("cs", ignored.cloudData);
            item.put("ignore", ignored.ignored);
            item.put("isapp", ignored.isApp);
            item.put("useflow", ignored.useFlow);
            item.put("samplevirus", RiskUtils.joinStrings(ignored.sampleVirus));
            item.put("ignoreDate", ignored.ignoreDate);
            item.put("highestPriorityOfMaliceType", ignored.maliceType);
            item.put("vulnName", ignored.vulnName);
            item.put("finalResult", ignored.riskType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 查询json类型忽略列表是否存在风险对象<br>
     * <br>
     * 通过isApp判断查询条件为pkg或path
     * 
     * @param item 待查找的风险<br>
     * 1. pkg：安装包<br>2. path:文件
     * @param array json格式的IgnoredRiskStore
     * @return 查找的风险对应的json在IgnoredRiskStore中的位置<br>
     * return　少于0，表示未查到
     */
    private static int indexOfRisk(Risk item, JSONArray array) {
        // Returns the first matching index. Example: entries with pkg "a" then "b", and an app
        // risk with packageName "b", give 1. The compared name, packageName for apps and filePath
        // otherwise, must be non-null. An entry that lacks the compared key makes getString throw,
        // which ends the scan with -1.
        int index = -1;
        if (item == null || array == null) {
            return index;
        }
        JSONObject object = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            try {
                object = array.getJSONObject(i);
                if (item.isApp) {
                    if (item.packageName.equals(object.getString("pkg"))) {

                        index = i;
                        break;
                    }
                } else {
                    if (item.filePath.equals(object.getString("path"))) {
                        index = i;
                        break;
                    }
                }
            } catch (JSONException e) {
                index = -1;
                break;
            }
        }
        return index;
    }

    /**
     * 将json格式的忽略风险列表保存于sp中<br>
     * 
     * @param context 调用进程的上下文
     * @param key IgnoredRiskStore字段
     * @param array json格式的IgnoredRiskStore
     */
    private static void saveArray(Context context, String key, JSONArray array) {
        try {
            json.put(key, array);
            ConfigStore.saveCache(context, json.toString());
        } catch (JSONException e) {}
    }

    /**
     * 为IgnoreRiskStore添加json格式忽略风险
     * 
     * @param context 调用进程的上下文
     * @param ignored 被忽略的风险
     */
    public static void addIgnoredRisk(Context context, Risk ignored) {
        JSONArray array = loadIgnoredArray(context);
        JSONObject item = null;
        // Upsert: an existing entry for the same package or path is overwritten in place, which
        // keeps the list order; a new risk is appended.
        int index = indexOfRisk(ignored, array);
        item = toJson(ignored);
        if (index >= 0) {
            try {
                // 用新的风险替换旧的风险
                array.put(index, item);
            } catch (JSONException e) {
                array.put(item);
            }
        } else {
            array.put(item);
        }
        saveArray(context, "ignoredrisk", array);
    }

    /**
     * 保存IgnoredRisks为json形式<br>
     * <br>
     * 覆盖原有的忽略风险列表
     * 
     * @param context 调用进程的上下文
     * @param IgnoredRisks
     * @return 添加风险的数量<br>return 0，表示无IgnoredRisks
     */
    public static int saveAll(Context context, List IgnoredRisks) {
        // Replaces the whole stored list with the given risks, in their order. An empty list
        // stores an empty array and returns 0.
        JSONArray array = new JSONArray();

        for (int i = 0; i < IgnoredRisks.size(); i++) {
            array.put(toJson((Risk) IgnoredRisks.get(i)));
        }
        // Called only to refresh json from storage, so that the write keeps the other keys. The
        // array it returns is discarded.
        loadIgnoredArray(context);
        saveArray(context, "ignoredrisk", array);
        return IgnoredRisks.size();
    }

    /**
     * 根据应用包名从忽略风险列表中删除风险
     * 
     * @param context 调用进程的上下文
     * @param pkg 应用包名
     */
    public static void removeByPkg(Context context, String pkg) {
        // Keeps each entry whose pkg differs, so every entry for that package is removed,
        // duplicates included; pkg must be non-null.
        DebugLog.info();
        // 将sp中的忽略风险文件录入内存
        JSONArray array = loadIgnoredArray(context);
        JSONArray newArray = new JSONArray();
        JSONObject item = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            // 包名不相等则添加
            if (!pkg.equals(item.optString("pkg"))) {
                newArray.put(item);
            }
        }
        saveArray(context, "ignoredrisk", newArray);
    }

    /**
     * 根据路径从忽略风险列表中删除风险
     * 
     * @param context 调用进程的上下文
     * @param path 应用路径
     */
    public static void removeByPath(Context context, String path) {
        // Same rebuild as removeByPkg, comparing the "path" field instead.
        DebugLog.info();
        // 将sp中的忽略风险文件录入内存
        JSONArray array = loadIgnoredArray(context);
        JSONArray newArray = new JSONArray();
        JSONObject item = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            // path不相等则添加
            if (!path.equals(item.optString("path"))) {
                newArray.put(item);
            }
        }
        saveArray(context, "ignoredrisk", newArray);
    }

    /**
     * 读取json格式的IgnoredRiskStore<br>
     * 
     * @param context 调用进程的上下文
     * @return list格式的IgnoredRiskStore
     */
    public static List loadIgnoredRisks(Context context) {

        /**
         * 将sp中的忽略风险文件录入内存
         */
        JSONArray array = loadIgnoredArray(context);
        // Missing keys fall back to the opt defaults (empty string, false, 0), so an entry with no
        // finalResult gets riskType 0. Array slots that are not objects are skipped.
        List ignoredRisks = new ArrayList();
        Risk ignored = null;
        JSONObject item = null;
        Context ctx = context;
        final int size = array.length();
        DebugLog.info();
        for (int i = 0; i < size; i++) {
            item = array.optJSONObject(i);
            ignored = item == null ? null : new Risk();
            if (ignored == null) {
                continue;
            }
            ignored.packageName = item.optString("pkg");
            ignored.filePath = item.optString("path");
            ignored.isApp = item.optBoolean("isapp");
            ignored.appName = item.optString("name");
            ignored.virusTags = RiskUtils.splitString(item.optString("virus"));
            ignored.useFlow = item.optLong("useflow");
            ignored.level = item.optInt("level");
            ignored.system = item.optBoolean("sys");
            /**
             * 是否已经云扫描过
             */
            ignored.cloudData = item.optBoolean("cs");
            /**
             * 在信任列表中
             */
            ignored.ignored = item.optBoolean("ignore");
            ignored.sampleVirus = RiskUtils.splitString(item.optString("samplevirus"));
            /**
             * 安装包是否活跃
             */
            if (ignored.isApp) {
                // appActive comes from the installed app's info; it keeps the Risk default when
                // the app is not found.
                AppInfo3 info = AppManager.getInstance(ctx).getAppInfo(ignored.packageName);
                if (info != null) {
                    ignored.appActive = info.active;
                }
            }
            /**
             * 信任时间
             */
            ignored.ignoreDate = item.optLong("ignoreDate");

            // The stored malice type goes through Risk.normalizeRiskType before use, with 0 when
            // the key is absent.
            ignored.maliceType = Risk.normalizeRiskType(item.optInt("highestPriorityOfMaliceType", 0));
            ignored.vulnName = item.optString("vulnName");

            ignored.riskType = item.optInt("finalResult", 0);

            if (ignored != null) {
                // An app that is no longer installed is removed from storage and left out of the
                // result. removeByPkg rewrites the stored array, but this loop keeps reading the
                // array loaded at the start. Risks that are not apps are kept whether or not their
                // file still exists.
                if (ignored.isApp && AppManager.getInstance(ctx).getAppInfo(ignored.packageName) == null) {
                    // 从IgnoredRisks列表中删除已卸载的安装包
                    final StringBuilder log = new StringBuilder();
                    log.append("loadIgnoredRisks: risk: \"").append(ignored.packageName).append("\" is deleted");
                    DebugLog.info();
                    removeByPkg(context, ignored.packageName);
                    continue;
                }
                ignoredRisks.add(ignored);
            }
        }
        final StringBuilder log = new StringBuilder();
        log.append("loadIgnoredRisks: IgnoredRisks.size = ").append(ignoredRisks.size());
        DebugLog.info();
        return ignoredRisks;
    }
}
