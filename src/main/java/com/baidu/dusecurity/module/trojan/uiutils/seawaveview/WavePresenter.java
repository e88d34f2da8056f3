/*
 * Drives a WaveView. It starts a one-time background build of the three cached path lists, gives
 * the view the list for its style, and ticks the view on a timer. onAttached must run before
 * setStyle or any tick, since both use waveView. The first init across all presenters starts the
 * build with its own size and context, and every registered presenter gets onTick when the build
 * ends. setStyle may hand over a still-empty list, which onTick replaces. startTimer posts a
 * message every 30 ms to a Handler that calls moveWave, and stopTimer cancels it.
 */
package com.baidu.dusecurity.module.trojan.uiutils.seawaveview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;

import com.baidu.dusecurity.module.trojan.TrojanStyle;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class WavePresenter extends BasePresenter implements WaveTicker {
    WaveView waveView;
    RefreshHandler refreshHandler;

    private Timer timer;
    private int style = 1;
    private Context context;
    private int width;
    private int height;

    @Override
    public final void onAttached(HasContext pView) {
        // Throws ClassCastException unless the view implements WaveView.
        waveView = (WaveView) pView;
    }

    public final void init(Context context, int widthPixels, int heightPixels) {
        this.context = context;
        width = widthPixels;
        height = heightPixels;
        WavePathCache instance;
        // register
        instance = WavePathCache.getInstance();
        boolean registered = false;
        // Compared by identity, so repeated init calls leave one entry; a collected presenter
        // later yields null and is skipped.
        for (int i = 0; i < instance.listeners.size(); i++) {
            if (((WeakReference) instance.listeners.get(i)).get() == this) {
                registered = true;
                break;
            }
        }
        if (!registered) {
            instance.listeners.add(new WeakReference(this));
        }
        // start
        instance = WavePathCache.getInstance();
        boolean startJob = false;
        // Later presenters reuse lists built with the first presenter's width, height and context.
        if(!instance.initialized) {
            instance.initialized = true;
            startJob = true;
        }
        boolean running = WavePathCache.getInstance().running;
        if(startJob && !running) {
            DebugLog.e();
            new Thread() {
                @Override
                public final void run() {

                    // Builds lists 2, 1, 3 in order on this thread; running is set only after all
                    // three exist.
                    buildPathList(2);

                    buildPathList(1);

                    buildPathList(3);

                    WavePathCache instance = WavePathCache.getInstance();
                    instance.running = true;
                    // callback
                    for(int i = 0; i < instance.listeners.size(); i++) {
                        WeakReference listener = (WeakReference) instance.listeners.get(i);
                        WaveTicker ticker = (WaveTicker) listener.get();
                        if(ticker != null)
                            ticker.onTick();
                    }
                }
            }.start();
        }

    }

    public final void startTimer() {
        if (refreshHandler == null) {
            // The no-argument Handler binds to the looper of the thread calling startTimer, so
            // moveWave runs there.
            refreshHandler = new RefreshHandler();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                refreshHandler.sendMessage(refreshHandler.obtainMessage());
            }
        };
        if (timer == null) {
            timer = new Timer(true);
        }
        // Starts at once, then every 30 ms; each call adds another task to the same timer, so two
        // calls without stopTimer double the tick rate.
        timer.schedule(timerTask, 0, 30);
    }

     public final void stopTimer() {
         if (timer != null) {
             // A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a
             // new one.
             timer.cancel();
             timer = null;
         }
     }

    public final void setStyle(int pStyle) {
        // Maps the style onto lists 1 to 3: 4 gives 1, 5 gives 2, and 6 or 0 give 3.
        style = pStyle % 3 == 0 ? 3 : pStyle % 3;
        int stepDp = 6;
        int maxOffsetDp = 120;
        int startColor = TrojanStyle.style1StartColor;
        int endColor = TrojanStyle.style1EndColor;
        int heightDp = 8;
        // maxOffsetDp and heightDp equal the wavelength and amplitude each list was built with
        // (120/8, 130/6, 100/10 dp), which keeps the wrap in moveWave aligned with the wave
        // period; styles 4 to 6 reuse those sizes with other colors and a step of 6.
        switch (pStyle) {
            case 1:
                stepDp = 3;
                break;
            case 2:
                maxOffsetDp = 130;
                heightDp = 6;
                stepDp = 2;
                startColor = TrojanStyle.style2StartColor;
                endColor = TrojanStyle.style2EndColor;
                break;
            case 3:
                maxOffsetDp = 100;
                heightDp = 10;
                stepDp = 3;
                startColor = TrojanStyle.style3StartColor;
                endColor = TrojanStyle.style3EndColor;
                break;
            case 4:
                startColor = TrojanStyle.style4StartColor;
                endColor = TrojanStyle.style4EndColor;
                break;
            case 5:
                maxOffsetDp = 130;
                heightDp = 6;
                startColor = TrojanStyle.style5StartColor;
                endColor = TrojanStyle.style5EndColor;
                break;
            case 6:
                maxOffsetDp = 100;
                heightDp = 10;
                startColor = TrojanStyle.style6StartColor;
                endColor = TrojanStyle.style6EndColor;
                break;
            default:
                stepDp = 3;
                break;
        }
        // configure must come first, because setWaveList reads the gradient colors it stores.
        waveView.configure(startColor, endColor, maxOffsetDp, heightDp, stepDp);
        waveView.setWaveList(WavePathCache.getInstance().getPathList(style));
    }

    @SuppressLint("HandlerLeak")
    protected final class RefreshHandler extends Handler {
        public RefreshHandler() {}

        @Override
        public final void handleMessage(Message msg) {
            waveView.moveWave();
        }
    }

    // Implementation of WaveTicker.onTick(), listening to read finished
    @Override
    public final void onTick() {
        // Called once the build finishes, this swaps in the filled list for the current style.
        new StringBuilder("getWaveCurrentList: ").append(style);
        // 赋值新的
        waveView.setWaveList(WavePathCache.getInstance().getPathList(style));
    }

    // Fills the cached path list with the given id (1: primary, 2: secondary, 3: tertiary)
    private void buildPathList(int listId) {
        // Cases 2 and 3 repeat the buildPaths loop for the secondary and tertiary lists at 130
        // dp/6 dp and 100 dp/10 dp; id 1 and other ids use buildPaths at 120 dp/8 dp; each list
        // fills only while empty.
        switch (listId) {
            case 1: {
                WavePathCache.getInstance().buildPaths(width, height,
                        (int) DensityUtil.dpToPx(context, 120),
                        (int) DensityUtil.dpToPx(context, 8));
                break;
            }
            case 2: {
                WavePathCache.getInstance();
                int waveLength = (int) DensityUtil.dpToPx(context, 130);
                int amplitude = (int) DensityUtil.dpToPx(context, 6);
                if (WavePathCache.secondaryPaths.size() <= 0) {
                    for (int offset = 0; offset <= waveLength * 2; offset++) {
                        Path path = TrojanStyle.waveDirection == TrojanStyle.reversedDirection ?
                                WavePathCache.createReversedWavePath(offset, amplitude, waveLength, width, height)
                                : WavePathCache.createWavePath(-offset, amplitude, waveLength, width, height);
                        WavePathCache.secondaryPaths.add(offset, path);
                    }
                }
                break;
            }
            case 3: {
                WavePathCache.getInstance();
                int waveLength = (int) DensityUtil.dpToPx(context, 100);
                int amplitude = (int) DensityUtil.dpToPx(context, 10);
                if (WavePathCache.tertiaryPaths.size() <= 0) {
                    for (int offset = 0; offset <= waveLength * 2; offset++) {
                        Path path = TrojanStyle.waveDirection == TrojanStyle.reversedDirection ?
                                WavePathCache.createReversedWavePath(offset, amplitude, waveLength, width, height)
                                : WavePathCache.createWavePath(-offset, amplitude, waveLength, width, height);
                        WavePathCache.tertiaryPaths.add(offset, path);
                    }
                }
                break;
            }
            default: {
                WavePathCache.getInstance().buildPaths(width, height,
                        (int) DensityUtil.dpToPx(context, 120),
                        (int) DensityUtil.dpToPx(context, 8));
                break;
            }
        }
    }
}
