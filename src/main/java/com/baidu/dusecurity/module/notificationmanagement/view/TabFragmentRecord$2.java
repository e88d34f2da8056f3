package com.baidu.dusecurity.module.notificationmanagement.view;

import android.view.View;

import com.baidu.dusecurity.module.notificationmanagement.center.NotificationCenter;
import com.baidu.security.datareport.DataReporter;

import java.util.ArrayList;

final class TabFragmentRecord$2 implements View.OnClickListener {
    final TabFragmentRecord record;

    TabFragmentRecord$2(TabFragmentRecord record) {
        this.record = record;
    }

    @Override
    public final void onClick(View v) {
        DataReporter.instance().record(1010, 10100901, 1);
        DataReporter.instance().record(1010, 10101101, record.notificationCenter.notifications.size());
        NotificationCenter center = record.notificationCenter;
        center.notifications.clear();
        center.notifications = new ArrayList<>();
        center.groupIndexes.clear();
        center.groupIndexes = new ArrayList<>();
        // Tells the notification side to cancel this app's posted notification.
        NotificationCenter.sendActionBroadcast(record.context, "action_cancel_dus_notification_RT2NM");
        TabFragmentRecord.access$2000(record, v);
    }
}
