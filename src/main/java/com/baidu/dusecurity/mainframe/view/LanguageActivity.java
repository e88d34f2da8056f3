/*
 * Language picker. onCreate maps each on-screen language label, taken from string resources, to a
 * Locale; it stores the system default if no locale is saved yet, then highlights the current
 * language and moves its row to the top. A tapped row is resolved through that map. A changed
 * locale is saved, applied to the resources and followed by a delayed handler message that
 * rebuilds the settings screen, and a language-changed ordered broadcast is sent on every tap.
 */
package com.baidu.dusecurity.mainframe.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.brain.support.TokenHolder;
import com.baidu.dusecurity.base.SingleInstanceActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.xsecurity.common.util.ActivityStack;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LanguageActivity extends SingleInstanceActivity {

    public static final String TAG2 = LanguageActivity.class.getSimpleName();
    /**
     * The keys are the localized display labels, so lookups depend on the row text matching these
     * strings exactly. Labels that are equal would overwrite each other.
     */
    private Map/* <String:Locale> */languageLocales;
    private LanguageHandler languageHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languages);
        languageLocales = new HashMap();
        languageLocales.put(getText(R.string.language_settings_en).toString(),
                Locale.ENGLISH);
        languageLocales.put(getText(R.string.language_settings_es).toString(),
                new Locale("es", "ES"));
        languageLocales.put(getText(R.string.language_settings_fr).toString(),
                Locale.FRANCE);
        languageLocales.put(getText(R.string.language_settings_ptb)
                .toString(), new Locale("pt", "BR"));
        languageLocales.put(getText(R.string.language_settings_ptp)
                .toString(), new Locale("pt", "PT"));
        languageLocales.put(getText(R.string.language_settings_ru).toString(),
                new Locale("ru", "RU"));
        languageLocales.put(getText(R.string.language_settings_ch).toString(),
                Locale.SIMPLIFIED_CHINESE);
        languageLocales.put(getText(R.string.language_settings_id).toString(),
                new Locale("in", "ID"));
        languageLocales.put(getText(R.string.language_settings_de_DE)
                .toString(), new Locale("de", "DE"));
        languageLocales.put(getText(R.string.language_settings_it_IT)
                .toString(), new Locale("it", "IT"));
        languageLocales.put(getText(R.string.language_settings_tr).toString(),
                new Locale("tr", "TR"));
        languageLocales.put(getText(R.string.language_settings_vi).toString(),
                new Locale("vi", "VN"));
        languageLocales.put(getText(R.string.language_settings_th_TH)
                .toString(), new Locale("th", "TH"));
        languageLocales.put(getText(R.string.language_settings_ar_EG)
                .toString(), new Locale("ar", "EG"));
        languageLocales.put(getText(R.string.language_settings_ja_JP)
                .toString(), new Locale("ja", "JP"));
        languageLocales.put(getText(R.string.language_settings_ko_KR)
                .toString(), new Locale("ko", "KR"));
        languageLocales.put(getText(R.string.language_settings_zh_TW).toString(), Locale.TRADITIONAL_CHINESE);
        
        
        // Ensures that a saved locale exists before it is read back to select a row.
        Locale localLanguage = AppSettings.getLocale(this);
        if(localLanguage == null) {
        	AppSettings.saveLanguage(this, Locale.getDefault());
        }
        // This has to follow the map setup, because the selection is found by searching the map's
        // values.
        selectCurrentLanguage(AppSettings.getLocale(this));
        
        AppSettings.isAutoUpdate(this);

        View backbutton = findViewById(R.id.language_back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Created last. changeLanguage sends to it, so a row tap is expected only after onCreate
        // has finished.
        languageHandler = new LanguageHandler(this);
    }

    /**
     * Static, and it holds the activity only weakly, so the delayed message does not keep the
     * activity alive; a message that arrives after collection is ignored.
     */
    private static final class LanguageHandler extends Handler {
        private final WeakReference activityRef;

        public LanguageHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // close the other screens and reopen settings in the new language
                    ActivityStack.getInstance();
                    // Every tracked activity except this class is finished, then SettingActivity
                    // is opened with CLEAR_TOP and launch type 256 so that it is built with the
                    // new configuration.
                    ActivityStack.finishActivitiesExcept(activity.getClass());
                    Intent i = new Intent();
                    i.setClass(activity, SettingActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("main_launch_type", 256);
                    activity.startActivity(i);
                    // Zero transition animations make the rebuild look like an in-place refresh.
                    activity.overridePendingTransition(0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public void onItemClick(View v){
        // Only one row stays selected: every child is cleared before the tapped view is marked.
        ViewGroup languages = (ViewGroup)findViewById(R.id.language_con);
        int count = languages.getChildCount();
        for(int i=0;i<count;i++){
            languages.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);
        ViewGroup language = (ViewGroup)v;
        // Each row must be a ViewGroup whose first child is the label TextView; that text is the
        // lookup key.
        TextView languageTextView = (TextView)language.getChildAt(0);
        String languageString = languageTextView.getText().toString();

        // change selected language
        changeLanguage(languageString);
    }

    private void changeLanguage(String language) {
        Locale newLocale = (Locale) languageLocales.get(language);
        // apply only when the language changes; the broadcast is sent either way
        if (!AppSettings.getLocale(this).equals(newLocale)) {
            Configuration config = getResources().getConfiguration();
            // saveLanguage's return value becomes the configuration locale, and the same locale's
            // language code goes to TokenHolder.
            config.locale = AppSettings.saveLanguage(this, newLocale);
            TokenHolder.LanguageConfig.setLanguage(newLocale.getLanguage());
            new StringBuilder("changeLanguage = ").append(newLocale.getLanguage());
            DebugLog.trace();
            getResources().updateConfiguration(config, null);
            // The picker closes first, and 200 ms later message 0 finishes the other screens and
            // reopens settings in the new locale.
            onBackPressed();
            languageHandler.sendEmptyMessageDelayed(0, 200);
        }

        // sendBroadcast
        Intent intentSend = new Intent("com.baidu.dusecurity.settings.LANGUAGE_CHANGED");
        // The broadcast needs the internal permission, and it carries the chosen Locale even when
        // nothing changed.
        intentSend.putExtra("Locale", newLocale);
        sendOrderedBroadcast(intentSend, "com.baidu.dusecurity.hydrogen.permission.INTERNAL_COMMON");

    }

    private void selectCurrentLanguage(Locale currentLocale) {
        // It stays at its initial value if no map entry equals the saved locale.
        String sCurrentLanguage = "";
        Set setLanguage = languageLocales.entrySet();
        Iterator iterator = setLanguage.iterator();
        while (iterator.hasNext()) {
            Map.Entry mapentry = (Map.Entry) iterator.next();
            Locale valueLocale = (Locale) mapentry.getValue();
            // The first entry whose Locale equals the current one supplies the label. A HashMap
            // has no fixed order, so equal locales under different labels could match either.
            if (valueLocale.equals(currentLocale)) {
                sCurrentLanguage = (String) mapentry.getKey();
                break;
            }
        }
        ViewGroup languages = (ViewGroup) findViewById(R.id.language_con);
        int count = languages.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup radioButton = (ViewGroup) languages.getChildAt(i);
            TextView languageTextView = (TextView) radioButton.getChildAt(0);
            String languageString = languageTextView.getText().toString();
            if (languageString.equals(sCurrentLanguage)) {
                radioButton.setSelected(true);
                // The selected row is removed and reinserted at index 0, so the current language
                // is listed first.
                languages.removeView(radioButton);
                languages.addView(radioButton, 0);
                break;
            }
        }
    }

}
