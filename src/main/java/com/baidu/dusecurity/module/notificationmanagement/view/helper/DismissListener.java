/*
 * Callback that DragLayout invokes when the card is released farther left than its background view
 * is wide.
 */
package com.baidu.dusecurity.module.notificationmanagement.view.helper;

public interface DismissListener {
    void onDismissRequested();
}
