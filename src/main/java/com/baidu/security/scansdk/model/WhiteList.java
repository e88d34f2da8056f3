/*
 * Holds three raw lists of white-list entries: package, sf and cert strings.
 */
package com.baidu.security.scansdk.model;

import java.util.List;

/**
 * WhiteList model
 */
public class WhiteList {
	public List pkgStrings;
	public List sfStrings;
	public List certStrings;
}
