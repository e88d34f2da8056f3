package com.baidu.dusecurity.module.trojan;

import com.baidu.xsecurity.core.antivirus.Risk;

/**
 * 风险应用处理结果回调
 */
public interface RiskResultListener {
    /**
     * 根据扫描结果处理risk
     *
     * @param risk 风险应用
     */
    void handleRisk(Risk risk);
}
