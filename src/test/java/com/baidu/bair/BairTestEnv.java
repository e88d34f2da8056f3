/*
 * Starts BairStubServer and the process-wide SvcFramework for tests, and points the service_url
 * preference at the server. It sets that preference both in the test application and in the
 * framework's own context. init calls startServer, runs Init only while the framework has no
 * runtime, then writes the preference again, because the framework keeps the context of its first
 * start.
 */
package com.baidu.bair;

import android.content.Context;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.server.BairStubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The calls DuSecurityApplication.onCreate makes for the service framework (Init comes before its
 * signature check), against the stand-in server. The framework is process-wide, so it is
 * initialised once and shared by the bair tests.
 */
public final class BairTestEnv {
    public static final String SOFT_ID = "301";
    public static BairStubServer server;

    public static synchronized BairStubServer init() throws Exception {
        // The server starts first, so the URL is already written before Init runs.
        startServer();
        Context app = RuntimeEnvironment.getApplication();
        if (SvcFramework.getInstance().getRuntime() == null) {
            AppSoftInfo softInfo = new AppSoftInfo(SOFT_ID, "1.0.0.1", "", "test-device");
            AppRuntime appRuntime = new AppRuntime(app.getApplicationContext());
            appRuntime.setLogEnable(true);
            appRuntime.setLogLevel(2);
            SvcFramework.getInstance().Init(softInfo, appRuntime);
        }
        // Written again after Init because on a first run startServer saw no runtime and skipped
        // the framework's context.
        setServiceUrl(SvcFramework.getInstance().getApplicationContext(), server.serviceUrl());
        return server;
    }

    /**
     * The stand-in server, named by the app's service_url preference (and by the framework's, which
     * keeps the context of the first start in this JVM).
     */
    public static synchronized BairStubServer startServer() throws Exception {
        if (server == null) {
            server = new BairStubServer();
            server.start();
        }
        setServiceUrl(RuntimeEnvironment.getApplication(), server.serviceUrl());
        if (SvcFramework.getInstance().getRuntime() != null) {
            setServiceUrl(SvcFramework.getInstance().getApplicationContext(), server.serviceUrl());
        }
        return server;
    }

    public static void setServiceUrl(Context context, String url) {
        // commit writes synchronously, so the value is stored before this method returns.
        context.getSharedPreferences(AppRuntime.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppRuntime.KEY_SERVICE_URL, url).commit();
    }

    /** Waits up to timeoutMs for the condition; true when it held. */
    public static boolean waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
        // Polls every 100 ms. The extra check after the deadline catches a condition that turned
        // true during the last sleep, and a timeout of 0 still checks once.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(100);
        }
        return Boolean.TRUE.equals(condition.call());
    }
}
