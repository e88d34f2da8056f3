/*
 * Keeps a static context and a cached account name. getAccount looks up the first "com.google"
 * account once setContext has supplied a context. sendFeedback passes its id and comment to
 * DataReporter.
 */
package com.baidu.dusecurity.module.feedback.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.baidu.security.datareport.DataReporter;

/**
 * 反馈业务
 */
public final class FeedbackHelper {
    
    private static Context context = null;
    /**
     * Empty means no name found yet; getAccount retries the lookup on every call until one is
     * found.
     */
    private static String account = "";
    
    
    public static void setContext(Context con) {
        context = con;
    }
    
    public static String getAccount() {
        if (account.isEmpty() && context != null) {
            
            Account defaultAcc = null;
            
            AccountManager am = AccountManager.get(context);
            Account[] accounts = null;
            accounts = am.getAccountsByType("com.google");
            
            // With no accounts the name stays empty and callers fall back to their own value.
            defaultAcc = accounts.length > 0 ? accounts[0] : null;
            if (defaultAcc != null) {
                account = defaultAcc.name;
            }
        }
        
        return account;
    }
    
    public static boolean sendFeedback(String uid, String commentString) {
        DataReporter.instance().send(1000, 10001302, uid, 10001301,
                commentString);
        return true;
    }
}
