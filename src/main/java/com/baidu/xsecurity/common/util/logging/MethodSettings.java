/*
 * Logger settings with a method count (default 3) and a method offset (default 0), plus fluent
 * ways to clear thread info.
 */
package com.baidu.xsecurity.common.util.logging;

public final class MethodSettings extends BaseSettings {

    int methodCount = 3;
    int methodOffset = 0;

    @Override
    public final BaseSettings hideThreadInfo() {
        super.hideThreadInfo();
        return this;
    }

    /**
     * 隐藏Log中线程信息，返回本设置
     */
    public final MethodSettings withoutThreadInfo() {
        // Same effect as hideThreadInfo, but typed as MethodSettings so chained calls keep the
        // subclass type.
        super.hideThreadInfo();
        return this;
    }
}
