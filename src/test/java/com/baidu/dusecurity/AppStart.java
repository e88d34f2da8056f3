package com.baidu.dusecurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Looper;

import com.baidu.bair.BairTestEnv;
import com.baidu.ds.push.PushTestEnv;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.mobstat.d;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.channel.ChannelReader;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start behind DuSecurityApplication's signature check (the app under Robolectric is a
 * plain Application): the calls onCreate makes for the main process that the shell's jobs need,
 * in onCreate's order.
 */
public final class AppStart {
    private AppStart() {
    }

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the system's part: the manifest's push service answers binds (a language save re-inits push)
        PushTestEnv.serveGlobalPushService(app);
        // before the check: service framework (against the stand-in server), app context, first start
        BairTestEnv.init();
        AppContext.init(app);
        if (AppSettings.getFirstStartTime(app) == 0) {
            AppSettings.setFirstStartTime(app, System.currentTimeMillis());
        }
        // after the check: statistics, the 10-minute alarm, the receiver filters
        d.a(app, ChannelReader.getChannel(app));
        d.a();
        d.c(app);
        CommonAlarmService.scheduleAlarm(app);
        IntentFilter external = new IntentFilter();
        external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        external.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        BroadcastReceiverManager.getInstance(app).registerFilter(external);
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        media.addDataScheme("file");
        BroadcastReceiverManager.getInstance(app).registerFilter(media);
        IntentFilter install = new IntentFilter();
        install.addDataScheme("package");
        install.addAction(Intent.ACTION_PACKAGE_ADDED);
        install.addAction(Intent.ACTION_PACKAGE_REMOVED);
        install.addAction(Intent.ACTION_PACKAGE_REPLACED);
        BroadcastReceiverManager.getInstance(app).registerFilter(install);
        app.getSharedPreferences("local_config", Context.MODE_PRIVATE).edit().putBoolean("pre_update", true).apply();
        // the saved language
        Configuration config = app.getResources().getConfiguration();
        config.locale = AppSettings.getLocale(app);
        app.getResources().updateConfiguration(config, null);
        // main process: the antivirus service, bound the way the manifest declares it
        connectAntivirus(app);
        return app;
    }

    private static void connectAntivirus(Application app) throws InterruptedException {
        if (AntivirusManager.isConnected()) {
            return;
        }
        AntivirusService service = Robolectric.buildService(AntivirusService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, AntivirusService.class));
        // for this intent only: other binds (push) keep the service they were given
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AntivirusService.class),
                new ComponentName(app, AntivirusService.class), binder);
        final CountDownLatch connected = new CountDownLatch(1);
        AntivirusManager.getInstance(app).connect(new AntivirusManager.ConnectCallback() {
            @Override
            public void onConnected() {
                connected.countDown();
            }
        });
        long end = System.currentTimeMillis() + 10000L;
        while (System.currentTimeMillis() < end && !connected.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
