/*
 * Lets a TextView route taps to spans by mapping each touch point to a character offset and acting
 * on the span found there. On press it selects the span's text, and on release it runs the span's
 * click. Clickable spans are tried before ActionImageSpan, and a touch on neither clears the
 * selection. One shared instance is created the first time it is requested.
 */
package com.baidu.dusecurity.module.trojan.uiutils.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Simple MovementMethod class that dispatches clicks to ClickableSpan and ActionImageSpan
 *
 * 此类把点击事件分发给ClickableSpan和ActionImageSpan
 *
 */
public final class SpanLinkMovementMethod extends LinkMovementMethod {

    private static SpanLinkMovementMethod instance;

    public static SpanLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new SpanLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll. For example, a touch at x=50 with 10 px total left padding and 5 px
            // horizontal scroll lands at layout x=45.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Touches above or below the text resolve to the first or last line, so every touch
            // yields some offset.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at off returns the spans that cover that offset; where several
            // overlap, only the first one found is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            ActionImageSpan[] imageSpan = buffer.getSpans(off, off, ActionImageSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else if (imageSpan.length != 0) {

                if (action == MotionEvent.ACTION_UP) {
                    imageSpan[0].onSpanClick();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(imageSpan[0]), buffer
                            .getSpanEnd(imageSpan[0]));
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        // Moves and other actions, and touches that hit no span, return false, and the superclass
        // handler is not called for them.
        return false;
    }

}
