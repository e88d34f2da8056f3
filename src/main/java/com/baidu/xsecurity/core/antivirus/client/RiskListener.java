package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.core.antivirus.Risk;

/**
 * 扫描监听器
 * <p>
 * 监听风险的扫描和处理
 */
public interface RiskListener {
    /**
     * 风险发生变化时调用
     */
    void onRisksChanged();
    
    /**
     * 风险被处理时调用
     * 
     * @param risk 发生变化的风险
     * @param remove 是否移除风险
     */
    void onRiskHandled(Risk risk, boolean remove);
}
