/*
 * Reads and edits two JSON arrays, "risk" and "ignore", in the cached JSON string that ConfigStore
 * persists. Each operation re-parses the string into the static riskJson, changes one array and
 * writes the whole object back. loadRisks turns stored entries into Risk objects and removes
 * entries whose app is uninstalled or whose untrusted file is gone. isTrusted looks up a trust
 * entry by key. clearAll drops both arrays together and keeps other keys such as the ignored-risk
 * list.
 */
package com.baidu.xsecurity.core.antivirus.storage;

import android.content.Context;

import com.baidu.xsecurity.common.util.apps.AppInfo3;
import com.baidu.xsecurity.common.util.apps.AppManager;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风险仓库<br>
 * <p>
 * 通过读取ConfigStore获取风险仓库的json<br>
 * <b>load</b>：<br>
 * 1.若json有风险字段，则解析成风险组成List返回<br>
 * <b>get</b>：信任信息<br>
 * 1.若json有信任字段，则从中读取信任信息<br>
 * <b>remove</b>：<br>
 * 1.根据包名和路径删除风险信息<br>
 * <b>clean</b>：<br>
 * 1.删除风险列表和信任列表<br>
 */
public final class RiskStore {

    /**
     * 查毒的风险对象的json
     */
    private static JSONObject riskJson =  new JSONObject();
    
    /**
     * 读取风险Array
     * 
     * @param context 调用进程的上下文
     * @return json格式的风险仓库
     */
    private static JSONArray loadRiskArray(Context context) {
        // On a parse failure riskJson keeps its earlier contents and an empty array is returned,
        // so a following save writes that earlier object.
        JSONArray array = null;
        try {
            // 新建JSONObject赋值给风险对象的json
            riskJson = new JSONObject(ConfigStore.loadCache(context));
            // 根据<风险对象的json>的字段risk,赋值给风险Array
            array = riskJson.optJSONArray("risk");
        } catch (JSONException e) {}
        if (array == null) {
            array = new JSONArray();
        }
        return array;
    }

    /**
     * 读取信任列表
     * 
     * @param context 调用进程的上下文
     * @return json格式的信任列表
     */
    private static JSONArray loadIgnoreArray(Context context) {
        // Same reload as loadRiskArray, for the trust array. Both replace riskJson, so the last
        // one called decides what saveArray writes back besides the changed key.
        JSONArray array = null;
        try {
            // 新建JSONObject赋值给风险对象的json
            riskJson = new JSONObject(ConfigStore.loadCache(context));
            // 根据<风险对象的json>的字段ignore,赋值给信任Array
            array = riskJson.optJSONArray("ignore");
        } catch (JSONException e) {}
        if (array == null) {
            array = new JSONArray();
        }

        return array;
    }

    /**
     * 通过json格式更新风险仓库
     * 
     * @param context 调用进程的上下文
     * @param key 字段risk或ignore
     * @param array json格式的风险仓库或信任列表
     */
    private static void saveArray(Context context, String key, JSONArray array) {
        // Writes riskJson as last loaded, plus the given array. Each caller loads just before
        // saving, so keys changed elsewhere are not overwritten with older values.
        try {
            riskJson.put(key, array);
            ConfigStore.saveCache(context, riskJson.toString());
        } catch (JSONException e) {}
    }

    /**
     * 根据包名删除风险信息
     * 
     * @param context 调用进程的上下文
     * @param pkg 待删除风险包名
     */
    private static void removeRiskByPkg(Context context, String pkg) {
        // Rebuilds the array without any entry whose pkg equals the argument; pkg must be
        // non-null.
        JSONArray array = loadRiskArray(context);
        JSONArray newArray = new JSONArray();
        JSONObject item = null;

        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            // 包名不相等则添加
            if (!pkg.equals(item.optString("pkg"))) {
                newArray.put(item);
            }
        }
        saveArray(context, "risk", newArray);
    }

    /**
     * 根据路径删除风险信息
     * 
     * @param context 调用进程的上下文
     * @param path 待删除风险文件路径
     */
    private static void removeRiskByPath(Context context, String path) {
        JSONArray array = loadRiskArray(context);
        JSONArray newArray = new JSONArray();
        JSONObject item = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            // 路径不相等则添加
            if (!path.equals(item.optString("path"))) {
                newArray.put(item);
            }
        }
        saveArray(context, "risk", newArray);
    }

    /**
     * 根据json格式的风险仓库，读取风险
     * 
     * @param context 调用进程的上下文
     * @return Risk列表
     */
    public static List loadRisks(Context context) {
        // An entry is returned when it is an installed app, or a non-app that is trusted or whose
        // file exists. Example: a non-app entry with ignore false whose file no longer exists is
        // removed from the stored risk array and not returned.
        JSONArray array = loadRiskArray(context);
        List risks = new ArrayList();
        Risk risk = null;
        JSONObject item = null;
        Context ctx = context;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            risk = item == null ? null : new Risk();
            if (risk == null) {
                continue;
            }
            risk.packageName = item.optString("pkg");
            risk.filePath = item.optString("path");
            risk.isApp = item.optBoolean("isapp");
            risk.appName = item.optString("name");
            risk.virusTags = RiskUtils.splitString(item.optString("virus"));
            /**
             * 安装包的使用流量
             */
            risk.useFlow = item.optLong("useflow");
            risk.level = item.optInt("level");
            risk.system = item.optBoolean("sys");
            /**
             * 是否已经云扫描过
             */
            risk.cloudData = item.optBoolean("cs");
            /**
             * 在信任列表中
             */
            risk.ignored = item.optBoolean("ignore");
            risk.sampleVirus = RiskUtils.splitString(item.optString("samplevirus"));
            /**
             * 安装包是否活跃
             */
            if (risk.isApp) {
                AppInfo3 info = AppManager.getInstance(ctx).getAppInfo(risk.packageName);
                if (info != null) {
                    risk.appActive = info.active;
                }
            }
            /**
             * 信任时间
             */
            risk.ignoreDate = item.optLong("ignoreDate");

            if (risk != null) {
                if ((risk.isApp && AppManager.getInstance(ctx).getAppInfo(risk.packageName) != null)
                        || (!risk.isApp && (risk.ignored || new File(risk.filePath).exists()))) {
                    // 添加已安装或者存在文件的风险
                    risks.add(risk);
                } else {
                    // 应用被卸载或文件不存在，则从风险列表中删除
                    if (risk.isApp) {
                        // Each removal reloads and rewrites the stored array, while this loop
                        // keeps walking the array loaded at the start.
                        removeRiskByPkg(context, risk.packageName);
                    } else {
                        removeRiskByPath(context, risk.filePath);
                    }
                    // 已卸载的被信任应用，同时删除信任记录
                    if (risk.ignored && risk.isApp) {
                        // Trust entries are removed only for trusted apps; risks that are not apps
                        // leave the trust list unchanged.
                        removeIgnoreByPkg(context, risk.packageName);
                    }
                }
            }
        }

        return risks;
    }

    /**
     * 查询信任列表中是否信任该风险
     * 
     * @param context 调用进程的上下文
     * @param key 安装包的包名或文件路径
     * @param ii 用于返回信任时间，未找到时为0
     * @return 找到且被信任返回true，否则返回false
     */
    public static boolean isTrusted(Context context, String key, Risk.IgnoreInfo ii) {
        // The date is reset first, so callers reading ii after a miss see 0. Only entries with
        // type 0 count, and key is compared against pkg even for file paths. The first match
        // decides. Example: entries {pkg a, type 1, trust true} then {pkg a, type 0, trust false,
        // ignoreDate 5} give false with date 5.
        ii.ignoreDate = 0;
        JSONArray array = loadIgnoreArray(context);
        JSONObject item = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            if (key.equals(item.optString("pkg"))
                    && item.optInt("type", -1) == 0) {
                ii.ignoreDate = item.optLong("ignoreDate");
                return item.optBoolean("trust", false);
            }
        }
        return false;
    }

    /**
     * 根据包名删除信任信息
     * 
     * @param context 调用进程的上下文
     * @param pkg 信任安装包包名
     */
    private static void removeIgnoreByPkg(Context context, String pkg) {
        // Drops every trust entry whose pkg equals the argument.
        JSONArray array = loadIgnoreArray(context);
        JSONArray newArray = new JSONArray();
        JSONObject item = null;
        for (int i = 0, size = array.length(); i < size; i++) {
            item = array.optJSONObject(i);
            // 包名不相等，添加
            if (!pkg.equals(item.optString("pkg"))) {
                newArray.put(item);
            }
        }
        saveArray(context, "ignore", newArray);
    }

    /**
     * 全部删除风险及信任信息<br>
     * 
     * @param context 调用进程的上下文
     */
    public static void clearAll(Context context) {
        // Removes only the risk and trust arrays, so other keys such as ignoredrisk stay. If the
        // cache cannot be parsed, nothing is written.
        try {
            riskJson = new JSONObject(ConfigStore.loadCache(context));
            riskJson.remove("risk");
            riskJson.remove("ignore");
            ConfigStore.saveCache(context, riskJson.toString());
        } catch (JSONException e) {}
    }
}
