/*
 * Builds and holds lists of closed wave Paths, one for each pixel of horizontal shift across two
 * wavelengths, so a view can animate by stepping through them instead of building paths per frame.
 * Three static lists back the styles, and getPathList maps a style id to one of them. The
 * singleton holds the listener registry and build flags that WavePresenter reads and writes
 * directly. Each path chains cubic curves between y 0 and y amplitude, then closes along the
 * bottom edge so the area under the wave fills.
 */
package com.baidu.dusecurity.module.trojan.uiutils.seawaveview;

import android.graphics.Path;

import com.baidu.dusecurity.module.trojan.TrojanStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WavePathCache {
    private static WavePathCache instance;
    private static CopyOnWriteArrayList spareList = null;
    private static CopyOnWriteArrayList primaryPaths = new CopyOnWriteArrayList();
    static CopyOnWriteArrayList secondaryPaths = new CopyOnWriteArrayList();
    static CopyOnWriteArrayList tertiaryPaths = new CopyOnWriteArrayList();

    /**
     * WeakReferences to WaveTicker presenters notified when the build finishes.
     */
    List listeners = new ArrayList();
    boolean running = false;
    /**
     * Set by the first init so only one build thread starts; running is set once all lists exist.
     */
    boolean initialized = false;

    private WavePathCache() { }

    public static WavePathCache getInstance() {
        synchronized (WavePathCache.class) {
            if (instance == null) {
                instance = new WavePathCache();
            }
        }
        return instance;
    }

    public static void buildPaths(final int pWidthPixels, final int pHeightPixels, final int pWaveLength, final int pAmplitude) {
        // Fills only an empty list, so later calls with other sizes keep the first result; index
        // offset equals the current size, so each add appends, giving 2*waveLength+1 paths.
        if (primaryPaths.size() <= 0) {
            for (int offset = 0; offset <= pWaveLength * 2; offset++) {
                Path path = TrojanStyle.waveDirection == TrojanStyle.reversedDirection ?
                        createReversedWavePath(offset, pAmplitude, pWaveLength, pWidthPixels, pHeightPixels)
                        : createWavePath(-offset, pAmplitude, pWaveLength, pWidthPixels, pHeightPixels);
                primaryPaths.add(offset, path);
            }
        }
    }

    public static Path createWavePath(int offset, int amplitude, int waveLength, int pWidthPixels, int pHeightPixels) {
        // buildPath
        Path path = new Path();
        // With width 720, wavelength 240 and offset 0, the curve starts at x 1200 and its segments
        // end at 960 (y amplitude), 720 (y 0), 480, 240, 0 and -240, stopping once x*waveLength
        // reaches the width.
        int startX = pWidthPixels + 2 * waveLength + offset;
        path.moveTo(startX, 0);
        // draw from right to left
        int x = -2;
        do {
            // Control points sit a third of a wavelength in from each end at that end's height, so
            // the curve is flat at every peak and trough; each pass covers two wavelengths.
            path.cubicTo(pWidthPixels - x * waveLength - waveLength / 3 + offset, 0, pWidthPixels - (x + 1) * waveLength + waveLength / 3 + offset, amplitude, pWidthPixels - (x + 1) * waveLength + offset, amplitude);
            path.cubicTo(pWidthPixels - (++x) * waveLength - waveLength / 3 + offset, amplitude, pWidthPixels - (x + 1) * waveLength + waveLength / 3 + offset, 0, pWidthPixels - (x + 1) * waveLength + offset, 0);
            x++;
        } while (x * waveLength < pWidthPixels);
        // fill down to the bottom edge
        path.lineTo(0, pHeightPixels);
        path.lineTo(pWidthPixels, pHeightPixels);
        // close
        path.close();
        return path;
    }

    public static Path createReversedWavePath(int offset, int amplitude, int waveLength, int pWidthPixels, int pHeightPixels) {
        // buildPath
        Path path = new Path();
        // Mirror of createWavePath: a positive offset moves the wave right, and the bottom closes
        // right corner first.
        int startX = -2 * waveLength + offset;
        path.moveTo(startX, 0);
        // draw from left to right
        int x = -2;
        do {
            path.cubicTo(x * waveLength + waveLength / 3 + offset, 0, (x + 1) * waveLength - waveLength / 3 + offset, amplitude, (x + 1) * waveLength + offset, amplitude);
            path.cubicTo((++x) * waveLength + waveLength / 3 + offset, amplitude, (x + 1) * waveLength - waveLength / 3 + offset, 0, (x + 1) * waveLength + offset, 0);
            x++;
        } while (x * waveLength < pWidthPixels);
        // fill down to the bottom edge, right corner first, as the wave ends on the right
        path.lineTo(pWidthPixels, pHeightPixels);
        path.lineTo(0, pHeightPixels);
        // close
        path.close();
        return path;
    }

    public static CopyOnWriteArrayList getPathList(int styleId) {
        // Ids other than 1 to 3 fall back to the primary list.
        CopyOnWriteArrayList waveCurrentList;
        switch (styleId) {
            case 1:
                waveCurrentList = primaryPaths;
                break;
            case 2:
                waveCurrentList = secondaryPaths;
                break;
            case 3:
                waveCurrentList = tertiaryPaths;
                break;
            default:
                waveCurrentList = primaryPaths;
                break;
        }
        return waveCurrentList;
    }
}
