package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.common.Copyable;

/**
 * 病毒库信息监听器
 */
public interface AntivirusListener extends Copyable {
}
