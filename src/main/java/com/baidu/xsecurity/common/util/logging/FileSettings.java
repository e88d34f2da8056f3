/*
 * Logger settings that add the output file; the hideThreadInfo override just delegates and returns
 * itself.
 */
package com.baidu.xsecurity.common.util.logging;

import java.io.File;

/**
 * 输出到文件的Log设置.
 * </p>
 */
public final class FileSettings extends BaseSettings {

    File file;

    @Override
    public final BaseSettings hideThreadInfo() {
        super.hideThreadInfo();
        return this;
    }
}
