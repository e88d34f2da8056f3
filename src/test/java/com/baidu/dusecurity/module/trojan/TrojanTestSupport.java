package com.baidu.dusecurity.module.trojan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.baidu.dusecurity.module.trojan.manager.TrojanScanManager;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * What DuSecurityApplication.onCreate does after its signature check that the scan screens need:
 * the app context, the engine connection and, once connected, the live risk listener.
 */
final class TrojanTestSupport {
    static void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, AntivirusService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AntivirusService.class), binder);
        final boolean[] connected = new boolean[1];
        AntivirusManager.getInstance(app).connect(new AntivirusManager.ConnectCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        });
        until(new Callable<Boolean>() {
            public Boolean call() {
                return connected[0];
            }
        }, 10);
        TrojanScanManager.getInstance();
        TrojanScanManager.registerRiskListener();
    }

    /** Runs the main looper (animations, engine callbacks, the progress ticker) until the condition holds. */
    static boolean until(Callable<Boolean> condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
