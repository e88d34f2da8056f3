/*
 * Holds relative endpoint paths; SampleWantedEngine prefixes each one with the cloud domain from
 * ScanProtocol.
 */
package com.baidu.security.samplewanted.common;

public class ServerUrl {
    // 获取未捕获病毒列表
    public static final String GET_UNCATCHED_VIRUS_LIST = "v1/security/wanted/list";
    // 病毒样本上传
    public static final String URL_WANTED_UPLOAD        = "v1/security/wanted/upload";
    // 病毒列表验证
    public static final String URL_WANTED_VERIFY        = "v1/security/wanted/verify";
}
