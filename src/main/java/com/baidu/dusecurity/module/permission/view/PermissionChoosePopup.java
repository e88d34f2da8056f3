package com.baidu.dusecurity.module.permission.view;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.dusecurity.hydrogen.R;

/**
 * 权限页显示方式选择弹窗
 */
public final class PermissionChoosePopup implements View.OnClickListener{
    private View contentView;
    private RelativeLayout checkTypeLayout;
    private RelativeLayout checkAppLayout;
    private PopupWindow popupWindow;
    private PermissionMainPageActivity activity;

    /**
     * Instantiates a new choose popup.
     *
     * @param activity the activity
     */
    public PermissionChoosePopup(PermissionMainPageActivity activity) {
        // 初始化控件
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.permission_main_page_choose_view, null, false);
        checkTypeLayout = (RelativeLayout) contentView.findViewById(R.id.check_type_layout);
        checkAppLayout = (RelativeLayout) contentView.findViewById(R.id.check_app_layout);

        // 监听控件
        checkTypeLayout.setOnClickListener(this);
        checkAppLayout.setOnClickListener(this);


    }

    /**
     * 选择显示方式
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        int buttonChoose = -1;
        // The value 1 selects the per-app view, 0 the per-type view, and -1 means an unknown view.
        if (view.getId() == R.id.check_app_layout) {
            // 按应用查看
            buttonChoose = 1;
        } else if (view.getId() == R.id.check_type_layout) {
            // 按权限类型查看
            buttonChoose = 0;
        }
        // The window is only dismissed when a known option was chosen and it is showing;
        // popupWindow may not be set, so it is checked before use.
        if (buttonChoose != -1 && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // 由页面切换显示方式
        activity.setMode(buttonChoose);
    }


}
