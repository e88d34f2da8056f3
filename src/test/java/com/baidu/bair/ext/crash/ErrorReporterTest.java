/*
 * Checks that ErrorReporter, set up the way the application does it, writes an uncaught exception
 * and its custom data to a single crash file. It also checks that the same exception is handed to
 * the handler installed before ErrorReporter.
 */
package com.baidu.bair.ext.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    @Test
    public void uncaughtExceptionIsWrittenWithCustomDataAndHandedOn() throws Exception {
        // a new process: no earlier start has set the crash handler up
        ReflectionHelpers.setField(ErrorReporter.getInstance(), "context", null);
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // The original default handler is saved and restored in finally, so later tests run with
        // it rather than with the recording one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.set(e);
            }
        });
        try {
            // what DuSecurityApplication.onCreate does
            Application app = RuntimeEnvironment.getApplication();
            ErrorReporter.getInstance().init(app);
            ErrorReporter.getInstance().addCustomData("ver-DuSecurity", "2.0.1");
            ErrorReporter.getInstance().enableDebug(false);

            IllegalStateException crash = new IllegalStateException("scan engine died");
            // The exception goes straight to the current default handler, which after init must be
            // ErrorReporter's own, instead of through a crashing thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handedOn.get());
            File[] files = ErrorReporter.getInstance().getCrashDir().listFiles();
            // Exactly one file is expected, so the crash directory has to be empty before the
            // call.
            assertTrue(files != null && files.length == 1);
            String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
            assertTrue(text.contains("ver-DuSecurity=2.0.1"));
            assertTrue(text.contains("scan engine died"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
