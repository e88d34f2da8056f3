/*
 * Applies the Locale sent in the custom language-change broadcast to the application resources of
 * the process that receives it. DuSecurityApplication registers it in every process except the
 * main one. The shared configuration object is changed in place and then passed to
 * updateConfiguration so the resources take it up.
 */
package com.baidu.dusecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.baidu.xsecurity.common.util.app.ProcessUtils2;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.Locale;

public class LanguageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.baidu.dusecurity.settings.LANGUAGE_CHANGED")) {
            String log = ProcessUtils2.getCurrentProcessName(context) + ":ACTION_SETTINGS_LANGUAGE_CHANGED";
            DebugLog.debug();

            Configuration config = context.getApplicationContext().
                    getResources().getConfiguration();

            Locale locale = (Locale) intent.getSerializableExtra("Locale");

            config.locale = locale;
            context.getApplicationContext().
                    getResources().updateConfiguration(config, null);
        }
    }
}
