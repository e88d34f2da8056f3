/*
 * Builds and shows a custom-layout alert dialog from public fields set before show(). show()
 * creates an AlertDialog with window type TYPE_PHONE, inflates custom_alert_dialog, fills in the
 * title, icon, message, detail, risk labels and button texts and colors, then registers a
 * receiver. A click sends a prepared Message to CallbackHandler, which passes button codes to
 * clickListener, and clickListener runs the callbacks. dismiss() closes the dialog and receiver
 * and posts code 2 so cancelCallback runs. A hideAllAction broadcast, or a system-dialog close for
 * certain reasons, dismisses every showing instance.
 */
package com.baidu.dusecurity.commonui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.uiutils.AutoAdjustTextSizeTextView;
import com.baidu.dusecurity.util.FlowLayout;
import com.baidu.xsecurity.common.util.debug.DebugLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TreeMap;

/**
 * 带标题样式的对话框
 * 
 */
public class CustomAlertDialog {
    /**
     * Tag for class
     */
    private static String TAG = CustomAlertDialog.class.getSimpleName();

    /**
     * context of dialog
     */
    private Context context;

    /**
     * Dialog window.
     */
    private Window window;

    /**
     * Negative button view
     */
    private View negativeButton;

    /**
     * Positive button view
     */
    private View positiveButton;

    /**
     * Clicking this layout sends only cancelMessage, without the dismiss message the two buttons
     * also send.
     */
    private RelativeLayout scrollLayout;

    /**
     * Dialog object, if null, no dialog is displayed
     */
    private AlertDialog dialog;

    /**
     * Made visible when risk labels exist; a neutral-code click hides it and shows labelDetail in
     * its place.
     */
    private ImageView permIcon;

    /**
     * Gets the detail text when risk labels are shown, and becomes visible only after a
     * neutral-code click.
     */
    private TextView labelDetail;

    private FlowLayout riskLayout;

    /**
     * Replaced only by a non-empty list from setRiskLabels; show() casts every element to String.
     */
    private List riskLabels;

    private TextView detailText;

    /**
     * Handler object
     */
    private Handler handler;

    /**
     * Message sent on negative button click
     */
    private Message negativeMessage;

    /**
     * Message sent on positive button click
     */
    private Message positiveMessage;

    /**
     * Prepared in show() with code BUTTON_NEUTRAL and clickListener as its object, and sent when
     * scrollLayout is clicked.
     */
    private Message cancelMessage;

    /**
     * 对话框标题，默认为null<br/>
     */
    public String title;

    /**
     * 消息内容，实际上是对话框正文,默认为null<br/>
     */
    public String message;

    /**
     * 详情文本,默认为null<br/>
     */
    public String detail;

    /**
     * positive按钮文本,默认为null<br/>
     */
    public String positiveText;

    /**
     * negative按钮文本,默认为null<br/>
     */
    public String negativeText;

    /**
     * TextView省略号形式，默认为<code>END</code><br/>
     */
    public TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;

    /**
     * 图标图片，默认为null<br/>
     */
    public Drawable icon;

    /**
     * 是否隐藏图片<br/>
     */
    public boolean hideIcon = false;

    /**
     * 是否隐藏详情文字<br/>
     */
    public boolean hideDetail = false;

    /**
     * 是否缩略显示消息内容<br/>
     * 默认为true
     */
    public boolean ellipsizeMessage = true;

    /**
     * Callback on Positive button click
     */
    public ButtonCallback positiveCallback;

    /**
     * Callback on Negative button click
     */
    private ButtonCallback negativeCallback;

    /**
     * cancel callback
     */
    public CancelCallback cancelCallback;
    /**
     * On a negative click, dismiss all dialogs instead of just
     * current one
     */
    boolean dismissAllOnNegative = false;

    /**
     * Broadcast action that dismisses all dialogs
     */
    static private String hideAllAction = "com.baidu.dusecurity.commonui.action.ACTION_CUSTOM_ALERT_DIALOG_HIDE_ALL_DIALOG";

    /**
     * Receiver
     */
    private CustomAlertDialogReceiver receiver = new CustomAlertDialogReceiver();

    /**
     * Registered in show() for hideAllAction and ACTION_CLOSE_SYSTEM_DIALOGS, and unregistered in
     * dismissDialog when the dialog closes.
     */
    public final class CustomAlertDialogReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder("CustomAlertDialogReceiver.onReceive: Action=\"").append(intent.getAction()).append("\"");
            DebugLog.log();
            // The negative path broadcasts hideAllAction when dismissAllOnNegative is set, which
            // dismisses every showing CustomAlertDialog, including this one.
            if (intent.getAction().equals(hideAllAction)) {
                CustomAlertDialog.this.dismiss();
            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String rs = intent.getStringExtra("reason");
                DebugLog.log();
                // Only these reason extras dismiss the dialog; any other reason, or no reason at
                // all, leaves it showing.
                if (TextUtils.equals(rs, "homekey") || TextUtils.equals(rs, "call") ||
                        TextUtils.equals(rs, "assist") || TextUtils.equals(rs, "recentapps")) {
                    CustomAlertDialog.this.dismiss();
                }
            }
        }
    }

    /**
     * Click listener for negative and positive buttons
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Message.obtain(Message) sends a copy, so each prepared message can be reused on
            // later clicks; the scroll layout returns early, so its click does not dismiss.
            Message msg = null;
            if (v == negativeButton && negativeMessage != null) {
                msg = Message.obtain(negativeMessage);
            } else if (v == positiveButton && positiveMessage != null) {
                msg = Message.obtain(positiveMessage);
            } else if (v == scrollLayout && cancelMessage != null) {
                msg = Message.obtain(cancelMessage);
                msg.sendToTarget();
                return;
            }

            if (msg != null) {
                msg.sendToTarget();
            }
            // Sent after every button click, even when no prepared message exists; CallbackHandler
            // dismisses on code 1 whatever the obj holds.
            handler.obtainMessage(1, dialog).sendToTarget();
        }
    };

    /**
     * Free-form key/value data for callers, guarded by its own lock; TreeMap orders by key and
     * rejects null keys.
     */
    private TreeMap extras = new TreeMap();

    public final CustomAlertDialog putExtra(String key, Object value) {
        synchronized (this.extras) {
            this.extras.put(key, value);
            return this;
        }
    }

    public final Object getExtra(String key) {
        synchronized (this.extras) {
            return this.extras.get(key);
        }
    }

    /**
     * Integer keys that show() reads: key 1 sets the positive button's text color and key 0 the
     * title bar background color; other keys are stored but not used here.
     */
    private TreeMap colors = new TreeMap();

    /**
     * With dismissAll true, the negative path broadcasts hideAllAction before it calls the
     * callback.
     */
    public final CustomAlertDialog setNegativeCallback(ButtonCallback callback, boolean dismissAll) {
        this.dismissAllOnNegative = dismissAll;
        this.negativeCallback = callback;
        return this;
    }

    public final CustomAlertDialog setRiskLabels(List labels) {
        // An empty list is ignored and keeps any earlier labels; a null list throws
        // NullPointerException on size().
        if (labels.size() > 0) {
            this.riskLabels = labels;
        }

        return this;
    }

    public final CustomAlertDialog putColor(int key, int color) {
        synchronized (this.colors) {
            this.colors.put(key, color);
            return this;
        }
    }

    /**
     * 构造函数
     *
     * @param context Context对象
     */
    public CustomAlertDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * Handles the click messages dispatched by the handler
     */
    private DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                if (dismissAllOnNegative) {
                    Intent intent = new Intent(hideAllAction);
                    context.sendBroadcast(intent);
                }
                if (negativeCallback != null) {
                    negativeCallback.onButtonClick(CustomAlertDialog.this);
                }
            } else if (which == DialogInterface.BUTTON_POSITIVE) {//点击“是”
                if (positiveCallback != null) {
                    positiveCallback.onButtonClick(CustomAlertDialog.this);
                }
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {

                // permIcon is only looked up in show(), so this branch depends on show() having
                // run.
                if (permIcon.getVisibility() == View.VISIBLE) {
                    labelDetail.setVisibility(View.VISIBLE);
                    permIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * dismiss dialog
     */
    public final void dismiss() {

        // Closes the dialog first, then posts code 2 so cancelCallback runs later on the handler;
        // this happens on every call once any show() has created a handler, even with no dialog
        // showing.
        DebugLog.log();
        dismissDialog();
        if (this.handler != null) {
            this.handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * Dismiss dialog
     */
    private void dismissDialog() {
        // The null check under the lock makes a second call do nothing, so the receiver is
        // unregistered and the dialog closed once per show().
        synchronized (this) {
            if (this.dialog != null) {
                this.context.unregisterReceiver(this.receiver);
                this.dialog.dismiss();
                this.dialog = null;
            }
        }
    }

    /**
     * show dialog
     */

    public final void show() {
        // Closing any current dialog first means that calling show() on an already showing object
        // rebuilds it from the current fields.
        dismissDialog();
        synchronized (this) {
            if (this.dialog == null) {
                DebugLog.log();
                DebugLog.log();

                this.dialog = new AlertDialog.Builder(this.context).create();
                this.dialog.getContext().setTheme(R.style.common_alert_dialog);
                // A new handler for each show(), holding only a weak reference to this dialog.
                this.handler = new CallbackHandler(this.dialog);
                this.window = this.dialog.getWindow();
                // TYPE_PHONE is a system window type, which lets the dialog show above other apps.
                this.window.setType(WindowManager.LayoutParams.TYPE_PHONE);
                // Not cancelable, so the back key and outside taps do not close it; only the
                // buttons, dismiss() or the receiver do.
                this.dialog.setCancelable(false);
                this.dialog.show();

                WindowManager.LayoutParams params = this.window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                this.window.setAttributes(params);

                // Content is set after show() because AlertDialog installs its own layout when it
                // is first shown, which would otherwise replace this one.
                this.window.setContentView(R.layout.custom_alert_dialog);
                if (this.title != null) {
                    ((AutoAdjustTextSizeTextView) this.window.findViewById(R.id.custom_alert_dialog_title))
                            .setText(this.title);
                }

                ImageView imageView = (ImageView) this.window.findViewById(R.id.custom_alert_dialog_content_icon);
                if (this.hideIcon) {
                    imageView.setVisibility(View.GONE);
                } else if (this.icon != null) {
                    imageView.setImageDrawable(this.icon);
                }

                if (this.message != null) {
                    TextView alertMessage = (TextView) this.window.findViewById(R.id.custom_alert_dialog_content_text);
                    alertMessage.setText(this.message);
                    if (this.ellipsizeMessage) {
                        alertMessage.setEllipsize(this.ellipsize);
                    } else {
                        alertMessage.setSingleLine(false);
                    }
                }

                detailText = (TextView) this.window.findViewById(R.id.custom_alert_dialog_detail_text);
                labelDetail = (TextView) this.window.findViewById(R.id.lable_detail);
                riskLayout = (FlowLayout) this.window.findViewById(R.id.dialog_riskflowlayout);
                permIcon = (ImageView) this.window.findViewById(R.id.perm_show_label);

                // With risk labels, the flow layout and permIcon are shown, the plain detail text
                // is hidden, and detail moves into labelDetail.
                if (riskLabels != null && riskLabels.size() > 0) {
                    riskLayout.setVisibility(View.VISIBLE);
                    permIcon.setVisibility(View.VISIBLE);
                    detailText.setVisibility(View.GONE);

                    labelDetail.setText(detail);

                    // Cleared first so that each label becomes exactly one flow_lable TextView;
                    // three strings give three TextViews.
                    riskLayout.removeAllViews();
                    final LayoutInflater inflater = LayoutInflater.from(context);

                    for (Object label : riskLabels) {
                        String perm_str = (String) label;
                        TextView textview = (TextView) inflater.inflate(
                                R.layout.flow_lable, riskLayout, false);
                        textview.setText(perm_str);
                        riskLayout.addView(textview);
                    }

                }

                // Runs after the risk branch: with hideDetail false and detail set, detailText
                // gets the text but stays hidden if the risk branch hid it.
                if (this.hideDetail) {
                    detailText.setVisibility(View.GONE);
                } else if (this.detail != null) {
                    detailText.setText(this.detail);
                }

                this.negativeButton = this.window.findViewById(R.id.custom_alert_dialog_button_negative);
                this.negativeButton.setOnClickListener(buttonClickListener);
                this.negativeMessage = handler.obtainMessage(DialogInterface.BUTTON_POSITIVE, clickListener);
                this.positiveButton = this.window.findViewById(R.id.custom_alert_dialog_button_positive);
                this.positiveButton.setOnClickListener(buttonClickListener);
                this.positiveMessage = this.handler.obtainMessage(DialogInterface.BUTTON_NEGATIVE, clickListener);

                scrollLayout = (RelativeLayout) this.window.findViewById(R.id.custom_scroll);
                scrollLayout.setOnClickListener(buttonClickListener);
                cancelMessage = this.handler.obtainMessage(DialogInterface.BUTTON_NEUTRAL, clickListener);

                if (this.positiveText != null) {
                    ((TextView) this.positiveButton).setText(this.positiveText);
                }
                if (this.negativeText != null) {
                    ((TextView) this.negativeButton).setText(this.negativeText);
                }
                // Read under the colors lock, so putColor from another thread cannot change the
                // map part way through.
                synchronized (this.colors) {
                    if (this.colors.containsKey(1)) {
                        ((TextView) this.positiveButton).setTextColor(((Integer) this.colors.get(1)).intValue());
                    }

                    if (this.colors.containsKey(0)) {
                        View titleBar = window.findViewById(com.baidu.dusecurity.hydrogen.R.id.custom_alert_dialog_title_bar);
                        if (titleBar != null) {
                            // The title bar background must be a GradientDrawable; any other
                            // drawable makes this cast throw.
                            GradientDrawable drawable = (GradientDrawable) titleBar.getBackground();
                            if (drawable != null) {
                                drawable.setColor(((Integer) this.colors.get(0)).intValue());
                            }
                        }
                    }
                }

                IntentFilter filter = new IntentFilter();
                filter.addAction(hideAllAction);
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // Registered last; dismissDialog unregisters it, so each show() pairs with one
                // unregister.
                context.registerReceiver(this.receiver, filter);
            }
        }
    }

    public interface ButtonCallback {
        /**
         * Called back when button is clicked.
         *
         * @param dialog Dialog object
         */
        public void onButtonClick(CustomAlertDialog dialog);
    }

    /**
     * cancelCallback runs through handler code 2 after every dismiss() call.
     */
    public interface CancelCallback {
        /**
         * Called back when the dialog has been dismissed.
         *
         * @param dialog Dialog object
         */
        public void onCancel(CustomAlertDialog dialog);
    }


    /**
     * 点击事件消息处理内部类
     */
    private final class CallbackHandler extends Handler {

        /**
         * Dialog object
         */
        private WeakReference dialogRef;

        /**
         * 构造函数
         *
         * @param dialog Dialog object
         */
        public CallbackHandler(DialogInterface dialog) {
            super();
            // A weak reference, so a queued message does not keep a closed AlertDialog alive;
            // get() may then pass null to onClick.
            this.dialogRef = new WeakReference(dialog);
        }

        /**
         * 处理事件消息
         *
         * @param msg 消息对象
         */
        @Override
        public final void handleMessage(Message msg) {
            // Button codes carry an OnClickListener in obj and pass it the stored dialog and the
            // code; code 1 dismisses, code 2 runs cancelCallback, and any other code is ignored.
            switch (msg.what) {
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    ((DialogInterface.OnClickListener) msg.obj)
                            .onClick((DialogInterface) this.dialogRef.get(), msg.what);
                    break;
                case 1:
                    CustomAlertDialog.this.dismiss();
                    break;
                case 2:
                    if (cancelCallback != null) {
                        cancelCallback.onCancel(CustomAlertDialog.this);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
