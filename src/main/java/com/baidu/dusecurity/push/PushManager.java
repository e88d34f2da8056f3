/*
 * Wraps the dispatch library's push manager for this app as a single enum instance. init registers
 * with app id "301" on a TaskExecutor thread, waits, then either unbinds the whole app when the
 * installed version is newer or deletes a stored language tag that no longer matches the locale.
 * The callback handles what the library reports back. A successful unbind advances or clears
 * stored state and sets the "ds:v3.0" and current language tags. A successful subscription stores
 * the language tag through PushConfigManager. A custom "Notification" message becomes a local
 * notification that opens SlidingMenuActivity.
 */
package com.baidu.dusecurity.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.ds.push.dispatch.PushCallback;
import com.baidu.ds.push.dispatch.ResultCode;
import com.baidu.ds.push.util.TaskExecutor;
import com.baidu.ds.push.message.DispatchMessage;
import com.baidu.dusecurity.commonui.NotificationHelper;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public enum PushManager {
    INSTANCE;

    public Context appContext;
    public Context context;
    /**
     * Set true when onError reports SUCCESS and false when the binder dies; init skips register
     * while it is true.
     */
    boolean connected = false;
    private TaskExecutor taskExecutor = new TaskExecutor();

    /**
     * Runs the library's results back through PushConfigManager and the tag calls, closing the
     * loop that init starts.
     */
    final PushCallback callback = new PushCallback() {

        @Override
        public void onBinderDied() {
            connected = false;
        }

        @Override
        public void onError(int statusCode) {
            // A SUCCESS status through onError is taken as the connection being established.
            if (statusCode == ResultCode.SUCCESS) {
                DebugLog.debug();
                connected = true;
            } else {
                DebugLog.debug();
            }
        }

        @Override
        public void onMessage(DispatchMessage message) {
        	// Only custom messages are handled; the payload bytes are decoded as JSON with "type",
        	// "title" and "content" keys, and a missing key throws JSONException, so the message
        	// is dropped after the trace is printed.
        	if (message.type == DispatchMessage.TYPE_CUSTOM){
	        	try {
					JSONObject obj = new JSONObject(new String(message.data));
					String type = obj.get("type").toString();
					if ("Notification".equals(type)){
						String title = obj.get("title").toString();
						String content = obj.get("content").toString();
						
						Intent intent = new Intent(appContext, SlidingMenuActivity.class);
						PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);
						
				        NotificationHelper.NotificationBuilder builder = new NotificationHelper.NotificationBuilder(appContext);
				        // The same fixed id is used for every push notification.
				        builder.notificationId = 268435458;
				        builder.ellipsizeTitle = false;
				        builder.titleText = title;
				        builder.contentText = content;
				        builder.progressMode = false;
				        builder.autoCancel = true;
				        builder.contentIntent = pendingIntent;
				        builder.build().show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        }

        @Override
        public void onResult(int statusCode, String[] tags) {
            if (statusCode == ResultCode.SUCCESS) {
                for (String tag : tags) {
                    new StringBuilder("sub ").append(tag).append(" success");
                    DebugLog.debug();
                    // Of the subscribed tags, only those with the "ds:language:" prefix are kept,
                    // as the stored language.
                    if (tag.startsWith("ds:language:")) {
                        PushConfigManager.setLanguage(appContext, tag);
                    }

                }
            } else {
                DebugLog.debug();
            }
        }

        @Override
        public void onUnbindResult(int statusCode, String[] tags) {
            if (statusCode == ResultCode.SUCCESS) {
                // With a tag list, removing a language tag clears the stored language. With no tag
                // list, the stored version is advanced, so hasNewerVersion stops asking for
                // another unbind on later inits.
                if(null != tags){
                    for (String tag : tags) {
                        new StringBuilder("unsub ").append(tag).append(" success");
                        DebugLog.debug();
                        if (tag.startsWith("ds:language:")) {
                            PushConfigManager.setLanguage(appContext, "");
                        }
                    }
                }else{
                    PushConfigManager.updateStoredVersion(appContext);
                }
                
                // Builds the tag from the app locale with the country lowercased; for example,
                // language "en" and country "US" give "ds:language:en-us", the same format init
                // compares against.
                String language = "ds:language:" + AppSettings.getLocale(appContext).getLanguage() + "-" + AppSettings.getLocale(appContext).getCountry().toLowerCase();
                // After either kind of successful unbind, both tags are set again; their onResult
                // then stores the new language tag.
                com.baidu.ds.push.dispatch.PushManager.INSTANCE.setTags(new String[] {
        				"ds:v3.0",
        				language
        				});

            } else {
                DebugLog.debug();
            }
        }
    };

    /**
     * Saves the context in appContext for the callback. The task uses appContext for register and
     * preferences, but passes the parameter to hasNewerVersion.
     */
    public synchronized void init(final Context context) {
        DebugLog.debug();
        appContext = context;

        taskExecutor.submit(new Callable() {
            @Override
            public Object call() {
                if (!connected) {
                	 com.baidu.ds.push.dispatch.PushManager.INSTANCE.register(appContext, "301", callback);

                }
                try {
					// Pauses 2 seconds on the executor thread between register and the tag calls;
					// an interrupt only prints the trace and continues.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                String sub_lan = PushConfigManager.getLanguage(appContext);
                String cur_lan = "ds:language:" + AppSettings.getLocale(appContext).getLanguage() + "-" + AppSettings.getLocale(appContext).getCountry().toLowerCase();
                new StringBuilder("sub_lan:[").append(sub_lan).append("] cur_lan:[").append(cur_lan).append("]");
                DebugLog.debug();
                // A newer version takes precedence: unbindApp leads to onUnbindResult, which
                // re-sets the tags. Otherwise a changed locale deletes only the old tag, and
                // onUnbindResult then sets the new one.
                if (PushConfigManager.hasNewerVersion(context)) {
                    com.baidu.ds.push.dispatch.PushManager.INSTANCE.unbindApp();
                } else if (!sub_lan.equals(cur_lan)){
                    //新的语言字串符，清空老的订阅
                	com.baidu.ds.push.dispatch.PushManager.INSTANCE.deleteTags(new String[]{sub_lan});
                }
                DebugLog.debug();
                return null;
            }
        });
    }
}
