/*
 * Sends one download through the framework's up/download service against the test server and
 * compares the file on disk byte for byte. A 20000-byte payload is served and a control object is
 * configured. A callback records the progress count and the final outcome in atomics, since
 * callbacks can run off the test thread. The test waits until any terminal callback fires, then
 * asserts on the outcome, the progress count and the file contents.
 */
package com.baidu.bair.ext.svc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.UpDownloadControl;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.bair.server.BairStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Test
    public void downloadLandsTheFileAndReportsProgressAndSuccess() throws Exception {
        BairStubServer server = BairTestEnv.init();
        final byte[] content = new byte[20000];
        // Each byte is its index cast to byte, so the pattern repeats every 256 bytes (index 300
        // gives 44); a misordered or truncated file fails the array comparison at the end.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        server.putFile("menu_icon.png", content);
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "menu_icon.png");

        // the call MenuExtension and CacheLoadRunnable make
        UpDownloadControl control = new UpDownloadControl();
        // These control values are passed as they stand; the file comparison below depends only on
        // the download completing.
        control.setOverwrite(true);
        control.setNetType(4094);
        control.setTryCount(1);
        control.setTaskType(1);
        final AtomicInteger progress = new AtomicInteger();
        // Stays null until onSuccess, onFailure or onCancel sets it, which makes it the completion
        // signal for the wait below.
        final AtomicReference<String> done = new AtomicReference<String>();
        IUpDownloadCallBack callback = new IUpDownloadCallBack() {
            @Override
            public void onStart(UpDownloadTaskInfo taskinfo) {
            }

            @Override
            public void onProgress(UpDownloadTaskInfo taskinfo) {
                progress.incrementAndGet();
            }

            @Override
            public void onSuccess(UpDownloadTaskInfo taskinfo) {
                // The path is appended so that a failing assertion message shows where the file
                // was written.
                done.set("success " + taskinfo.getPath());
            }

            @Override
            public void onFailure(UpDownloadTaskInfo taskinfo) {
                done.set("failure");
            }

            @Override
            public void onCancel(UpDownloadTaskInfo taskinfo) {
                done.set("cancel");
            }
        };
        SvcFramework.getInstance().getUpDownloadService()
                .upDownLoad(server.baseUrl() + "/files/menu_icon.png", target.getAbsolutePath(), control, callback);

        // Waits on done, not on progress: only the terminal callbacks set it, and failure or
        // cancel also ends the wait, so the next assertion reports them instead of timing out.
        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get() != null;
            }
        }));
        // Passing done.get() as the message prints "failure" or "cancel" when the download did not
        // succeed.
        assertTrue(done.get(), done.get().startsWith("success"));
        // At least one onProgress call must have happened before completion.
        assertTrue(progress.get() > 0);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }
}
