/*
 * Draws a filled accent circle with the two presenter-supplied paths cut out of it, then masks the
 * result through a radial gradient whose position follows the loading progress. The path setters
 * trigger redraws, while setProgress only stores the value, which then shows on the next redraw.
 * Nothing is drawn while progress is zero or below.
 */
package com.baidu.dusecurity.module.trojan.uiutils.moonbtnview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mvp.view.PresenterView;

public class MoonButtonView extends PresenterView implements MoonButtonContract {
    private int size;
    private Canvas bitmapCanvas;

    private RectF arcBounds = new RectF();
    private Rect clipRect = new Rect();
    private RectF glowBounds = new RectF();
    private RectF halfBounds = new RectF();
    private Path firstPath = new Path();
    private Path secondPath = new Path();
    private Shader glowShader = null;

    private Paint arcPaint;
    private Paint firstPaint;
    private Paint secondPaint;
    private Paint glowPaint;

    private float mLoadingProgress = 0.0f;
    /**
     * Margin in pixels by which the glow rectangle and gradient extend past the view square.
     */
    private int glowPadding = 600;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * view's context here.
     */
    private int accentColor = ContextCompat.getColor(getContext(), R.color.common_c5);

    public MoonButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Paint drawPaint = new Paint();
        drawPaint.setAntiAlias(true);

        arcPaint = new Paint(drawPaint);
        firstPaint = new Paint(drawPaint);
        secondPaint = new Paint(drawPaint);
        glowPaint = new Paint(drawPaint);

        arcPaint.setAntiAlias(true);
        arcPaint.setColor(accentColor);
        // Both cut-out paints start fully transparent; DST_OUT erases by source alpha, so they
        // remove nothing until a path setter gives them an opaque colour.
        firstPaint.setColor(0x0000FF00);
        secondPaint.setColor(0x0000FF00);
        glowPaint.setColor(0xFFFFFFFF);

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mLoadingProgress > 0f) {
            // Three nested layers: circle plus first cut-out, then the second cut-out, then the
            // gradient mask, each restore flattening one layer onto the one below.
            int glowLayer = canvas.saveLayer(0, 0, size, size, null, Canvas.ALL_SAVE_FLAG);
            glowPaint.setShader(glowShader);
            glowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            int secondLayer = canvas.saveLayer(0, 0, size, size, null, Canvas.ALL_SAVE_FLAG);
            secondPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            int firstLayer = canvas.saveLayer(0, 0, size, size, null, Canvas.ALL_SAVE_FLAG);
            {
                firstPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // A full 360-degree wedge including the centre fills the circle inscribed in the
                // size square.
                canvas.drawArc(arcBounds, 0, 360, true, arcPaint);
                canvas.drawPath(firstPath, firstPaint);
                firstPaint.setXfermode(null);
            }
            canvas.restoreToCount(firstLayer);
            canvas.drawPath(secondPath, secondPaint);
            secondPaint.setXfermode(null);

            canvas.restoreToCount(secondLayer);
            // Translation t = (size + glowPadding) * (1 - 2 * progress) / 2 puts the gradient
            // centre at (size + glowPadding) * (1 - progress) on both axes; for size 400 that is
            // 1000 at progress 0, 500 at 0.5 and 0 at 1, sweeping diagonally toward the top-left.
            canvas.translate((size + glowPadding) * (1 - mLoadingProgress * 2) / 2f, (size + glowPadding) * (1 - mLoadingProgress * 2) / 2f);
            // DST_IN scales the layer by the gradient's alpha, 0x33 at the centre and zero from
            // 65% of the radius outward.
            canvas.drawRect(glowBounds, glowPaint);
            glowPaint.setXfermode(null);

            canvas.restoreToCount(glowLayer);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w > 0 && h > 0){
            // Drawing uses the square of the shorter side anchored at the top-left.
            size = Math.min(w,h);

            arcBounds.set(0,0,size,size);
            clipRect.set(0,0,size,size);
            halfBounds.set(0,0,size,size/2);

            glowBounds.set(-glowPadding,-glowPadding,size + glowPadding,size + glowPadding);

            if(size > 0){
                glowShader = new RadialGradient((size + glowPadding)/2,(size + glowPadding)/2,(size + glowPadding)/2,
                        new int[] { 0x33FFFFFF, 0x00FFFFFF, 0x00FFFFFF }, new float[] { 0, 0.65f, 1 }, Shader.TileMode.CLAMP);
            }

            Bitmap bitmap = Bitmap.createBitmap(size,size, Bitmap.Config.RGB_565);
            bitmap.eraseColor(Color.TRANSPARENT);
            bitmapCanvas = new Canvas(bitmap);


            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    @Override
    public final void setFirstPath(Path path) {
        // Keeps the caller's Path reference, so the presenter's later in-place edits appear on the
        // next draw.
        firstPath = path;
        firstPaint.setColor(0xFFFFFFFF);
        invalidate();
    }

    @Override
    public final void setSecondPath(Path path) {
        secondPath = path;
        secondPaint.setColor(0xFF00ffff);
        invalidate();
    }

    @Override
    public final void setProgress(float progress) {
        mLoadingProgress = progress;
    }
}
