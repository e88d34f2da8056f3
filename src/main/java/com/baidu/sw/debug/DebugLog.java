package com.baidu.sw.debug;

/** Another name of the log hub. */
public class DebugLog extends com.baidu.xsecurity.common.util.log.DebugLog {}
