/*
 * Runs one file scan through IScanService, with both the service binder and the listener binder
 * wrapped in forwarding Binders, then checks the single risk that came back. Because asInterface
 * sees only the wrappers, the request, the callbacks and the Risk all pass through Parcels. The
 * test therefore covers the AIDL marshalling in both directions.
 */
package com.baidu.xsecurity.core.antivirus;

import com.baidu.dusecurity.module.ModuleTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.ScanListenerAdapter;
import com.baidu.xsecurity.core.antivirus.internal.service.ScanStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The service lives in :antivirus; here both binder ends are wrapped so that no local interface is
 * found and every call goes through the Proxy, transact/onTransact and Parcels.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossProcessBinderTest {
    /** A binder as another process sees it: no local interface, calls only through transact. */
    private static IBinder remote(final IBinder target) {
        // A bare Binder has no attached interface, so asInterface on it builds a Proxy; onTransact
        // passes the code, parcels and flags on unchanged.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void aScanRequestAndItsRiskCrossTheBinderThroughParcels() throws Exception {
        ModuleTestSupport.bindEngine();
        Context app = RuntimeEnvironment.getApplication();
        // Clears the active network before the scan; the expected tag is the one for the
        // LOCAL_SAMPLE content.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File sample = EngineTestSupport.file(new File(Environment.getExternalStorageDirectory(), "Download"), "library.apk", EngineTestSupport.LOCAL_SAMPLE);
        final List<Risk> found = new ArrayList<Risk>();
        final CountDownLatch done = new CountDownLatch(1);
        ScanListenerAdapter listener = new ScanListenerAdapter() {
            public void onRiskFound(int id, Risk risk) { found.add(risk); }
            public void onScanFinished(int id) { done.countDown(); }
        };

        // Id 1 is the scan sub-service; the next assertion proves that a Proxy was built rather
        // than the local ScanStub.
        IScanService scan = IScanService.Stub.asInterface(remote(AntivirusManager.fetchBinder(app, 1)));
        assertFalse(scan instanceof ScanStub);
        // The listener is wrapped too and rebuilt as a Proxy, so each callback reaches the adapter
        // through transact.
        int id = scan.scanFiles(Collections.singletonList(sample.getPath()), AVScanListener.Stub.asInterface(remote(listener)), 8);

        assertTrue(id >= 0);
        // The risk list is read only after onScanFinished opens the latch, so the test relies on
        // every risk being reported before that callback.
        assertTrue(ModuleTestSupport.await(done, 30));
        assertEquals(1, found.size());
        assertEquals(sample.getPath(), found.get(0).filePath);
        assertEquals("Android.Test.LocalSample", found.get(0).virusTags[0]);
        assertTrue(found.get(0).isRisky());
    }
}
