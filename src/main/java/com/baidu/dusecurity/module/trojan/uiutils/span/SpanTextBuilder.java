/*
 * Builds a SpannableString step by step, adding size and image spans and sharing one ClickCallback
 * with the clickable spans it creates. withText must be called first, because the other methods
 * act on the text it creates; calling it again replaces both the text and the callback. Image
 * spans and ClickSpan instances read the callback when they are clicked, not when they are made.
 */
package com.baidu.dusecurity.module.trojan.uiutils.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.baidu.xsecurity.common.util.log.DebugLog;

public final class SpanTextBuilder {

    public static final class Builder {

        public SpannableString text = null;

        ClickCallback callback;

        /**
         * 将字符串加入到Builder对象。
         */
        public Builder withText(ClickCallback callback, String str) {
            this.callback = callback;
            this.text = new SpannableString(str);
            return this;
        }

        /**
         * 设置对应区间字体大小
         */
        public Builder setTextSize(int size, int begin, int end) {
            // Passing true makes size a dip value. begin and end are character offsets, and
            // setSpan throws IndexOutOfBoundsException if they fall outside the text.
            text.setSpan(new AbsoluteSizeSpan(size, true), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * 根据 drawable 设置 图片span。
         */
        public Builder addImage(Drawable drawable, int begin, int end) {
            // An ImageSpan draws its drawable within the drawable's bounds, so the bounds are set
            // to its intrinsic size first; a drawable with no intrinsic size reports -1 for each
            // dimension.
            drawable.setBounds(0, 0,
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());

            ImageSpan span = new ActionImageSpan(drawable) {

                @Override
                public void onSpanClick() {

                    if (callback != null) {
                        callback.onSpanClick();
                    }
                    DebugLog.e();
                }
            };

            text.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * A clickable stretch of text that runs the callback given to withText.
         */
        public final class ClickSpan extends ClickableSpan {
            @Override
            public void onClick(View widget) {
                if (callback != null) {
                    callback.onSpanClick();
                }
            }
        }

        /**
         * 回调接口。
         */
        public interface ClickCallback {
            void onSpanClick();

        }
    }

}
