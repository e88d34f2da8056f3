/*
 * Handles the store's install-referrer broadcast. The raw referrer is reported first. Then it is
 * URL-decoded and lowercased, the utm_source value is taken from its &-separated parts, and that
 * value is reported through both reporters. A malformed encoding skips the second report.
 */
package com.baidu.dusecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    String rawRefferer = intent.getStringExtra("referrer");
                    // This report runs before the null check, so an event is sent even when the
                    // extra is null.
                    DataReporter2.reportEvent(context, "RECOMMEND_LINK_RAW", rawRefferer);
                    if (rawRefferer != null) {
                        try {
                            String referrer = URLDecoder.decode(rawRefferer, "UTF-8").toLowerCase();
                            String source = null;
                            // For example, "utm_source=foo&utm_medium=x" gives "foo": the part
                            // "utm_source=foo" has length 14 > 10, and substring(11) drops the key
                            // and the "=". The last match wins, and source stays null if no part
                            // matches.
                            String[] args = referrer.split("&");
                            for (String arg : args) {
                                if (arg.startsWith("utm_source") && arg.length() > 10) {
                                    source = arg.substring(11);
                                }
                            }
                            String log = "ReferrerReceiver.onReceive(Context, Intent)\nRaw referrer: " + rawRefferer
                                    + "\nReferrer: " + referrer;
                            DataReporter.instance().send(1000, 10000900, source);
                            DataReporter2.reportEvent(context, "RECOMMEND_LINK", source);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
