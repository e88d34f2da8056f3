/*
 * A single shared reporter turns key/value argument lists into ReportData objects and hands them
 * to an IReporter from the service framework. information() must run first to obtain that
 * IReporter; until then record and send do nothing. record() stores the data at once, while send()
 * builds it on the caller's thread and passes it to a ReportSender on a new thread. Any Integer
 * key whose level in tagLevels (a KeyLevelMap) is above zero also produces a second ReportData
 * with id 100, holding one "tag" entry per such key.
 */
package com.baidu.security.datareport;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.ext.svc.report.ReportData;

import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataReporter
{
    public static final int VLAUE_UNCHEKED = 0;
    public static final int VALUE_VIRUS_DATABASE_FAILURE_CAUSE_NETWORK = 1;
    public static final int VALUE_VIRUS_DATABASE_FAILURE_CAUSE_UNKNOWN = 2;
    
    public static final int VALUE_COMMON_MENU_PRIVACY = 1;
    public static final int VALUE_COMMON_MENU_VIRUS_UPGRADE = 2;
    public static final int VALUE_COMMON_MENU_SETTING = 3;
    public static final int VALUE_COMMON_MENU_ABOUT = 4;
    public static final int VALUE_COMMON_MENU_FEEDBACK = 5;
    
    /**
     * Value codes repeat across groups (VALUE_DEFAULT, VALUE_CHECKED and
     * VALUE_REALTIME_PROTECT_SAFTY are all 1), so a value means something only together with the
     * key it is paired with.
     */
    public static final int VALUE_DEFAULT = 1;
    public static final int VALUE_CHECKED = 1;
    public static final int VALUE_PRIVACY_PERMISSION_TELEPHONE = 1;
    public static final int VALUE_PRIVACY_PERMISSION_ADDRESS_BOOK = 2;
    public static final int VALUE_PRIVACY_PERMISSION_MESSAGE = 3;
    public static final int VALUE_PRIVACY_PERMISSION_CALENDAR = 4;
    public static final int VALUE_PRIVACY_PERMISSION_DEVICEID_AND_CALLS = 5;
    public static final int VALUE_PRIVACY_PERMISSION_CAMERA = 6;
    public static final int VALUE_PRIVACY_PERMISSION_MICROPHONE = 7;
    public static final int VALUE_PRIVACY_PERMISSION_LOCATION = 8;
    public static final int VALUE_PRIVACY_PERMISSION_SYSTEM_SECURITY = 9;
    public static final int VALUE_PRIVACY_PERMISSION_ACCOUNT = 10;
    public static final int VALUE_PRIVACY_PERMISSION_BLUETOOTH = 11;
    public static final int VALUE_PRIVACY_PERMISSION_FAVORITES_HISTORY = 12;
    
    public static final int VALUE_BASE_NETWORK_WIFI = 1;
    public static final int VALUE_BASE_NETWORK_2G = 2;
    public static final int VALUE_BASE_NETWORK_3G = 3;
    public static final int VALUE_BASE_NETWORK_4G = 4;
    
    public static final int VALUE_WIFI_STATE_SAFETY = 1;
    public static final int VALUE_WIFI_STATE_NO_INTERNET = 2;
    public static final int VALUE_WIFI_STATE_NO_PASSWORD = 3;
    
    public static final int VALUE_REALTIME_PROTECT_UNCHECED = 0;
    public static final int VALUE_REALTIME_PROTECT_CHECKED = 1;
    public static final int VALUE_REALTIME_PROTECT_SAFTY = 1;
    public static final int VALUE_REALTIME_PROTECT_MALWARE = 2;
    public static final int VALUE_REALTIME_PROTECT_HIGH_RISKING = 3;
    
    public static final int VALUE_FILE_REALTIME_PROTECT_SAFTY = 1;
    public static final int VALUE_FILE_REALTIME_PROTECT_MALWARE = 2;
    public static final int VALUE_FILE_REALTIME_PROTECT_HIGH_RISKING = 3;
    
    public static final int KEY_SELF_MAXIMUM_FILE = 1;
    
    /**
     * Every KEY_ constant below begins with the four digits of one of these ids, e.g.
     * KEY_WIFI_RESULT 10070100 with COMMAND_ID_WIFI 1007. Nothing in this class checks that
     * pairing.
     */
    public static final int COMMAND_ID_SELF = 0;
    public static final int COMMAND_ID_BASE = 1000;
    public static final int COMMAND_ID_COMMON = 1001;
    public static final int COMMAND_ID_ANVIRUS = 1002;
    public static final int COMMAND_ID_PRIVACY = 1003;
    public static final int COMMAND_ID_RISKING = 1004;
    public static final int COMMAND_ID_VIRUS_DATABASE = 1005;
    public static final int COMMAND_ID_REALTIME_PROTECT = 1006;
    public static final int COMMAND_ID_FILE_REALTIME_PROTECT = 1008;
    public static final int COMMAND_ID_WIFI = 1007;
    
    public static final int KEY_REALTIME_PROTECT_CHECKED = 10060600;
    
    /** 顾名思义 : 1 安全 2 病毒 3 高风险 */
    public static final int KEY_REALTIME_PROTECT_RESULT = 10060500;
    
    public static final int KEY_REALTIME_PROTECT_MALWARE_UNINSTALL = 10060200;
    
    public static final int KEY_REALTIME_PROTECT_MALWARE_CANCEL = 10060100;
    
    public static final int KEY_REALTIME_PROTECT_HIGH_RISKING_CANCEL = 10060300;

    public static final int KEY_REALTIME_PROTECT_HIGHT_RISKING_UNINSTALL = 10060400;

    public static final int KEY_WIFI_RESULT = 10070100;

    public static final int KEY_WIFI_STATE = 10070500;

    public static final int KEY_WIFI_STATUS_CHANGE = 10070200;
    
    public static final int KEY_WIFI_WINDOW_CHANGE = 10070300;
    
    public static final int KEY_WIFI_WINDOW_CONTINUE = 10070400;
    
    public static final int KEY_WIFI_CONNECT_IN_3_MINUTES = 10070600;
    
    public static final int KEY_WIFI_VERIFY_DURATION = 10070700;
    
    /** 删除 */
    public static final int KEY_FILE_REALTIME_PROTECT_MALWARE_DELETE = 10080200;

    /** 忽略 */
    public static final int KEY_FILE_REALTIME_PROTECT_MALWARE_CANCEL = 10080100;
    
    /** 忽略 */
    public static final int KEY_FILE_REALTIME_PROTECT_HIGH_RISKING_CANCEL = 10080300;

    /** 删除 */
    public static final int KEY_FILE_REALTIME_PROTECT_HIGHT_RISKING_DELETE = 10080400;

    /**  1 无风险 2 病毒 3 不安全*/
    public static final int KEY_FILE_REALTIME_PROTECT_RESULT = 10080500;
    
    public static final int KEY_BASE_STARTUP = 10000100;
    
    public static final int KEY_BASE_CRASH = 10000400;
    
    public static final int KEY_BASE_NETWORK = 10000300;
    
    /* 设备信息
     * 0 CPU
     * 1 内存 */
    public static final int KEY_BASE_HARDWARE_CPU = 10000600;
    public static final int KEY_BASE_HARDWARE_MEMONY = 10000601;
    
    /** 报告上次主界面可见的时间 */
    public static final int KEY_BASE_MAIN_VISIBLE_TIME = 10000800;
    
    /** 第几次使用 */
    public static final int KEY_BASE_STARTUP_FIRST = 10000700;
 
    public static final int KEY_RECOMMEND_LINK = 10000900;
    
    /** 经常使用心跳包 */
    public static final int KEY_ALIVE_HEARTBEAT = 10001000;
    
    public static final int KEY_COMMON_UNCHECK_AGREEMENT = 10010100;
    
    public static final int KEY_COMMON_ENTER_AGREEMENT = 10010200;
    
    public static final int KEY_COMMON_MENU_CLICK = 10010400;
    
    public static final int KEY_COMMON_MENU_SETTING_IGNORE = 10010300;
    
    public static final int KEY_COMMON_MENU_SETTING_VIRUS_AUTO_UPGRADE = 10010301;
    
    public static final int KEY_COMMON_MENU_SETTING_LANGUAGE = 10010302;
    
    /** 1 启动 2 安装 3 替换 */
    public static final int KEY_TOOLS_STARTUP = 10010500;
    public static final int KEY_TOOLS_INSTALL = 10010600;
    public static final int KEY_TOOLS_REPLACE = 10010700;
    
    public static final int KEY_PRIVACY_CLASS_CLICK = 10030201;
    
    public static final int KEY_PRIVACY_CLASS_BY_NAME = 10030300;
    public static final int KEY_PRIVACY_CLASS_BY_PERMISSION = 10030400;
    public static final int KEY_PRIVACY_APP_NAME = 10030401;
    
    /** 风险 */
    public static final int KEY_RISKING_SUM_COUNT = 10040100;
    
    /** 立即处理的风险 */
    public static final int KEY_RISKING_PROCESS_IMMEDIATELY_COUNT = 10040300;
    
    /** 修复风险 */
    public static final int KEY_RISKING_REPAIRED_COUNT = 10040400;
    
    /** 修复风险 */
    public static final int KEY_RISKING_REPAIRED_RATE = 10040500;
    
    public static final int KEY_ANVIRUS_SCAN_FULL_FROM_SAFETY = 10020400;
    public static final int KEY_ANVIRUS_SCAN_FULL_FROM_RISKING = 10020401;
    
    public static final int KEY_ANVIRUS_APP_COUNT = 10020100;
    
    public static final int KEY_ANVIRUS_SCAN = 10020200;
    
    public static final int KEY_ANVIRUS_SCAN_FULL = 10020300;
    
    public static final int KEY_ANVIRUS_SCAN_CANCEL = 10020500;
    
    /** 扫描时长 */
    public static final int KEY_ANVIRUS_SCAN_TIME = 10020600;
    
    /** 扫描软件总数 */
    public static final int KEY_ANVIRUS_SCAN_APP_COUNT = 10020602;
    
    /** 安全软件总数 */
    public static final int KEY_ANVIRUS_SCAN_SAFE_COUNT = 10020700;
    
    /** 病毒软件数 */
    public static final int KEY_ANVIRUS_SCAN_MALWARE_COUNT = 10020800;
    
    /** 高危风险 */
    public static final int KEY_ANVIRUS_SCAN_HIGH_RISKING_COUNT = 10020801;
    
    /** 低危风险 */
    public static final int KEY_ANVIRUS_SCAN_LOW_RISKING_COUNT = 10020802;
    
    /** 暴露隐私 */
    public static final int KEY_ANVIRUS_SCAN_EXPLOIT_LEAKS_COUNT = 10020803;
    
    public static final int KEY_ANVIRUS_PROCESS_UNINSTALL_COUNT = 10021100;
    
    public static final int KEY_ANVIRUS_PROCESS_IGNORE_COUNT = 10021101;
    
    public static final int KEY_ANVIRUS_UNINSTALL_EXPLOIT_LEAKS_COUNT = 10021102;
    
    
    public static final int KEY_VIRUS_DATABASE_MANUAL_UPGRADE = 10050100;
    public static final int KEY_VIRUS_DATABASE_AUTO_UPGRADE = 10050200;
    public static final int KEY_VIRUS_DATABASE_AUTO_UPGRADE_SUCCESSED = 10050300;
    public static final int KEY_VIRUS_DATABASE_AUTO_UPGRADE_FAILURE = 10050400;
    public static final int KEY_VIRUS_DATABASE_MANUAL_UPGRADE_SUCCESSED = 10050500;
    public static final int KEY_VIRUS_DATABASE_MANUAL_UPGRADE_FAILURE = 10050600;
    
    /** 升级后 不同升级之后的场景*/
    public static final int KEY_VIRUS_DATABASE_TIP_AFTER_UPGRADING = 10050800;
    
    /** 升级后 不同升级之后的入口*/
    public static final int KEY_VIRUS_DATABASE_ENTRENCE_AFTER_UPGRADING = 10050900;
    
     /** 升级后 不同升级之后的操作 立即处理 和 忽略*/
    public static final int KEY_VIRUS_DATABASE_OPERATION_AFTER_UPGRADING = 10051000;
    
    LinkedList sendQueue = new LinkedList();
    LinkedList recordQueue = new LinkedList();
    /**
     * Stays null until information() runs. ReportSender reads this field directly when its thread
     * runs.
     */
    IReporter reporter = null;
    /**
     * Maps an Integer report key to its tag level. Keys that are not in the map get -1 from
     * getTagValue and never produce a tag.
     */
    private Map tagLevels = new KeyLevelMap(this);
    /**
     * Created eagerly when the class loads, and the constructor is private, so instance() always
     * returns this one object.
     */
    private static DataReporter sInstance = new DataReporter();

    private DataReporter()
    {

    }

    public static DataReporter instance()
    {
        return sInstance;
    }

    /**
     * Only the first call fetches a reporter; later calls with different info are ignored.
     */
    public synchronized void information(AppSoftInfo info)
    {
        if (reporter == null)
        {
            reporter = SvcFramework.getInstance().getReportService().getReporter(info);
        }
    }

    /**
     * The params alternate key, value, key, value. Invalid params throw InvalidParameterException
     * from buildReportData. When no reporter is set, the params are not even checked.
     */
    public synchronized void record(int commandId, Object...params)
    {
        if (reporter != null)
        {
            ReportData data = this.buildReportData(commandId, params);
            reporter.record(data, 0x00000FFE);
            
            // Example: record(COMMAND_ID_WIFI, KEY_WIFI_RESULT, 1) records data 1007 with 10070100
            // -> 1, then, since that key has level 4, a tag record 100 with "tag" -> 4.
            if (hasValidKeys(params))
            {
                // also record tag here
                ReportData tagd = buildTagData(params);
                reporter.record(tagd, 0x00000FFE);
            }
        }
    }

    /**
     * Package-private because ReportSender also calls it.
     */
    boolean hasValidKeys(Object ...params)
    {
        return collectValidKeys(params).size() > 0;
    }
    
    /**
     * 
     * @param params KEY must be Integer, 
     *       1> if its tag level > 0 the ReportData will be added as tag
     *       2> otherwise, meaning nothing
     */
    final ReportData buildTagData(Object ...params)
    {
        ReportData tagd = new ReportData(100);
        
        // first check if valid tag value exist
        List<Integer> keys = collectValidKeys(params);
        
        for (Integer key : keys)
        {
            if (getTagValue(key) > 0)
            {
                tagd.add("tag", getTagValue(key));
            }
        }
        
        return tagd;
    }
    
    /**
     * Returns the Integer keys that have a positive level, in argument order, or an empty list
     * when there are none. The String round trip yields the same int value.
     */
    private List collectValidKeys(Object ...params)
    {
        List<Integer> keys = new LinkedList<Integer>();
        for (int idx = 0; idx < params.length; idx += 2)
        {
            if (params[idx] instanceof Integer)
            {
                // there is a key exist
                String skey = String.valueOf(params[idx]);
                Integer ikey = Integer.valueOf(skey);
                if (getTagValue(ikey) > 0)
                {
                    keys.add(ikey);
                }
            }
        }
        return keys;
    }
    
    /**
     * The int key is boxed to Integer for the lookup, matching how KeyLevelMap stored its keys.
     * Example: 10060500 gives 4, and 10060600 is absent so it gives -1.
     */
    private int getTagValue(int key)
    {
        return tagLevels.get(key) != null ? (Integer)tagLevels.get(key): -1;
    }
    
    /**
     * The data is built before the thread starts, so bad params throw here on the caller's thread.
     * Each call starts one new thread.
     */
    public synchronized void send(int commandId, Object...params)
    {
        if (reporter != null)
        {
            ReportData rd = this.buildReportData(commandId, params);
            new Thread(new ReportSender(this, rd, params)).start();
        }
    }

    /**
     * Everything is validated before anything is added, so a bad pair rejects the whole call.
     * Example: (KEY_ANVIRUS_SCAN_TIME, 1200L, "n", "x") gives data with 10020600 -> 1200L and "n"
     * -> "x". An empty params array gives data with the command id only.
     */
    private ReportData buildReportData(int commandId, Object...params)
    {
        if (this.isValidParams(params))
        {
            ReportData data = new ReportData(commandId);
            for (int idx = 0; idx < params.length; idx += 2)
            {
                if (params[idx] instanceof Integer)
                {
                    String skey = String.valueOf(params[idx]);
                    Integer ivalue = Integer.valueOf(skey);
                    addTypedValue(ivalue, params[idx + 1], data);
                }
                else if (params[idx] instanceof String)
                {
                    this.addNamedValue(String.valueOf(params[idx]), params[idx + 1], data);
                }
            }
            return data;
        }
        throw new InvalidParameterException();
    }
    
    /**
     * Converting through String keeps the value and its type, so each branch calls the
     * ReportData.add overload for that type. There is no else branch, because isValidParams has
     * already limited values to these four types.
     */
    private void addTypedValue(Integer key, Object value, ReportData data)
    {
        if (value instanceof Integer)
        {
            Integer sValue =Integer.valueOf(String.valueOf(value));
            data.add(key,sValue);
            
        }
        else if (value instanceof Boolean)
        {
            Boolean sValue = Boolean.valueOf(String.valueOf(value));
            data.add(key,sValue);
            
        }
        else if (value instanceof String)
        {
            String sValue = String.valueOf(value);
            data.add(key, sValue);
            
        }
        else if (value instanceof Long)
        {
            Long sValue = Long.valueOf(String.valueOf(value));
            data.add(key,sValue);
            
        }
    }
    
    /**
     * Same type dispatch as addTypedValue, but for String keys.
     */
    private void addNamedValue(String key, Object value, ReportData data)
    {
        if (value instanceof Integer)
        {
            Integer sValue = Integer.valueOf(String.valueOf(value));
            data.add(key,sValue);
        }
        else if (value instanceof Boolean)
        {
            Boolean sValue = Boolean.valueOf(String.valueOf(value));
            data.add(key,sValue);
        }
        else if (value instanceof String)
        {
            data.add(key,String.valueOf(value));
        }
        else if (value instanceof Long)
        {
            Long sValue = Long.valueOf(String.valueOf(value));
            data.add(key,sValue);
        }
    }

    /**
     * The length must be even. Each key must be an Integer or a String, and each value an Integer,
     * Boolean, String or Long. A null key or value fails instanceof and rejects the whole array.
     * An empty array passes.
     */
    private boolean isValidParams(Object ...params)
    {
        // params length must be divisible by 2 (key/value pairs)
        if (params.length % 2 == 0)
        {
            for (int idx = 0; idx < params.length; idx += 2)
            {
                if ((params[idx] instanceof Integer) || (params[idx] instanceof String))
                {
                    if (params[idx + 1] instanceof Integer || params[idx + 1] instanceof Boolean 
                            || params[idx + 1] instanceof String || params[idx + 1] instanceof Long)
                    {
                        continue; // OK;
                    }
                }
                return false; // Found a bad param
            }
            return true; // all params are good
        }
        return false; // bad params
    }
}
