package com.baidu.dusecurity.util;

/** Another name of the application context holder. */
public class AppContext extends com.baidu.xsecurity.common.util.AppContext {
}
