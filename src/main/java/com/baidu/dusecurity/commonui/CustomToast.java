/*
 * Wraps an android.widget.Toast whose view is custom_toast_layout, with the text view stretched to
 * the full display width and the toast anchored to the bottom edge. makeText(context, text,
 * duration) inflates the view, sets the text and duration, and returns the wrapper; callers then
 * show its public toast field. A pre-draw listener grows the text area from 48 dp to 80 dp
 * whenever the text wraps onto more than one line. The resource-id overload resolves the string
 * and uses Toast.LENGTH_SHORT.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.dusecurity.hydrogen.R;

/**
 * 描述:自定义Toast的实现
 * <p/>
 * <pre>
 * 应用示例:
 * CustomToast.makeText(context, text, Toast.LENGTH_SHORT).toast.show();
 * </pre>
 */
public final class CustomToast {
    private View toastView;
    /**
     * Found by id toast_text inside toastView; makeText throws a RuntimeException if the view
     * cannot be found.
     */
    TextView messageView;
    public android.widget.Toast toast;

    Context context;

    private CustomToast(Context context) {
        this.context = context;
        // 提前设置getApplicationContext，防止context在密集切换的情况下Activity为空.
        toast = new android.widget.Toast(context.getApplicationContext());
    }

    /**
     * 描述:创建一个类似于Toast风格类型的对话框，如果需要传递Resources的文字，请使用context.getText(id)方法获取文字。
     *
     * @param context  上下文容器
     * @param text     显示的文字
     * @param duration 显示时间
     * @return 返回CustomToast实例，通过其toast字段便可显示该类型的Toast
     */
    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        final CustomToast result = new CustomToast(context);
        // The inflater comes from the passed context, while the Toast itself holds the application
        // context.
        final LayoutInflater inflate = (LayoutInflater) result.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        result.toastView = inflate.inflate(R.layout.custom_toast_layout, null);
        result.messageView = (TextView) result.toastView.findViewById(R.id.toast_text);
        final DisplayMetrics dm = result.context.getResources().getDisplayMetrics();
        // The width is the full display width in pixels; the height starts at 48 dp and may be
        // raised by the pre-draw listener.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                dm.widthPixels, (int) com.baidu.xsecurity.common.ui.DensityUtil.dpToPx(result.context, 48));
        result.messageView.setLayoutParams(params);
        // Gravity.BOTTOM with zero offsets places the toast flush against the bottom edge.
        result.toast.setGravity(Gravity.BOTTOM, 0, 0);

        if (null == result.toastView) {
            // no view, we can't use this toast
            throw new RuntimeException("This Toast was not created with CustomToast.makeText()");
        } else {
            result.toast.setView(result.toastView);
            result.messageView = (TextView) result.toastView.findViewById(R.id.toast_text);
        }

        if (null == result.messageView) {
            // no text, we can't use this view
            throw new RuntimeException("This Toast was not created with CustomToast.makeText()");
        } else {
            result.messageView.setText(text);
            // The listener stays registered and runs before every draw; returning true lets each
            // draw proceed.
            result.messageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The line count is known only after layout, so the 80 dp height is applied
                    // here rather than in makeText; text on a single line keeps 48 dp.
                    if (result.messageView.getLineCount() > 1) {
                        final DisplayMetrics dm = result.context.getResources().getDisplayMetrics();
                        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                dm.widthPixels, (int) com.baidu.xsecurity.common.ui.DensityUtil.dpToPx(result.context, 80));
                        result.messageView.setLayoutParams(lp);
                    }
                    return true;
                }
            });
        }

        // duration is passed unchanged to Toast.setDuration, for which Toast defines LENGTH_SHORT
        // and LENGTH_LONG.
        result.toast.setDuration(duration);
        return result;

    }

    /**
     * 描述:创建一个类似于Toast风格类型的对话框，该Toast风格默认持续显示时间为Toast.LENGTH_SHORT。
     *
     * @param context 上下文容器
     * @param resId   显示文字的资源Id
     * @return 返回CustomToast实例，通过其toast字段便可显示该类型的Toast
     */
    public static CustomToast makeText(Context context, int resId) {
        return makeText(context, context.getText(resId), Toast.LENGTH_SHORT);
    }
}
