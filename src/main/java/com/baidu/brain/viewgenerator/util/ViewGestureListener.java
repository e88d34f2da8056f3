/*
 * Adapts GestureDetector callbacks to a TapListener bound to one view. A single tap's up event
 * passes that view to onTap. Every other callback builds a description string from its event and
 * reports false or nothing, so no other gesture reaches the listener. The listener and view are
 * fixed at construction and used for every tap.
 */
package com.baidu.brain.viewgenerator.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Event descriptions are built for tracing only; nothing is logged.
public final class ViewGestureListener
        extends GestureDetector.SimpleOnGestureListener
{
    private TapListener listener;
    private View view;

    /**
     * The listener is called without a null check on each single tap, so it must be non-null.
     */
    public ViewGestureListener( TapListener listener , View view )
    {
        this.listener = listener;
        this.view = view;
    }


    /**
     * Maps ACTION_DOWN, ACTION_UP and ACTION_MOVE to their names. Any other value, including
     * cancel and pointer actions, yields the empty string.
     */
    private static String actionName( int action )
    {
        String ret = "";

        switch ( action )
        {
            case MotionEvent.ACTION_DOWN:
                ret = "ACTION_DOWN";
                break;

            case MotionEvent.ACTION_UP:
                ret = "ACTION_UP";
                break;

            case MotionEvent.ACTION_MOVE:
                ret = "ACTION_MOVE";
                break;
        }

        return ret;
    }


    /**
     * GestureDetector calls this on the up event of a first tap, including the first tap of a
     * double tap, so onTap can run before a double tap is recognised.
     */
    public final boolean onSingleTapUp( MotionEvent e )
    {
        this.getClass().getName();
        boolean ret = false;
        String s = "onSingleTapUp-----";
        s += actionName( e.getAction() );
        // The TapListener's boolean result is ignored, and false is returned regardless.
        listener.onTap( view );
        return ret;
    }

    public final void onLongPress( MotionEvent e )
    {
        this.getClass().getName();
        String s = "onLongPress-----";
        s += actionName( e.getAction() );

    }

    /**
     * The distances are not used. Only the start and current event coordinates go into the
     * description.
     */
    public final boolean onScroll( MotionEvent e1,
                                   MotionEvent e2,
                                   float distanceX,
                                   float distanceY )
    {
        boolean ret = false;
        this.getClass().getName();
        String s = "onScroll-----";
        s += actionName( e2.getAction() );
        s += ",(" + e1.getX() + "," + e1.getY()
                + ") ,(" + e2.getX() + "," + e2.getY() + ")";

        return ret;
    }

    /**
     * Velocities are not used, and returning false reports the fling as not handled.
     */
    public final boolean onFling( MotionEvent e1,
                                  MotionEvent e2,
                                  float velocityX,
                                  float velocityY )
    {
        boolean ret = false;
        this.getClass().getName();
        String s = "onFling-----";
        s += actionName( e2.getAction() );
        s += ",(" + e1.getX() + "," + e1.getY()
                + ") ,(" + e2.getX() + "," + e2.getY() + ")";

        return ret;
    }

    public final void onShowPress( MotionEvent e )
    {
        this.getClass().getName();
        String s = "onShowPress-----";
        s += actionName( e.getAction() );

    }

    // we dont care about the rest action
    public final boolean onDown( MotionEvent e )
    {
        this.getClass().getName();
        boolean ret = false;
        String s = "onDown-----";
        s += actionName( e.getAction() );

        return ret;
    }

    /**
     * Double taps are not forwarded: onSingleTapUp is the only callback that reaches the listener.
     */
    public final boolean onDoubleTap( MotionEvent e )
    {
        this.getClass().getName();
        boolean ret = false;
        String s = "onDoubleTap-----";
        s += actionName( e.getAction() );

        return ret;
    }

    public final boolean onDoubleTapEvent( MotionEvent e )
    {
        this.getClass().getName();
        boolean ret = false;
        String s = "onDoubleTapEvent-----";
        s += actionName( e.getAction() );

        return ret;
    }

    public final boolean onSingleTapConfirmed( MotionEvent e )
    {
        this.getClass().getName();
        boolean ret = false;
        String s = "onSingleTapConfirmed-----";
        s += actionName( e.getAction() );

        return ret;
    }

}
