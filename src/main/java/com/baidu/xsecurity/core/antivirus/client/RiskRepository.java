package com.baidu.xsecurity.core.antivirus.client;

import com.baidu.xsecurity.common.Copyable;

import java.util.List;

/**
 * 扫描风险存储仓库接口
 * <p>
 * 存储查毒引擎扫描出来的风险
 *
 */
public interface RiskRepository extends Copyable {
    /**
     * 获取所有已发现的风险
     *
     * @param filter 过滤条件，支持按位组合
     * @return 搜索到的风险文件列表
     */
    List getRisks(int filter);

    /**
     * 获取风险数量
     *
     * @return 风险数量
     */
    int getIgnoredCount();

}
