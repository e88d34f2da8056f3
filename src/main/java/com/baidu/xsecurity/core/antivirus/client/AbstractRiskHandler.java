package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.core.antivirus.RiskFilter;

/**
 * 抽象风险处理器
 * <p>
 * 基于RiskFilter的Stub，风险处理可跨进程进行
 */
public abstract class AbstractRiskHandler extends RiskFilter.RiskFilterStub {
}
