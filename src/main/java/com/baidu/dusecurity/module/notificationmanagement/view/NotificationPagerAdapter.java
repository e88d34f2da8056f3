/*
 * Backs the ViewPager with a fragment list and a parallel title list given by the caller. A
 * position indexes both lists directly, so the two must match in length and order.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 管理、记录的ViewPager的Adapter
 */
public final class NotificationPagerAdapter extends FragmentPagerAdapter {

    private List fragments;

    private List titles;

    public NotificationPagerAdapter(FragmentManager fm, List f, List t) {
        super(fm);
        this.fragments = f;
        this.titles = t;
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the stored instance, so callers can reach a given fragment by its position.
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int pos) {
        return (CharSequence) this.titles.get(pos);
    }
}
