package com.baidu.brain.viewgenerator.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * WeakMessageHandler is a handler on the main looper which references its
 * callback weakly, so pending messages do not keep the callback alive.
 * 
 */
public final class WeakMessageHandler extends Handler
{
    private WeakReference targetRef;

    /**
     * Constructor.
     * 
     * @param target target to callback
     */
    public WeakMessageHandler(final MessageCallback target)
    {
        // Always bound to the main looper, so callbacks run on the UI thread whatever thread
        // created it.
        super(Looper.getMainLooper());

        this.targetRef = new WeakReference(target);
    }// end-constructor


    /**
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    public final void handleMessage(final Message msg)
    {
        // Messages arriving after the target was collected are dropped silently.
        MessageCallback target = (MessageCallback) targetRef.get();
        if (target != null)
        {
            target.onMessage(msg);
        }// end-if
    }// end-handleMessage
}// end-class WeakMessageHandler
