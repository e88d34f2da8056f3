/*
 * Draws an animated wave, filled with a vertical gradient that runs from deepColor at the bottom
 * to shallowColor at the top. The wave shape for a horizontal offset comes from buildWavePath or
 * buildMirroredWavePath. On the first layout, a background thread stores one path per offset for
 * three preset wave sizes in static lists shared by every instance, and set_animData picks the
 * list onDraw uses. startWave runs a timer that posts to WaveHandler every 30 ms; the handler
 * advances offset and wraps it after two wavelengths. onDraw draws the path for the current offset
 * and calls invalidate, so drawing repeats at frame rate while the timer only moves offset.
 */
package com.baidu.dusecurity.module.trojan.view.anima;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.dusecurity.module.trojan.TrojanStyle;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class SeaWave extends View {

    /**
     * Horizontal phase in pixels, advanced by WaveHandler; once the prepared lists exist it is
     * also the index into currentWaves.
     */
    private int offset = 0;
    /**
     * Pixels by default; setM_wave_len converts its dp argument before storing it here.
     */
    private int waveLength = 300;
    private int amplitude = 20;
    private int animType = 1;
    private int shallowColor;
    private int deepColor;
    /**
     * Pixels added to offset per 30 ms tick, so the default 2 moves the wave about 67 px per
     * second.
     */
    private int speed = 2;
    private Shader shader;
    /**
     * Set in onLayout and read both by the preparation thread and by the live path build in
     * onDraw.
     */
    int width = 0;
    int height = 0;
    private Paint paint = new Paint();
    private Path path = new Path();
    private Timer timer;
    private WaveHandler handler;

    /**
     * Static, so the path lists are built once for all instances, at the size of the first view
     * laid out. prepared blocks a second build, and wavesReady tells onDraw the lists may be read.
     */
    static boolean prepared = false;
    static boolean wavesReady = false;
    /**
     * CopyOnWriteArrayList lets the preparation thread add paths while the UI thread reads the
     * same list.
     */
    static CopyOnWriteArrayList typeOneWaves = new CopyOnWriteArrayList();
    static CopyOnWriteArrayList typeTwoWaves = new CopyOnWriteArrayList();
    static CopyOnWriteArrayList typeThreeWaves = new CopyOnWriteArrayList();
    /**
     * Static and null until set_animData runs; while it is null or empty, onDraw only logs once
     * the lists are ready.
     */
    private static CopyOnWriteArrayList currentWaves = null;

    public SeaWave(Context context) {
        super(context);
    }

    public SeaWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeaWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 生成从右向左延伸的波浪路径，并闭合到底部
    static Path buildWavePath(int offset, int amplitude, int waveLength, int width, int height) {
        Path wavePath = new Path();
        // The start is two wavelengths right of width+offset, so the right edge stays covered even
        // at offset -2*waveLength, the most negative value PrepareScanWaveData passes.
        wavePath.moveTo(offset + width + waveLength * 2, 0);
        int i = -2;
        // Each pass adds two cubic segments, each one wavelength wide leftward: one down to
        // amplitude (y grows downward) and one back up to 0, with control points a third of a
        // wavelength in from their ends. For width 300 and waveLength 120 the loop runs with i =
        // -2, 0, 2 and stops at i = 4: six segments from offset+540 to offset-180.
        do {
            wavePath.cubicTo(
                    offset + width - i * waveLength - waveLength / 3,
                    0,
                    offset + width - (i + 1) * waveLength
                            + waveLength / 3, amplitude,
                    offset + width - (i + 1) * waveLength,
                    amplitude);
            i++;

            wavePath.cubicTo(
                    offset + width - i * waveLength - waveLength / 3,
                    amplitude,
                    offset + width - (i + 1) * waveLength
                            + waveLength / 3, 0,
                    offset + width - (i + 1) * waveLength,
                    0);
            i++;
        } while (i * waveLength < width);
        // Runs from the last wave point down to the bottom-left corner, then across to
        // bottom-right; close() returns to the start, so the fill is everything under the wave.
        wavePath.lineTo(0, height);
        wavePath.lineTo(width, height);
        wavePath.close();
        return wavePath;
    }

    // 生成从左向右延伸的波浪路径，并闭合到底部
    static Path buildMirroredWavePath(int offset, int amplitude, int waveLength, int width, int height) {
        Path wavePath = new Path();

        // A mirror of buildWavePath that starts two wavelengths left of offset and steps
        // rightward. PrepareScanWaveData passes a growing offset here and a shrinking one to
        // buildWavePath, so the two styles scroll in opposite directions.
        wavePath.moveTo(offset -waveLength * 2, 0);
        int i = -2;
        do {
            wavePath.cubicTo(
                    offset + i * waveLength + waveLength / 3,
                    0,
                    offset + (i + 1) * waveLength - waveLength / 3, amplitude,
                    offset + (i + 1) * waveLength,
                    amplitude);
            i++;

            wavePath.cubicTo(
                    offset + i * waveLength + waveLength / 3,
                    amplitude,
                    offset + (i + 1) * waveLength - waveLength / 3, 0,
                    offset + (i + 1) * waveLength,
                    0);
            i++;
        } while (i * waveLength < width);
        // The wave ends on the right, so the right corner comes first.
        wavePath.lineTo(width, height);
        wavePath.lineTo(0, height);
        wavePath.close();
        return wavePath;
    }

    /**
     * Overrides View.getHandler and returns a new WaveHandler on each call; startWave stores the
     * first one and reuses it. The Handler is bound to the calling thread's Looper, so startWave
     * must run on a thread that has one.
     */
    @Override
    public WaveHandler getHandler() {
        return new WaveHandler(this);
    }

    /**
     * Each call schedules another 30 ms task without removing earlier ones, so two calls with no
     * stopWave between them double the rate at which offset advances.
     */
    public final void startWave() {
        DebugLog.debug();
        if(handler == null){
            handler = getHandler();
            DebugLog.debug();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, but sendMessage hands the step to the handler's Looper
                // thread, so offset changes happen there.
                handler.sendMessage(handler.obtainMessage());
            }
        };
        if(timer == null){
            DebugLog.debug();
            // A daemon timer thread, so the timer does not keep the process alive.
            timer = new Timer(true);
        }
        timer.schedule(task, 0, 30);
    }

    public final void stopWave(){
        // Cancelling drops every scheduled task. The field is nulled because a cancelled Timer
        // throws IllegalStateException on schedule, so the next startWave needs a new one.
        if(timer != null){
            timer.cancel();
            timer = null;
            DebugLog.debug();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is refreshed and the gradient rebuilt on every layout; colors set after a layout
        // reach the screen only at the next one.
        width = getWidth();
        height = getHeight();
        /**
         * 步骤0：创建渐变
         */
        shader = new LinearGradient(width / 2, height,
                width / 2, 0, new int[] { getM_deep_color(), getM_shallow_color() },
                new float[] { 0, 1 }, Shader.TileMode.REPEAT);
        // Preparation runs once, on a background thread, at this view's size. Until wavesReady is
        // set, onDraw builds a path on every frame instead.
        if (!prepared) {
            final int finalWidth = width;
            final int finalHeight = height;
            DebugLog.debug();
            width = finalWidth;
            height = finalHeight;
            final Thread prepareThread = new Thread() {
                @Override
                public void run() {
                        if (!prepared) {
                            // prepared is set before the lists are built, and wavesReady only
                            // after all three are filled.
                            prepared = true;
                            PrepareScanWaveData(2, SeaWave.this.width, SeaWave.this.height);
                            PrepareScanWaveData(1, SeaWave.this.width, SeaWave.this.height);
                            PrepareScanWaveData(3, SeaWave.this.width, SeaWave.this.height);
                            wavesReady = true;
                        }
                }
            };
            prepareThread.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setShader(shader);
        if (wavesReady) {
            // When set_animData has not run, or its list is still empty, nothing is drawn and only
            // a log is written.
            if (null != currentWaves && currentWaves.size() > 0) {
                int wavesNum = currentWaves.size();
                // The handler wraps offset at twice this view's waveLength, which can exceed the
                // prepared list's length; in that case the last prepared path is drawn.
                if (offset >= wavesNum){
                    canvas.drawPath((Path)currentWaves.get(wavesNum - 1), paint);
                    new StringBuilder("waveCurrentList size:").append(String.valueOf(currentWaves.size())).append("offset: ").append(offset);
                    DebugLog.debug();
                }else {
                    canvas.drawPath((Path)currentWaves.get(offset), paint);
                }
            } else {
                DebugLog.debug();
            }
        }else {
            // Before the lists are ready, the path is built from the view's own waveLength and
            // amplitude, whose defaults differ from the preset sizes used for the lists.
            path = buildWavePath(offset, amplitude, waveLength, width, height);
            canvas.drawPath(path, paint);

        }

        /**
         * 步骤6：刷新界面，推动动画播放
         */
        invalidate();
    }

    /**
     * 获取单个波峰的宽度
     *
     * @return 单个波峰的宽度
     */
    public int getM_wave_len() {
        return waveLength;
    }

    /**
     * 设置单个波峰的宽度，单位：dp
     *
     * @param waveLength
     *            单个波峰的宽度
     */
    public void setM_wave_len(int waveLength) {
        // The converted value is stored, so getM_wave_len and WaveHandler work with it rather than
        // with the dp value passed here.
        this.waveLength = (int) DensityUtil.dpToPx(getContext(), waveLength);
    }

    /**
     * 获取波峰的振幅
     *
     * @return 波峰的振幅
     */
    public int getM_amplitude() {
        return amplitude;
    }

    /**
     * 设置波峰的振幅
     *
     * @param amplitude
     *            波峰的振幅
     */
    public void setM_amplitude(int amplitude) {
        // The argument is converted with DensityUtil.dpToPx as in setM_wave_len, and
        // getM_amplitude returns the converted value.
        this.amplitude = (int) DensityUtil.dpToPx(getContext(), amplitude);
    }

    /**
     * 获取波峰线的偏移量
     *
     * @return 波峰线的偏移量
     */
    public int getM_offset() {
        return offset;
    }

    /**
     * 设置波峰线的偏移量
     *
     * @param offset
     *            波峰线的偏移量
     */
    public void setM_offset(int offset) {
        // There is no range check. WaveHandler keeps its own writes within 0 to just under twice
        // waveLength, while a negative value would make currentWaves.get throw in onDraw.
        this.offset = offset;
    }

    /**
     * 获取波的移动速度
     *
     * @return 波的移动速度
     */
    public int getM_speed() {
        return speed;
    }

    /**
     * 设置波的移动速度，值越大移动越快
     *
     * @param speed
     *            波的移动速度
     */
    public void setM_speed(int speed) {
        this.speed = speed;
    }

    public int getM_shallow_color() {
        return shallowColor;
    }

    public void setM_shallow_color(int shallowColor) {
        this.shallowColor = shallowColor;
    }

    public int getM_deep_color() {
        return deepColor;
    }

    public void setM_deep_color(int deepColor) {
        this.deepColor = deepColor;
    }

    /**
     * Colors only reach the gradient when onLayout next runs.
     */
    public final void setColors(int deep, int shallow) {
        setM_deep_color(deep);
        setM_shallow_color(shallow);
    }

    /**
     * currentWaves is static, so this changes the wave drawn by every SeaWave; the chosen list may
     * still be empty if preparation has not run. Any value other than 2 or 3 selects the first
     * list.
     */
    public void set_animData(int animType) {
        this.animType = animType;
        switch (animType) {
            case 1:
                currentWaves = typeOneWaves;
                break;
            case 2:
                currentWaves = typeTwoWaves;
                break;
            case 3:
                currentWaves = typeThreeWaves;
                break;
            default:
                currentWaves = typeOneWaves;
                DebugLog.debug();
                break;
        }
    }

    /**
     * Holds the view through a weak reference, so pending messages do not keep it reachable; once
     * the view is collected, messages are ignored.
     */
    protected static final class WaveHandler extends Handler {
        private final WeakReference waveRef;

        public WaveHandler(SeaWave waveView) {
            waveRef = new WeakReference(waveView);
        }

        @Override
        public void handleMessage(Message msg) {
            SeaWave waveView = (SeaWave) waveRef.get();
            if (waveView != null) {
                // With waveLength 300 and speed 2, offset goes 0, 2, …, 598; the next step reaches
                // 600 and resets to 0. With speed 7, 595+7=602 is first capped to 600 and then
                // reset.
                int offset = waveView.getM_offset() + waveView.getM_speed();
                if (offset > waveView.getM_wave_len() * 2) {
                    offset = waveView.getM_wave_len() * 2;
                }
                waveView.setM_offset(offset);
                if (waveView.getM_offset() == waveView.getM_wave_len() * 2) {
                    waveView.setM_offset(0);
                }

            }
        }
    }

    // 预先计算指定状态下每个偏移量对应的波浪路径
    private static void PrepareScanWaveData(int state, int width, int height) {

        CopyOnWriteArrayList dataLists;
        // Sizes in dp, converted below: the first list uses 120 and 8, the second 130 and 6, the
        // third 100 and 10.
        int waveLength = 120;
        int amplitude = 8;
        switch (state){
            case 1:
                dataLists = typeOneWaves;
                break;
            case 2:
                dataLists = typeTwoWaves;
                waveLength = 130;
                amplitude = 6;
                break;
            case 3:
                dataLists = typeThreeWaves;
                waveLength = 100;
                amplitude = 10;
                break;
            default:
                dataLists = typeOneWaves;
                break;
        }
        // A list that already holds paths is left alone, so each list is filled once.
        if (dataLists.size() > 0){
            return;
        } else {
            new StringBuilder("PrepareScanWaveData state: ").append(String.valueOf(state));
            DebugLog.debug();
        }

        waveLength = (int)DensityUtil.dpToPx(AppContext.context, waveLength);
        amplitude = (int)DensityUtil.dpToPx(AppContext.context, amplitude);
        // One path per pixel of offset, from 0 to twice the wavelength inclusive: a 240 px
        // wavelength gives 481 paths, and each index equals the offset onDraw looks up.
        for (int i = 0 ;i <= 2 * waveLength; i++){
            Path path = null;
            // The style is read at preparation time, so the stored paths keep that direction
            // afterwards.
            if (TrojanStyle.currentStyle == TrojanStyle.mirroredStyle){
                path = buildMirroredWavePath(i, amplitude, waveLength, width, height);
            }else {
                path = buildWavePath(-i, amplitude, waveLength, width, height);
            }
            dataLists.add(i, path);
        }
    }

}
