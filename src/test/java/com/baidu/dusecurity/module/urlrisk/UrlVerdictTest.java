package com.baidu.dusecurity.module.urlrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.baidu.xsecurity.core.data.AppDataCenter;
import com.baidu.xsecurity.core.protection.UrlProtection;
import com.baidu.xsecurity.core.urlcheck.HistoryMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import urlcheck.UrlCheckServer;

/** A URL added to the browser history gets its verdict from the whitelist or the reputation service. */
@RunWith(RobolectricTestRunner.class)
public class UrlVerdictTest {

    @Test
    public void verdictsComeFromTheReputationServiceUnlessWhitelisted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BrowserHistoryProvider.class, "browser");
        UrlCheckServer server = new UrlCheckServer();
        server.whitelist.add("good.test");
        server.verdicts.put("http://www.evil.test/win", 4);
        context.getSharedPreferences("urlcheck", 0).edit().putString("whitelist_host", server.base())
                .putString("reputation_host", server.base()).commit();

        final List<String> results = new ArrayList<String>();
        // DuSecurityApplication.onCreate sets cuid and the listener; the settings switch enables.
        AppDataCenter.getInstance(context).cuid = "test-cuid";
        AppDataCenter.getInstance(context).appModule = new HistoryMonitor.ResultListener() {
            @Override
            public void onResult(Uri uri, byte b) {
                results.add(uri + " " + b);
            }
        };
        UrlProtection.enable(context);
        Thread.sleep(300); // the whitelist loads in the background

        BrowserHistoryProvider.visit(context, "http://www.evil.test/win");
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[content://browser/history 4]", results.toString());
        assertEquals("[http://www.evil.test/win]", server.queried.toString());

        results.clear();
        BrowserHistoryProvider.visit(context, "http://www.good.test/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[content://browser/history 1]", results.toString());
        assertFalse(server.queried.contains("http://www.good.test/page"));
        server.close();
    }
}
