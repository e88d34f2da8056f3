/*
 * Helpers for the trojan scan tests. They start the app, run the main looper until a condition
 * holds, and write sample files whose bytes are LOCAL_SAMPLE. startServer sets the instance fields
 * of the scan, risk and home-util classes to null, then starts a scan server on a free port.
 * realTimeTicker swaps the task of the scan manager's progress ticker, so it only affects a ticker
 * that runs after the swap.
 */
package com.baidu.dusecurity.module.trojan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.module.ModuleTestSupport;
import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import com.baidu.security.scanserver.ScanServerStub;

/** The app's start (AppStart) and the scan server, files and waits the scan screens' tests use. */
final class TrojanTestSupport {
    /**
     * Written as UTF-8 by virusFile, so a test file's content is exactly this line, newline
     * included.
     */
    static final String LOCAL_SAMPLE = "DuSecurity local library test sample\n";

    static void startApp() {
        // AppStart.start declares a checked exception, so callers get it wrapped as an unchecked
        // one.
        try {
            AppStart.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (animations, engine callbacks, the progress ticker) until the condition holds. */
    static boolean until(Callable<Boolean> condition, int seconds) {
        // The limit is wall-clock time. With seconds = 5, end is 5000 ms of real time from now,
        // however far the fake clock moves.
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end) {
                // Each round moves the looper's fake clock by 50 ms and runs the tasks due in that
                // span, then tests the condition once.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (condition.call()) {
                    return true;
                }
                // This real pause lets background threads make progress between rounds.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt of the sleep, ends the wait as an
            // unchecked exception rather than a false result.
            throw new RuntimeException(e);
        }
        return false;
    }

    /**
     * Under Robolectric SystemClock.sleep only moves the fake clock, so the scan's 150 ms progress
     * ticker would post without pause; the test gives it the same loop with a real pause.
     */
    static void realTimeTicker() {
        // Replacing task changes what the ticker runs, but not running. The loop below keeps going
        // while the manager keeps that flag set.
        final TrojanScanManager manager = TrojanScanManager.getInstance();
        final TrojanScanManager.ProgressTicker ticker = manager.progressTicker;
        final android.os.Handler main = new android.os.Handler(Looper.getMainLooper());
        ticker.task = new Runnable() {
            public void run() {
                while (ticker.running) {
                    // The message is handled on the main thread, so a tick reaches onMessage only
                    // when the test idles the main looper, for example inside until.
                    main.post(new Runnable() {
                        public void run() {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = 9;
                            manager.onMessage(msg);
                        }
                    });
                    try {
                        // This is a real 150 ms pause between posts, so ticks are paced by
                        // wall-clock time while running stays true.
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop at once, even while running is still true.
                        return;
                    }
                }
            }
        };
    }

    /** The stand-in scan server on a free port; the domains the app read from av_network.cfg point at it. */
    static ScanServerStub startServer() throws Exception {
        // Each class's static instance field is set to null through ModuleTestSupport.setStatic
        // before the server starts.
        for (String name : new String[]{"manager.TrojanScanManager", "manager.TrojanRiskManager", "view.TrojanHomeUtil"}) {
            ModuleTestSupport.setStatic("com.baidu.dusecurity.module.trojan." + name + "#instance", null);
        }
        return ModuleTestSupport.startServerOnFreePort();
    }

    /** A file the stand-in engine's local library reports as a virus. */
    static File virusFile(File dir, String name) throws Exception {
        // The result of mkdirs is ignored, so an existing directory is fine.
        dir.mkdirs();
        File out = new File(dir, name);
        FileOutputStream os = new FileOutputStream(out);
        // The sample's UTF-8 bytes are written, so the file matches LOCAL_SAMPLE byte for byte.
        os.write(LOCAL_SAMPLE.getBytes("UTF-8"));
        os.close();
        return out;
    }
}
