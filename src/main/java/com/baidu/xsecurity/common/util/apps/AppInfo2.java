/*
 * Holds one app's label, package name, version, uid and install time. Instances sort by label
 * regardless of case. The icon is kept only through a soft reference, so the garbage collector may
 * drop it when memory is low.
 */
package com.baidu.xsecurity.common.util.apps;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

@SuppressWarnings("rawtypes")
public final class AppInfo2 implements Comparable
{
	public String label = null;
	public String packageName = null;
	public String versionName = null;
	public int versionCode = 0;
	public int uid = 0;
	public long installTime = 0;
	/**
	 * Transient, so the icon is never part of a serialized copy.
	 */
	private transient SoftReference iconRef;

	@SuppressWarnings("unchecked")
	@Override
	public final int compareTo(Object other)
	{
		AppInfo2 o = (AppInfo2) other;
		// Both labels must be non-null; lowercasing puts "apple" before "Zoo", although a plain
		// comparison would put it after.
		return label.toLowerCase().compareTo(o.label.toLowerCase());
	}

	public final Drawable getIcon()
	{
		// Null both when no icon was ever set and when the collector has cleared it, so callers
		// must be ready to reload it.
		return iconRef == null ? null : (Drawable) iconRef.get();
	}

	public final void setIcon(Drawable icon)
	{
		// A null icon is ignored, so any earlier icon reference is kept.
		if (icon != null)
			iconRef = new SoftReference<Drawable>(icon);
	}
}
