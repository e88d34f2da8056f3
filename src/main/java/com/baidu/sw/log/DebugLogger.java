package com.baidu.sw.log;

/** Another name of the log hub. */
public class DebugLogger extends com.baidu.xsecurity.common.util.log.DebugLog {}
