/*
 * Abstract base whose subclasses each report a size through getSize.
 */
package com.baidu.dusecurity.commonui.materialedittext.item;

/**
 * 基本类型.
 */

public abstract class BaseItem {
	public abstract int getSize();
}
