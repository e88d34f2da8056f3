/*
 * Builds and shows an app-styled dialog. Builder collects a title, a message, up to three button
 * texts with click listeners, and a cancelable flag. create() then inflates the common layout,
 * fills or hides each part, and sizes the window and the message area. A button with no text is
 * set to GONE, and each button listener receives the dialog and a DialogInterface button constant.
 * The message scroll area is capped at 65% of the screen height, using either a fixed dp height or
 * the measured message height. showLicenseAgreement() needs the content view set by create(),
 * because it looks up the same message and scroll views by id before showing.
 */
package com.baidu.dusecurity.commonui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.AppContext;

/**
 * 描述UIX通用对话框的实现类，用于显示带有“确定”“取消”按钮以及网络用户协议的对话框
 */
public final class CommonAlertDialog extends Dialog {

    /**
     * Set by showLicenseAgreement; it delivers the delayed message that swaps in the full license
     * text.
     */
    Handler messageHandler = null;

    public CommonAlertDialog(Context context) {
        // Only applies the common_alert_dialog style; the content view is added by
        // Builder.create().
        super(context, R.style.common_alert_dialog);
    }

    /**
     * Shows the license text in two stages: first the first 800 characters without a scroll bar,
     * then the full text and scroll bar 150 ms later. Text shorter than 800 characters is shown
     * whole in the first stage.
     */
    public final void showLicenseAgreement() {
        final String text = (String) AppContext.context.getText(R.string.welcome_license_agreement_content);
        ((ScrollView) findViewById(R.id.common_alert_dialog_message_height)).setVerticalScrollBarEnabled(false);
        ((TextView) findViewById(R.id.common_alert_dialog_message)).setText(text.substring(0, Math.min(800, text.length())));
        // The dialog becomes visible with the truncated text and the scroll bar hidden; the second
        // stage happens only when the handler's message arrives.
        super.show();
        // The handler is created without a looper argument, so it binds to the calling thread's
        // looper, and that thread must have one, as the main thread does.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case 0:
                        // Any exception while setting the full text or enabling the scroll bar is
                        // swallowed, which leaves the truncated text on screen.
                        try {
                            ((TextView) findViewById(R.id.common_alert_dialog_message)).setText(text);
                            ((ScrollView) findViewById(R.id.common_alert_dialog_message_height)).setVerticalScrollBarEnabled(true);
                        } catch (final Exception e) {
                        }
                        break;
                }
            }
        };
        // Message 0 is the only case handleMessage acts on, and each call of this method creates a
        // new handler that schedules its own message.
        messageHandler.sendEmptyMessageDelayed(0, 150);
    }

    /**
     * 描述:UIX通用对话框的构造器，用于创建UIX通用对话框的实例
     * <p/>
     * <pre>
     * 应用示例:
     *      CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity);
     *      builder.setTitle(titleResId);
     *      builder.message = text;
     *      builder.setPositiveButton(positiveResId, positiveListener);
     *      builder.setNegativeButton(negativeListener);
     *      CommonAlertDialog dialog = builder.create();
     *      dialog.show();
     * </pre>
     */
    public final static class Builder {
        /**
         * These public fields may be assigned directly, as message is in the usage example;
         * setTitle only fills title from a string resource.
         */
        public String title;
        public String message;
        /**
         * Passed to setCancelable in create(); it defaults to false, so the back key does not
         * dismiss the dialog unless this is set.
         */
        public boolean cancelable;
        /**
         * The only button text
         */
        String onlyButtonText;
        /**
         * The positive button text
         */
        private String positiveText;

        /**
         * The negative button text
         */
        private String negativeText;

        /**
         * The positive button click callback function
         */
        DialogInterface.OnClickListener positiveListener;

        /**
         * The negative button click callback function
         */
        DialogInterface.OnClickListener negativeListener;

        /**
         * Set only button click listener
         */
        DialogInterface.OnClickListener onlyListener;

        /**
         * the panel context
         */
        public Context context;

        /**
         * the max Height
         */
        private int maxHeight = 0;

        /**
         * 描述:UIX通用对话框的构造器构造函数
         *
         * @param context 应用上下文
         */
        public Builder(Context context) {
            // The context supplies the inflater, resource strings and display metrics that
            // create() uses later.
            this.context = context;
        }

        /**
         * 描述:设置UIX通用对话框的标题
         *
         * @param resId 标题字符串资源Id
         * @return CommonAlertDialog.Builder实例
         */
        public Builder setTitle(int resId) {
            // The resource text is cast to String, so the resource must resolve to plain text;
            // styled text would fail the cast.
            title = (String) context.getText(resId);
            return this;
        }

        /**
         * 描述:设置UIX通用对话框的的正向按钮文字，以及设置点击事件接口
         *
         * @param resId    正向按钮文字资源Id
         * @param listener 正向按钮的点击监听器
         * @return CommonAlertDialog.Builder实例
         */
        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            positiveText = (String) context.getText(resId);
            positiveListener = listener;
            return this;
        }

        /**
         * 描述:设置UIX通用对话框的的反向按钮文字，以及设置点击事件接口
         *
         * @param listener 反向按钮的点击监听器
         * @return CommonAlertDialog.Builder实例
         */
        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // The negative button always shows the version_update_dlg_btn_no string; only its
            // listener is chosen by the caller.
            negativeText = (String) context.getText(R.string.version_update_dlg_btn_no);
            negativeListener = listener;
            return this;
        }

        /**
         * 描述:设置固定高度
         *
         * @return CommonAlertDialog.Builder实例
         */
        public Builder useFixedHeight() {
            // The value is in dp; create() converts it to pixels and caps it at 65% of the screen
            // height.
            maxHeight = 414;
            return this;
        }

        /**
         * 描述:根据用户设置的信息创建UIX通用对话框实例
         *
         * @return 创建好的CommonAlertDialog实例
         */
        public CommonAlertDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonAlertDialog dialog = new CommonAlertDialog(context);
            final View dialogView = inflater.inflate(R.layout.common_alert_dialog, null);
            dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) dialogView.findViewById(R.id.common_alert_dialog_title)).setText(title);
            // The single button is used only when onlyButtonText is non-null, otherwise its view
            // is hidden; its click reports BUTTON_POSITIVE, the same as the positive button.
            if (null != onlyButtonText) {
                // set the only buttonText and clickListener
                final TextView onlyBtn = (TextView) dialogView.findViewById(R.id.common_alert_dialog_only);
                onlyBtn.setText(onlyButtonText);
                if (null != onlyListener) {
                    onlyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            onlyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                dialogView.findViewById(R.id.common_alert_dialog_only).setVisibility(View.GONE);
            }
            // Positive and negative buttons follow the same rule: null text hides the view. A
            // button with text but no listener is shown without any click handler.
            if (null != positiveText) {
                // set the positive button text and click callback function
                final TextView positiveBtn = (TextView) dialogView.findViewById(R.id.common_alert_dialog_positive);
                positiveBtn.setText(positiveText);
                if (null != positiveListener) {
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                dialogView.findViewById(R.id.common_alert_dialog_positive).setVisibility(View.GONE);
            }

            if (null != negativeText) {
                // set the  negative button text and click callback function
                final TextView negativeBtn = (TextView) dialogView.findViewById(R.id.common_alert_dialog_negative);
                negativeBtn.setText(negativeText);
                if (null != negativeListener) {
                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                dialogView.findViewById(R.id.common_alert_dialog_negative).setVisibility(View.GONE);
            }

            // 设置内容。
            if (null != message) {
                ((TextView) dialogView.findViewById(R.id.common_alert_dialog_message)).setText(message);
            }

            dialog.setContentView(dialogView);

            // 设置是否可以按返回键取消
            dialog.setCancelable(cancelable);

            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            final ViewGroup.LayoutParams params = dialogView.getLayoutParams();
            // The dialog width is 85% of the display width, e.g. 918 px on a display 1080 px wide.
            params.width = (int) (0.85 * dm.widthPixels);

            final View messageView = dialogView.findViewById(R.id.common_alert_dialog_message);
            // tempHeight is the 65% screen-height ceiling, e.g. 1248 px on a display 1920 px tall.
            int tempHeight = (int) (0.65 * dm.heightPixels);
            if (maxHeight != 0) {
                // Fixed mode: the stored dp value is replaced by its pixel value, then by the
                // smaller of that and tempHeight; e.g. 1242 px against 1248 px keeps 1242.
                maxHeight = (int) com.baidu.xsecurity.common.ui.DensityUtil.dpToPx(
                        com.baidu.xsecurity.common.util.AppContext.context, (float) maxHeight);

                maxHeight = tempHeight >= maxHeight ? maxHeight : tempHeight;
            } else {
                // Auto mode: the message is measured with an AT_MOST spec at the largest size a
                // MeasureSpec can encode, used for both width and height, so its natural height is
                // taken and then capped by tempHeight.
                final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        ((1 << 30) - 1), View.MeasureSpec.AT_MOST);
                messageView.measure(widthMeasureSpec, widthMeasureSpec);
                maxHeight = messageView.getMeasuredHeight() <= tempHeight ?
                        messageView.getMeasuredHeight() : tempHeight;

            }
            // The message view's parent must be the ScrollView; its layout height becomes
            // maxHeight, and that is what bounds the visible message area.
            final ViewGroup.LayoutParams mScrollLayoutParam = ((ScrollView) messageView.getParent()).getLayoutParams();
            mScrollLayoutParam.height = maxHeight;

            dialogView.findViewById(R.id.common_alert_dialog_message_height).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    // On touch down, the upper divider is made visible when the scroll view
                    // reports it can scroll for direction 0; nothing here hides it again.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (view.canScrollVertically(0)) {
                                dialogView.findViewById(R.id.common_alert_divider_up).setVisibility(View.VISIBLE);
                            }
                            break;
                    }

                    // Returning false leaves the event to the ScrollView itself, so scrolling
                    // still works.
                    return false;
                }
            });

            return dialog;
        }

    }

}
