/*
 * Draws a small outlined dot at a fixed offset as a badge and stores its dismissal in the
 * NewFunctionBadges preferences under a per-view key. A draw shows the dot only when the platform
 * is KitKat or newer, the stored flag is still true, temporary visibility is on and the showBadge
 * attribute is set. hide clears the flag persistently.
 */
package com.baidu.dusecurity.module.trojan.uiutils.badgeview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.baidu.dusecurity.StyleableAttrs;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mvp.view.PresenterView;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class BadgeView extends PresenterView implements BadgeViewContract {

    private String prefKey;
    private boolean showBadge;
    private boolean visible = true;

    private boolean temporaryVisible;

    private float radius;
    private int fillColor, strokeColor;
    private float strokeWidth;
    private float offsetX, offsetY;
    private Context context;

    /**
     * Attributes are read by position in the Badge styleable array. The defaults are offsets of
     * -20 px, a 3.5 dp radius and a 1 dp stroke, and a missing key falls back to NewFunctionBadge.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.Styleable.Badge);
        showBadge = array.getBoolean(0, false);
        prefKey = array.getString(1);
        if (prefKey == null) {
            prefKey = "NewFunctionBadge";
        }
        offsetX = array.getDimension(2, -20.0f);
        offsetY = array.getDimension(3, -20.0f);
        radius = array.getDimension(4, DensityUtil.dpToPx(this.context, 3.5f));
        fillColor = array.getColor(6, ContextCompat.getColor(this.context, R.color.common_cr));
        strokeColor = array.getColor(7, ContextCompat.getColor(this.context, R.color.common_c4));
        strokeWidth = array.getDimension(5, DensityUtil.dpToPx(this.context, 1));
        array.recycle();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            visible = false;
        }

        // visible only ever changes from true to false in this instance. Once the stored flag or
        // hide turns it off, later draws skip the preference read and the badge stays off.
        if (visible) {
            visible = getContext().getSharedPreferences("NewFunctionBadges", Context.MODE_PRIVATE).getBoolean(prefKey, true);
        }

        if (visible && temporaryVisible && showBadge) {
            new StringBuilder("drawBadge(), draw badge ").append(prefKey);
            DebugLog.log();
            Paint paint = new Paint();
            paint.setColor(fillColor);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(offsetX, offsetY, radius, paint);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The stroke is centred on the path, so adding half its width puts the ring just
            // outside the fill. For example, radius 10 px and stroke 2 px give a ring spanning 10
            // to 12 px.
            canvas.drawCircle(offsetX, offsetY, radius + strokeWidth / 2f, paint);
        }

    }

    @Override
    public final void hide() {
        // Only a call made while visible writes the preference. apply saves it in the background,
        // and invalidate redraws without the badge.
        if (visible) {
            visible = false;
            SharedPreferences.Editor editor = getContext().getSharedPreferences("NewFunctionBadges", Context.MODE_PRIVATE).edit();
            editor.putBoolean(prefKey, false);
            editor.apply();
            new StringBuilder("invisibleBadge() invisible badge").append(prefKey);
            DebugLog.log();
            invalidate();
        }
    }

    @Override
    public void setBadgeTemporaryVisible(boolean visible) {
        temporaryVisible = visible;
        invalidate();
    }
}
