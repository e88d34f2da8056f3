/*
 * Binds the antivirus engine once and checks the client side of that binding: AntivirusManager
 * reports itself connected, fetchBinder maps ids 0 to 3 to four distinct binder types, and it
 * gives null beyond them.
 */
package com.baidu.xsecurity.core.antivirus;

import com.baidu.dusecurity.module.ModuleTestSupport;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.CacheStub;
import com.baidu.xsecurity.core.antivirus.internal.service.EngineStub;
import com.baidu.xsecurity.core.antivirus.internal.service.ListenerStub;
import com.baidu.xsecurity.core.antivirus.internal.service.ScanStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AntivirusManager.connect binds AntivirusService, whose binder hands out the sub-services by id. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusConnectTest {
    @Test
    public void connectBindsTheServiceAndItsSubServicesAnswerById() throws Exception {
        ModuleTestSupport.bindEngine();
        assertTrue(AntivirusManager.isConnected());
        // The id-to-type pairs are fixed here, so reordering the sub-services means changing these
        // assertions.
        assertTrue(AntivirusManager.fetchBinder(RuntimeEnvironment.getApplication(), 0) instanceof ListenerStub);
        assertTrue(AntivirusManager.fetchBinder(RuntimeEnvironment.getApplication(), 1) instanceof ScanStub);
        assertTrue(AntivirusManager.fetchBinder(RuntimeEnvironment.getApplication(), 2) instanceof EngineStub);
        assertTrue(AntivirusManager.fetchBinder(RuntimeEnvironment.getApplication(), 3) instanceof CacheStub);
        // Id 4, one past the last sub-service, is expected to give null rather than throw.
        assertNull(AntivirusManager.fetchBinder(RuntimeEnvironment.getApplication(), 4));
    }
}
