package com.baidu.dusecurity.module.notificationmanagement.view;

/**
 * Adds no members of its own; it only keeps the fragment reference.
 */
final class TabFragmentRecord$4 implements TabFragmentRecord.Listener {
    final TabFragmentRecord record;

    TabFragmentRecord$4(TabFragmentRecord record) {
        this.record = record;
    }
}
