/*
 * A LinearLayout that holds one AdMessage for the trojan scan finish page. setImageLoaderNativeAd
 * stores the message and makes the layout visible, and getmdMsg hands the same message back to
 * callers.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.dscoreservice.ad.AdMessage;
import com.baidu.dusecurity.util.AppContextHolder;

public class TrojanScanFinishAdView extends LinearLayout {
    private static String TAG = "TrojanScanFinishAdView";

    // Application-wide context, not the one passed to the constructor
    private Context context;
    /**
     * Set to true by each of the three constructors.
     */
    private Boolean visible;

    /**
     * Stays null until setImageLoaderNativeAd runs, so getmdMsg returns null before then.
     */
    private AdMessage adMessage;

    public TrojanScanFinishAdView(Context context) {
        super(context);
        this.context = AppContextHolder.appContext;
        this.visible = true;
    }

    public TrojanScanFinishAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = AppContextHolder.appContext;
        this.visible = true;
    }

    public TrojanScanFinishAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = AppContextHolder.appContext;
        this.visible = true;
    }

    public void setImageLoaderNativeAd(AdMessage adMessage) {
        this.adMessage = adMessage;
        // Shows the view once a message is attached, even when the message passed is null.
        setVisibility(View.VISIBLE);
    }

    public AdMessage getmdMsg() {
        return this.adMessage;
    }

}
