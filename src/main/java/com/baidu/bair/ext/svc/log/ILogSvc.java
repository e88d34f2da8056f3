/*
 * Logging service contract with one method per severity level, each taking a tag and a message.
 */
package com.baidu.bair.ext.svc.log;

import com.baidu.bair.ext.svc.ISvc;

public interface ILogSvc extends ISvc
{
    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
