/*
 * Holds a FeedbackHelper instance created when the model is constructed.
 */
package com.baidu.dusecurity.module.feedback.model;

import com.baidu.dusecurity.module.feedback.helper.FeedbackHelper;

/**
 * 反馈数据Model层。
 */
public final class FeedbackData {
    
    private FeedbackHelper helper;
    
    public FeedbackData() {
        helper = new FeedbackHelper();
    }
}
