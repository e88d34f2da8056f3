/*
 * Checks three steps a local-engine verdict passes through. First, a FileScanResult becomes a Risk
 * with a level, malice type and risk type. Then Task.doFilterScanProcess drops threats by a filter
 * value, and RiskUtils counts and selects risks by their ignored and app state. Each test builds
 * its results by hand, so no engine or service is bound.
 */
package com.baidu.xsecurity.core.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.security.scansdk.model.FileScanResultThreatInfo;
import com.baidu.xsecurity.core.antivirus.storage.RiskUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules a verdict goes through on its way to the risk lists. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * Builds a result for a fixed path with the given overall grade and one threat per extra
     * grade; each threat is named after its grade and carries the PRIVACY and PAYMENT risks.
     */
    private static FileScanResult result(LocalScanEngineConstant.RiskGrade grade, LocalScanEngineConstant.RiskGrade... threats) {
        FileScanResult result = new FileScanResult("/sdcard/x.apk", 1, null);
        result.riskGrade = grade;
        for (LocalScanEngineConstant.RiskGrade rating : threats) {
            FileScanResultThreatInfo info = new FileScanResultThreatInfo();
            info.name = rating.name();
            info.rating = rating;
            // Copied into an ArrayList because Arrays.asList alone gives a fixed-size list.
            info.risks = new ArrayList(Arrays.asList(LocalScanEngineConstant.Risk.PRIVACY, LocalScanEngineConstant.Risk.PAYMENT));
            result.threatInfos.add(info);
        }
        return result;
    }

    /**
     * Uses the same grade for the overall result and its single threat.
     */
    private static Risk risk(LocalScanEngineConstant.RiskGrade grade) {
        return new Risk(RuntimeEnvironment.getApplication(), result(grade, grade), true, null);
    }

    @Test
    public void gradesBecomeRiskLevelsAndOnlyMaliciousAndHighRiskAreRisky() {
        Risk malicious = risk(LocalScanEngineConstant.RiskGrade.MALICIOUS);
        // Levels expected per grade: MALICIOUS 8, HIGH_RISK 4, LOW_RISK 1, UNKNOWN -1.
        assertEquals(8, malicious.level);
        assertTrue(malicious.isRisky());
        assertEquals(1, malicious.maliceType); // payment ranks before privacy
        Risk high = risk(LocalScanEngineConstant.RiskGrade.HIGH_RISK);
        assertEquals(4, high.level);
        assertTrue(high.isRisky() && high.isHighRisk());
        assertEquals(1, risk(LocalScanEngineConstant.RiskGrade.LOW_RISK).level);
        assertFalse(risk(LocalScanEngineConstant.RiskGrade.SAFE).isRisky());
        assertEquals(-1, risk(LocalScanEngineConstant.RiskGrade.UNKNOWN).level);
        // Naming a vulnerability is expected to change riskType to 3.
        malicious.setVulnName("MasterKey");
        assertEquals(3, malicious.riskType);
    }

    @Test
    public void scanFilterBitsKeepOnlyTheSelectedGrades() {
        FileScanResultThreatInfo.init();
        FileScanResult both = result(LocalScanEngineConstant.RiskGrade.MALICIOUS,
                LocalScanEngineConstant.RiskGrade.MALICIOUS, LocalScanEngineConstant.RiskGrade.HIGH_RISK);
        // With filter 1, the HIGH_RISK threat is dropped and the MALICIOUS one is kept, leaving
        // the grade MALICIOUS.
        Task.doFilterScanProcess(both, 1);
        assertEquals(1, both.threatInfos.size());
        assertEquals(LocalScanEngineConstant.RiskGrade.MALICIOUS, both.riskGrade);

        FileScanResult highOnly = result(LocalScanEngineConstant.RiskGrade.HIGH_RISK, LocalScanEngineConstant.RiskGrade.HIGH_RISK);
        Task.doFilterScanProcess(highOnly, 1);
        // When filtering removes a result's only threat, its grade falls to SAFE.
        assertEquals(LocalScanEngineConstant.RiskGrade.SAFE, highOnly.riskGrade);
    }

    @Test
    public void riskListFiltersSelectIgnoredOrPendingFilesAndApps() {
        Risk ignoredFile = risk(LocalScanEngineConstant.RiskGrade.MALICIOUS);
        ignoredFile.setIgnored(true);
        Risk pendingApp = risk(LocalScanEngineConstant.RiskGrade.HIGH_RISK);
        pendingApp.isApp = true;
        List risks = Arrays.asList(ignoredFile, pendingApp);
        // The two risks differ in ignored state and isApp. With first argument 3, filters 4 and 8
        // each count one of them, and filters 1 and 2 pick the app and the ignored file.
        assertEquals(1, RiskUtils.countRisks(risks, 3, 4));
        assertEquals(1, RiskUtils.countRisks(risks, 3, 8));
        assertEquals(pendingApp, RiskUtils.filterRisks(risks, 3, 1).get(0));
        assertEquals(ignoredFile, RiskUtils.filterRisks(risks, 3, 2).get(0));
        // First argument 1 with filter 0 counts neither risk.
        assertEquals(0, RiskUtils.countRisks(risks, 1, 0));
    }
}
