package com.baidu.xsecurity.common.util.debug;

/** Another name of the log hub. */
public class DebugLog extends com.baidu.xsecurity.common.util.log.DebugLog {}
