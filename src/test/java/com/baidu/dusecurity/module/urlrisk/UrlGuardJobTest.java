/*
 * Checks the URL guard end to end against a local UrlCheckServer. The whitelist and reputation
 * hosts point at that server, and the browser provider is the test one. visitAndWait records a
 * history visit, then polls for a dialog. Three cases follow: a whitelisted page, a page with a
 * verdict while protection is on, and a page with a verdict after protection is turned off.
 */
package com.baidu.dusecurity.module.urlrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import urlcheck.UrlCheckServer;

/** With URL protection on, a malicious page in the browser history brings up the warning. */
@RunWith(RobolectricTestRunner.class)
public class UrlGuardJobTest {

    /**
     * The wait polls up to 200 rounds of 25 ms, about 5 s. It stops early when a dialog exists, or
     * after round 40 (about 1 s) once the server has had a new query. So a checked page that
     * brings no dialog returns null after roughly a second instead of five.
     */
    private static Dialog visitAndWait(Application app, UrlCheckServer server, String url) throws Exception {
        // The query count is taken before the visit, so only queries caused by this visit end the
        // wait early.
        int queries = server.queried.size();
        BrowserHistoryProvider.visit(app, url);
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            if (server.queried.size() > queries && i > 40) {
                break;
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void maliciousPageWarnsWhitelistedAndSwitchedOffDoNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BrowserHistoryProvider.class, "browser");
        UrlCheckServer server = new UrlCheckServer();
        server.whitelist.add("good.test");
        server.verdicts.put("http://www.fraud.test/pay", 3);
        server.verdicts.put("http://www.evil.test/win", 4);
        // The hosts are written with commit, which writes synchronously, so they are stored before
        // AppStart.start runs.
        app.getSharedPreferences("urlcheck", 0).edit().putString("whitelist_host", server.base())
                .putString("reputation_host", server.base()).commit();

        AppStart.start();
        // the settings switch enables the guard
        AppSettings.setUrlProtectionCheck(app, true);
        // This gives the guard 300 ms of real time after the switch, before the first visit.
        Thread.sleep(300);

        // good.test is on the server's whitelist, so this visit must bring no dialog.
        assertNull(visitAndWait(app, server, "http://www.good.test/page"));

        Dialog warning = visitAndWait(app, server, "http://www.fraud.test/pay");
        assertTrue(warning.isShowing());
        // The dialog for the fraud.test verdict must carry the url_qizha_title text.
        assertEquals(app.getString(R.string.url_qizha_title),
                ((TextView) warning.findViewById(R.id.url_risk_dialog_title)).getText().toString());
        warning.findViewById(R.id.url_risk_dialog_continue).performClick();
        // After the reset, getLatestDialog returns null until a new dialog appears. Without it,
        // the last visit would see the old warning.
        ShadowDialog.reset();

        AppSettings.setUrlProtectionCheck(app, false);
        // evil.test has a verdict on the server, yet with the switch off no dialog may appear.
        assertNull(visitAndWait(app, server, "http://www.evil.test/win"));
        server.close();
    }
}
