/*
 * Holds one list entry's name, priority, selection flag and progress; the icon defaults to a stock
 * APK drawable resource, and progress starts at 0.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.graphics.drawable.Drawable;

import com.baidu.dusecurity.hydrogen.R;

public final class TrojanItem {
    public String name;
    private Drawable icon;
    private int iconRes;
    public int priority;
    private boolean selected;
    public int progress;

    public TrojanItem(String name, int priority, boolean selected) {
        this.name = name;
        this.icon = null;
        this.iconRes = R.drawable.ic_dusecurity_default_apk_40;
        this.priority = priority;
        this.selected = selected;
        this.progress = 0;
    }

}
