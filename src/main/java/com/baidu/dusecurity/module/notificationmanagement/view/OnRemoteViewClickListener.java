/*
 * Callback fired when a RemoteViewLayout sees a touch lift.
 */
package com.baidu.dusecurity.module.notificationmanagement.view;

public interface OnRemoteViewClickListener {
    void onRemoteViewClick();
}
