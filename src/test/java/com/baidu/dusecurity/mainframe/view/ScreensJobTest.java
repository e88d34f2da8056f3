/*
 * Works through three screens with the real layouts. Clicking the real-time protection row in
 * settings stores the switch and updates the detail text. Picking Spanish in the language list
 * stores that locale and reopens settings in Spanish. The about screen shows the version text.
 * Each test starts the app first so stored settings begin from the app's own state.
 */
package com.baidu.dusecurity.mainframe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.dusecurity.AppStart;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobTest {

    @Test
    public void settingsSwitchIsStored() throws Exception {
        Application app = AppStart.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox realTime = (CheckBox) settings.findViewById(R.id.switch_real_time_protection);
        // Real-time protection starts switched on, so one click must turn it off.
        assertTrue(realTime.isChecked());
        // The click goes to the row, not the CheckBox, so the row's handler must toggle the switch
        // and store the result.
        settings.findViewById(R.id.setting_real_time_protection).performClick();
        assertFalse(AppSettings.isRealTimeProtection(app));
        assertEquals(app.getString(R.string.settings_real_time_protection_app_detail_off),
                ((TextView) settings.findViewById(R.id.real_time_protection_detail)).getText().toString());
    }

    @Test
    public void languageChangeIsSeenInTheTexts() throws Exception {
        Application app = AppStart.start();
        // Starts from English so that choosing Spanish is an actual change of language.
        AppSettings.saveLanguage(app, Locale.ENGLISH);
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) languages.findViewById(R.id.language_con);
        View spanish = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A row is matched by the text of its first child, so each row must be a ViewGroup
            // whose first child is a TextView.
            if ("Español".contentEquals(((TextView) ((ViewGroup) row).getChildAt(0)).getText())) {
                spanish = row;
            }
        }
        // If no row reads "Español", spanish is still null and this throws.
        spanish.performClick();
        // Picking the row stores the locale with both language and country, es_ES.
        assertEquals(new Locale("es", "ES"), AppSettings.getLocale(app));

        // Moves the looper clock 1 s ahead so the delayed reopening of settings runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent reopened = shadowOf(languages).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), reopened.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, reopened).setup().get();
        // A new SettingActivity built from the reopened intent takes its title from the stored
        // locale.
        assertEquals("Ajustes", ((TextView) settings.findViewById(R.id.setting_back)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppStart.start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text must read exactly "V1.0".
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
