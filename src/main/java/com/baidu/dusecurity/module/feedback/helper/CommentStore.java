/*
 * Saves the feedback draft under key "comment" in the "feedback" preferences, where
 * FeedBackActivity.onResume reads it.
 */
package com.baidu.dusecurity.module.feedback.helper;

import android.content.Context;

import com.baidu.xsecurity.common.util.shareprefs.PrefsManager;

public final class CommentStore {
    public static void saveComment(Context context, String comment) {
        PrefsManager.getInstance().putString(context, "feedback", "comment", comment);
    }
}
