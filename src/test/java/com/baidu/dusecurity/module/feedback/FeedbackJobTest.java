/*
 * Walks the feedback form in one scenario. With an email but no comment, and then with an
 * over-long comment, submit stays disabled; a short comment enables it. The activity is then
 * destroyed and rebuilt, and the comment must come back from the draft. Finally submit must
 * deliver, within 20 seconds, a report to the report server whose body holds both the comment and
 * the email.
 */
package com.baidu.dusecurity.module.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.bair.BairTestEnv;
import com.baidu.bair.server.BairStubServer;
import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.feedback.view.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** The feedback form's length rules, its draft, and a submit that reaches the report server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void refusesEmptyAndTooLongKeepsTheDraftAndSends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Settings", 0).edit().putInt("language", 0).commit(); // language chosen on an earlier run
        AppStart.start();
        // Read only after AppStart.start(). It is final so that the anonymous Callable below can
        // capture it.
        final BairStubServer server = BairTestEnv.server;

        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity form = controller.get();
        EditText email = (EditText) form.findViewById(R.id.feedback_email);
        EditText comment = (EditText) form.findViewById(R.id.feedback_comment);
        email.setText("user@example.org");
        // Only the email is filled in, so an empty comment must keep submit disabled.
        assertFalse(form.findViewById(R.id.feedback_submit).isEnabled());
        // new char[3001] holds only '\0' characters, so replacing them yields a 3001-character
        // comment, which the form must refuse.
        comment.setText(new String(new char[3001]).replace('\0', 'x'));
        assertFalse(form.findViewById(R.id.feedback_submit).isEnabled());
        comment.setText("The scan found nothing");
        assertTrue(form.findViewById(R.id.feedback_submit).isEnabled());

        // leaving keeps the draft; reopening brings it back
        controller.pause().stop().destroy();
        form = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals("The scan found nothing", ((EditText) form.findViewById(R.id.feedback_comment)).getText().toString());

        form.findViewById(R.id.feedback_submit).performClick();
        // waitFor polls the Callable until it returns true or 20000 ms pass; a timeout makes
        // assertTrue fail.
        assertTrue(BairTestEnv.waitFor(20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main looper is idled on each poll so that the submit's main-thread callbacks
                // can run.
                shadowOf(Looper.getMainLooper()).idle();
                for (BairStubServer.Report report : server.reports()) {
                    // Both values must appear in the same report, not spread across two.
                    if (report.body.contains("The scan found nothing") && report.body.contains("user@example.org")) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
