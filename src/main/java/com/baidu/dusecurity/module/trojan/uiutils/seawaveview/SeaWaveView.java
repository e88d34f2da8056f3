/*
 * Animates a filled wave by drawing one precomputed Path per frame from a shared list, painted
 * with a vertical gradient. A presenter first calls configure to store the colors, step and wrap
 * range, then calls setWaveList to hand over the cached paths. Each moveWave call advances the
 * frame index and requests a redraw, and onDraw draws the path at that index. The ready flag and
 * the list are static, so every instance draws whichever list was set last. The gradient is built
 * only when setWaveList runs after the view has a nonzero size.
 */
package com.baidu.dusecurity.module.trojan.uiutils.seawaveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.baidu.dusecurity.mvp.view.PresenterView;
import com.baidu.xsecurity.common.ui.DensityUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class SeaWaveView extends PresenterView implements WaveView {

    private int m_wave_len;
    private int m_amplitude;
    private int m_offset;
    private int m_shallow_color;
    private int m_deep_color;
    private int m_speed = 2;

    private Paint wavePaint = new Paint();
    private Path wavePath = new Path();
    private Paint secondPaint = new Paint();
    private Path secondPath = new Path();

    private int viewWidth;
    private int viewHeight;

    private Shader shader;
    /**
     * Static and shared by all instances; any setWaveList call sets it, even with an empty list.
     */
    private static boolean waveReady = false;
    private static CopyOnWriteArrayList waveList = null;

    /**
     * Current frame, an index into waveList; moveWave wraps it to 0 on reaching maxOffset*2.
     */
    private int index;
    /**
     * Raw index increment per frame; configure stores it without conversion, so it counts paths,
     * not pixels.
     */
    private int step;
    private int maxOffset;
    private int heightPx;

    private int gradientStartColor;
    private int gradientEndColor;

    public SeaWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeaWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a non-empty list arrives, since the background path build may
        // still be running.
        if (waveReady && waveList != null && waveList.size() > 0) {
            int size = waveList.size();
            // When the index passes the end, for example with a list built for a shorter
            // wavelength than maxOffset, the last path is drawn instead.
            if(index >= size) {
                canvas.drawPath((Path) waveList.get(size - 1), wavePaint);
                new StringBuilder("waveCurrentList size:").append(String.valueOf(waveList.size())).append("offset: ").append(String.valueOf(m_offset));
            }else
                canvas.drawPath((Path) waveList.get(index), wavePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public int getM_wave_len() {
        return m_wave_len;
    }

    public void setM_wave_len(int pWaveLen) {
        // Takes dp and stores pixels, so the getter returns pixels.
        m_wave_len = (int) DensityUtil.dpToPx(getContext(), pWaveLen);
    }

    public int getM_amplitude() {
        return m_amplitude;
    }

    public void setM_amplitude(int pAmplitude) {
        m_amplitude = (int) DensityUtil.dpToPx(getContext(), pAmplitude);
    }

    public int getM_offset() {
        return m_offset;
    }

    public void setM_offset(int pOffset) {
        this.m_offset = pOffset;
    }

    public int getM_speed() {
        return m_speed;
    }

    public void setM_speed(int pSpeed) {
        this.m_speed = pSpeed;
    }

    public int getM_shallow_color() {
        return m_shallow_color;
    }

    public void setM_shallow_color(int pShallowColor) {
        this.m_shallow_color = pShallowColor;
    }

    public int getM_deep_color() {
        return m_deep_color;
    }

    public void setM_deep_color(int pDeepColor) {
        this.m_deep_color = pDeepColor;
    }

    @Override
    public final void setWaveList(final CopyOnWriteArrayList pList) {
        waveReady = true;
        waveList = pList;
        if (viewWidth > 0 && viewHeight > 0) {
            // Runs from bottom center (start color) to top center (end color), so the fill changes
            // color upward.
            shader = new LinearGradient(viewWidth / 2, viewHeight, viewWidth
                    / 2, 0, new int[]{gradientStartColor, gradientEndColor}, new float[]{0, 1.0f}, Shader.TileMode.REPEAT);
            wavePaint.setAntiAlias(true);
            wavePaint.setShader(shader);
        }
    }

    @Override
    public final void moveWave() {
        // With maxOffset 240 px and step 3, the index goes 0, 3, …, 477, then 480 is clamped and
        // wraps to 0. A cached path two wavelengths along matches path 0, so the loop joins
        // smoothly when maxOffset equals the list's wavelength.
        index += step;
        index = index > maxOffset * 2 ? maxOffset * 2 : index;
        if(index == maxOffset * 2)
            index = 0;
        invalidate();
    }

    @Override
    public final void configure(int startColor, int endColor, int widthDp, int heightDp, int step) {
        gradientStartColor = startColor;
        gradientEndColor = endColor;
        // Converted to pixels so the wrap range matches the one-pixel offsets between cached
        // paths.
        maxOffset = (int)DensityUtil.dpToPx(getContext(), widthDp);
        heightPx = (int)DensityUtil.dpToPx(getContext(), heightDp);
        this.step = step;
        // 直接走下onDraw
        invalidate();
    }
}
