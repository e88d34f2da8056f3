package com.baidu.ds.push.dispatch;

import android.content.Context;

/**
 * <p/>
 * User SDK manager, A singleton of {@link com.baidu.ds.push.dispatch.PushManager}
 *
 */
public enum PushManager {

    /**
     * Enum singleton: every caller shares one RemotePushClient, and the synchronized methods below
     * serialize calls on it.
     */
    INSTANCE;

    // Wrap Push-Client
    private RemotePushClient pushClient = new RemotePushClient();

    // thread safe.
    public final synchronized void register(Context context, String appKey, PushCallback callback) {
        String logPath = context.getPackageName() + ".log";
        // Returns at once; registration runs on the client's executor and reports through the
        // callback.
        pushClient.register(context, appKey, callback);
    }

    // add one or more tags.
    public final synchronized void setTags(String[] tags) {
        pushClient.setTags(tags);
    }

    // remove one or more tags.
    public final synchronized void deleteTags(String[] tags) {
        pushClient.deleteTags(tags);
    }

    // do not receive any push msg any more.
    public final synchronized void unbindApp() {
        pushClient.unbindApp();
    }
}
