/*
 * A LinearLayout subclass with no behaviour of its own: its four constructors only forward to the
 * matching LinearLayout constructors, so it can be inflated from XML or built in code, with or
 * without a default style.
 */
package com.baidu.brain.viewgenerator.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DefaultImageView extends LinearLayout {

    public DefaultImageView(Context context) {
        super(context);
    }

    public DefaultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DefaultImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
