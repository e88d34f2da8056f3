package com.baidu.xsecurity.common.ui;

/** Another name of the dp helper. */
public class DisplayUtil extends DensityUtil {
}
