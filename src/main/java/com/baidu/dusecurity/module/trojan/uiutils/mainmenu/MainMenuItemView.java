/*
 * Menu text item that may draw a badge dot, shown while the styleable flag enables it and the
 * NewFunctionBadges preference under badgeKey is not false. MainMenuView.onClick clears
 * badgeVisible and stores false under that key.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.ui.DisplayUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class MainMenuItemView extends TextView {
    String badgeKey;
    boolean badgeVisible = true;
    private Context context;
    private Paint paint = new Paint();
    private boolean showBadge;

    public MainMenuItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        TypedArray attributes = getContext().obtainStyledAttributes(attributeSet, StyleableAttrs.Styleable.Badge);
        // Index 0 of the Badge styleable enables the dot (default false), and index 1 names its
        // preference key.
        this.showBadge = attributes.getBoolean(0, false);
        this.badgeKey = attributes.getString(1);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once badgeVisible is false the preference is not read again, so a dismissed dot stays
        // hidden; while it is true, a missing key counts as visible.
        if (this.badgeVisible) {
            this.badgeVisible = getContext().getSharedPreferences("NewFunctionBadges", 0).getBoolean(this.badgeKey, true);
        }
        if (this.showBadge && this.badgeVisible) {
            DebugLog.log();
            this.paint.setColor(ContextCompat.getColor(this.context, R.color.common_cr));
            this.paint.setAntiAlias(true);
            this.paint.setDither(true);
            this.paint.setStyle(Paint.Style.FILL);
            // Draws a filled dot of radius 3.5dp at (48dp, 12dp) from the view's top-left, then a
            // 1dp stroked ring of radius 4dp around it. Style and color are set on every draw
            // because both passes share the one Paint.
            canvas.drawCircle(DisplayUtil.dpToPx(this.context, 48.0f), DisplayUtil.dpToPx(this.context, 12.0f), DisplayUtil.dpToPx(this.context, 3.5f), this.paint);
            this.paint.setColor(ContextCompat.getColor(this.context, R.color.common_c4));
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(DisplayUtil.dpToPx(this.context, 1.0f));
            canvas.drawCircle(DisplayUtil.dpToPx(this.context, 48.0f), DisplayUtil.dpToPx(this.context, 12.0f), DisplayUtil.dpToPx(this.context, 4.0f), this.paint);
        }
    }
}
