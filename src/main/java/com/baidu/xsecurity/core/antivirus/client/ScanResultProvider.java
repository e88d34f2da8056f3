package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.common.Copyable;

/**
 * 扫描引擎结果提供者
 * <p>
 * 提供扫描中所有的风险及引擎版本
 *
 */
public interface ScanResultProvider extends Copyable{
    /**
     * 获取当前引擎服务版本号
     * @return 版本号
     */
    String getDbVersion();

    /**
     * 计算所有风险的数量
     *
     * @param clear 是否清除
     * @return 风险数量
     */
    int updateVirusDb(boolean clear);

}
