/*
 * Bundles the three blacklist lookup maps that BlackWhiteList fills.
 */
package com.baidu.security.scansdk.model;

import java.util.Map;

public class BlackList {

    public Map sfMap;

    public Map pkgMap;

    public Map certMap;
}
