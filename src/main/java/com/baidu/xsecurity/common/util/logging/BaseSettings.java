/*
 * Shared base for logger settings, holding a lock flag and a thread-info flag that the subclasses'
 * fluent setters clear.
 */
package com.baidu.xsecurity.common.util.logging;

/**
 * 设置的基类，含线程信息显示隐藏的设置.
 * </p>
 */
public abstract class BaseSettings {

    boolean locked = false;
    boolean showThreadInfo = true;

    public final boolean isUnlocked() {
        return !locked;
    }

    /**
     * 隐藏Log中线程信息
     */
    public BaseSettings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }
}
