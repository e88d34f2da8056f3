package com.baidu.dusecurity.util;

/** Another name of the dp helper. */
public class DensityUtil extends com.baidu.xsecurity.common.ui.DensityUtil {
}
