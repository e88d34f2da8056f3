/*
 * A LinearLayout that holds an ad message and becomes visible as soon as one is set. No ad content
 * is drawn by the code here.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.dscoreservice.ad.AdMessage;
import com.baidu.dusecurity.util.AppContextHolder;

public class TrojanScanFinishAdView extends LinearLayout{
    private static String TAG = "TrojanScanFinishAdView";
    /**
     * Taken from the application-wide holder when the view is created, not from the constructor
     * argument.
     */
    private Context context = AppContextHolder.appContext;

    private Boolean visible = true;
    private AdMessage adMessage;

    public TrojanScanFinishAdView(Context context) {
        super(context);
    }
    public TrojanScanFinishAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TrojanScanFinishAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the message and forces the view to VISIBLE, even if it was hidden before.
     */
    public void setImageLoaderNativeAd(AdMessage ad) {
        this.adMessage = ad;
        setVisibility(View.VISIBLE);
    }

    public AdMessage getmdMsg() {
        return adMessage;
    }

}
