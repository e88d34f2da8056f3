package com.baidu.dusecurity.module.trojan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Path;
import android.graphics.Region;
import android.os.Looper;
import android.os.Message;

import com.baidu.dusecurity.module.trojan.controller.TrojanScanController;
import com.baidu.dusecurity.module.trojan.manager.TrojanRiskManager;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanCallback;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.dusecurity.module.trojan.uiutils.seawaveview.WavePathCache;
import com.baidu.xsecurity.core.antivirus.Risk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules the scan and finish pages rest on: risk counting, tick delivery, cancel, engine-side removal. */
@RunWith(RobolectricTestRunner.class)
public class TrojanRulesTest {
    private final List<String> events = new ArrayList<String>();
    private final TrojanScanListener listener = new TrojanScanListener() {
        public void resetScanCounters() { events.add("start"); }
        public void onScanProgress(int progress) { events.add(progress + "%"); }
        public void onScanningItem(String pkg) { events.add("item " + pkg); }
        public void onRiskFound(Risk risk) { events.add("risk " + risk.packageName); }
        public void onScanFinish() { events.add("finish"); }
        public void onScanError(int code) { events.add("error " + code); }
    };
    private TrojanScanManager manager;

    @Before
    public void setUp() {
        TrojanRiskManager risks = TrojanRiskManager.getInstance();
        risks.riskList.clear();
        risks.deepRiskList.clear();
        risks.appVirusCount = risks.appVulnCount = risks.deepVirusCount = risks.deepVulnCount = 0;
        manager = TrojanScanManager.getInstance();
        manager.resetScanState();
        TrojanScanManager.scanActive = false;
        TrojanScanController.addListener(listener);
    }

    private static Risk risk(String pkg, boolean app, int riskType) {
        Risk risk = new Risk();
        risk.packageName = pkg;
        risk.filePath = "/sdcard/" + pkg + ".apk";
        risk.isApp = app;
        risk.riskType = riskType;
        return risk;
    }

    private void tick() {
        Message msg = Message.obtain();
        msg.what = 9;
        manager.onMessage(msg);
    }

    @Test
    public void risksAreCountedByTypeAndCleanResultsAreNotKept() {
        TrojanRiskManager risks = TrojanRiskManager.getInstance();
        risks.addRisk(risk("virus", true, 2));
        risks.addRisk(risk("both", true, 3));
        risks.addRisk(risk("file", false, 1));
        risks.addRisk(risk("clean", true, 0));

        assertEquals(2, risks.getAppRiskCount());
        assertEquals(2, risks.appVirusCount);
        assertEquals(1, risks.appVulnCount);
        assertEquals(1, risks.deepRiskList.size());
        assertEquals(1, risks.deepVulnCount);
    }

    @Test
    public void eachTickHandsOutOneQueuedRiskAndTheScanEndsOnceTheEngineIsDone() {
        TrojanScanCallback callback = new TrojanScanCallback(manager);
        callback.onFileScanned(1, 2);
        callback.onRiskFound(risk("a", true, 2));
        callback.onRiskFound(risk("b", true, 0));
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        assertEquals("[start, risk a, 50%]", events.toString());

        callback.onProgress(1);
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        assertEquals("[start, risk a, 50%, risk b, 100%, finish]", events.toString());
    }

    @Test
    public void aCancelledScanDeliversNoMoreRisksAndFinishesWhenTheEngineStops() {
        TrojanTestSupport.startApp();
        TrojanScanCallback callback = new TrojanScanCallback(manager);
        callback.onFileScanned(1, 2);
        callback.onRiskFound(risk("a", true, 2));
        shadowOf(Looper.getMainLooper()).idle();
        manager.progressTicker.running = true;
        TrojanScanController.cancelScan();
        tick();
        assertEquals("[start]", events.toString());

        callback.onProgress(1);
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        assertEquals("[start, finish]", events.toString());
    }

    @Test
    public void anAppRemovedOutsideTheScanLeavesTheListAndReachesTheFinishPage() {
        TrojanRiskManager risks = TrojanRiskManager.getInstance();
        risks.addRisk(risk("gone", true, 2));
        final List<Risk> removed = new ArrayList<Risk>();
        RiskResultListener finishPage = new RiskResultListener() {
            public void handleRisk(Risk risk) { removed.add(risk); }
        };
        risks.addListener(finishPage);
        Risk change = risk("gone", true, 2);
        change.removed = true;
        TrojanScanManager.scanActive = true;
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = change;
        manager.onMessage(msg);

        assertEquals(0, risks.getAppRiskCount());
        assertEquals(0, risks.appVirusCount);
        assertSame(change, removed.get(0));
        risks.removeListener(finishPage);
    }

    @Test
    public void theReversedWaveFillsTheBottomCorners() {
        // the wave the home page draws right to left and its mirror, which ends on the right
        for (Path path : new Path[] {WavePathCache.createWavePath(0, 20, 100, 400, 300),
                WavePathCache.createReversedWavePath(0, 20, 100, 400, 300)}) {
            Region region = new Region();
            region.setPath(path, new Region(-400, -20, 800, 320));
            assertTrue(region.contains(5, 250));
            assertTrue(region.contains(395, 250));
        }
    }
}
