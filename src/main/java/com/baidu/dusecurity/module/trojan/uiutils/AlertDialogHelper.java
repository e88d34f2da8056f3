/*
 * Holds ready-made button callbacks for CustomAlertDialog: one that does nothing and one that
 * opens SlidingMenuActivity. The context used to start the activity is taken from AppContext when
 * the helper is built, and the dialog field is left for callers to set.
 */
package com.baidu.dusecurity.module.trojan.uiutils;

import android.content.Context;
import android.content.Intent;

import com.baidu.dusecurity.commonui.CustomAlertDialog;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.xsecurity.common.util.AppContext;

/**
 * 弹框的统一显示。
 *
 */
public final class AlertDialogHelper {
    public Context context;

    public CustomAlertDialog dialog;

    public AlertDialogHelper() {
        context = AppContext.context;
    }

    /**
     * dialog的button的监听回调为空
     */
    public final CustomAlertDialog.ButtonCallback emptyListener = new CustomAlertDialog.ButtonCallback() {

        @Override
        public void onButtonClick(CustomAlertDialog dialog) {

        }
    };

    /**
     * 启动主界面回调
     */
    public final CustomAlertDialog.ButtonCallback openMainListener = new CustomAlertDialog.ButtonCallback() {

        @Override
        public void onButtonClick(CustomAlertDialog dialog) {
            // 启动app
            Intent intent = new Intent();
            intent.setClass(context, SlidingMenuActivity.class);
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK; RESET_TASK_IF_NEEDED is added alongside it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("main_launch_type", 10);
            context.startActivity(intent);
        }
    };
}
