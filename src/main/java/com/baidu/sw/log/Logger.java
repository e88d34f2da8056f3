package com.baidu.sw.log;

/** Another name of the log hub. */
public class Logger extends com.baidu.xsecurity.common.util.log.DebugLog {}
