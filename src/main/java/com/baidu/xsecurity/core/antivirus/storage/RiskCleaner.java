/*
 * Cuts the stored risk list down to the risks that the trust list marks as trusted, and stamps
 * each with its trust time. It then deletes both the risk and trust arrays and writes the
 * remaining risks as the ignored-risk list.
 */
package com.baidu.xsecurity.core.antivirus.storage;

import android.content.Context;

import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.Iterator;
import java.util.List;

/**
 * 清理类
 * <p> 将风险仓库中被信任的风险存储于忽略风险仓库，再删除风险仓库信息
 */
public final class RiskCleaner {

    /**
     * 存储返回值
     */
    private static Risk.IgnoreInfo sharedState = new Risk.IgnoreInfo();

    /**
     * 清理冗余风险信息<br>
     * <br>
     * 1. 保留被信任的风险<br>
     * 2. 清除风险仓库<br>
     * 3. 将保留的风险写入忽略风险仓库<br>
     * 
     * @param context 调用的上下文
     */
    public static void cleanupRisks(Context context) {
        List risks = RiskStore.loadRisks(context);
        Risk risk = null;
        for (Iterator iter = risks.iterator(); iter.hasNext();) {
            // isTrusted resets and fills the static sharedState on each call, so its date must be
            // read right after each call.
            risk = (Risk) iter.next();
            // 查询风险是否被信任
            risk.ignored = RiskStore.isTrusted(context, risk.isApp ? risk.packageName : risk.filePath, sharedState);
            // 信任时间
            risk.ignoreDate = sharedState.ignoreDate;
            // 若未被信任，则删除
            if (!risk.ignored) {
                iter.remove();
            }
        }
        // 清除风险仓库
        RiskStore.clearAll(context);
        // 保存被信任的风险
        if (risks.size() > 0) {
            // saveAll overwrites the ignored list, so when nothing is trusted the existing ignored
            // list is left as it was.
            IgnoredRiskStore.saveAll(context, risks);
        }
    }

}
