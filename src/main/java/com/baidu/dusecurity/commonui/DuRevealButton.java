/*
 * Horizontal, centered, clickable LinearLayout that inflates du_reveal_button into itself and
 * shows text in its labeltext TextView. Every constructor builds the views the same way. Only the
 * two-argument constructor reads an initial text from attributes and applies it to the label.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;

/**
 * Clickable layout showing a single text label
 *
 */
public class DuRevealButton extends LinearLayout {
    private TextView label;
    /**
     * Set only from attributes in the two-argument constructor; setText writes to the label
     * directly and leaves this field unchanged.
     */
    private CharSequence text;

    public DuRevealButton(Context context) {
        super(context);
        setupViews(context);
    }

    public DuRevealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                StyleableAttrs.Styleable.DuRevealButton, 0, 0);

        // Index 0 is the first attribute in the DuRevealButton styleable array; it is null when
        // the attribute is absent.
        text = a.getText(0);
        a.recycle();

        // Views are built by every constructor; this one also applies the label text from attrs.
        setupViews(context);
        // findViewById returns null if the inflated layout has no labeltext view, so the text is
        // applied only when the label exists.
        if (label != null) {
            label.setText(text);
            // A non-clickable label does not consume taps, so they reach this layout's own click
            // listener.
            label.setClickable(false);
        }
    }

    public DuRevealButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews(context);
    }

    private void setupViews(final Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.du_reveal_button, this, true);

        label = (TextView) findViewById(R.id.labeltext);

        final Resources resources = context.getResources();
        final int buttonHeight = resources.getDimensionPixelSize(R.dimen.trojan_scanfinish_scan_button_height);
        // Full width, with the height taken from a dimension resource; params that a parent or
        // inflater assigns later replace these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        setBackgroundResource(R.drawable.green_button_selector);

        setClickable(true);
    }

    /**
     * Set button text
     */
    public void setText(String text) {
        // Throws NullPointerException if the inflated layout has no labeltext view.
        label.setText(text);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
    }
}
