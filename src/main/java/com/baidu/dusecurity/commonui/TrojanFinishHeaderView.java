/*
 * A header view for the scan-finished screen, holding a title, a subtitle, a toolbar title and the
 * toolbar title's layout. onFinishInflate looks all four up by id; the setters and getters work on
 * those references and stay null until it runs. The setters ignore null text and log it instead.
 */
package com.baidu.dusecurity.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.xsecurity.common.util.logging.DebugLog;

/**
 * @description 查杀完成头View
 */
public class TrojanFinishHeaderView extends LinearLayout {
    /**
     * Not read by any code in this class.
     */
    private static String TAG = TrojanFinishHeaderView.class.getSimpleName();

    //标题
    private TextView titleView;
    //副标题
    private TextView subTitleView;
    /**
     * Toolbar title text view, found by id in onFinishInflate.
     */
    private TextView toolbarTitleView;
    /**
     * Layout that holds the toolbar title, exposed through getToolBarLineLayout.
     */
    private LinearLayout toolBarLineLayout;

    public TrojanFinishHeaderView(Context context) {
        super(context);
    }

    public TrojanFinishHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrojanFinishHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrojanFinishHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置主标题
     */
    public void setTitle(String text) {
        // Null text leaves the current title unchanged and logs an error.
        if (text != null) {
            this.titleView.setText(text);
        } else {
            DebugLog.error();
        }
    }

    /**
     * 设置副标题
     */
    public void setSubTitle(String text) {
        // Null text keeps the previous subtitle and logs only a warning.
        if (text != null) {
            subTitleView.setText(text);
        } else {
            DebugLog.warning();
        }
    }

    /**
     * 设置工具栏标题
     */
    public void setToolBarTitle(String text) {
        // Null text keeps the previous toolbar title and logs a warning.
        if (text != null) {
            toolbarTitleView.setText(text);
        } else {
            DebugLog.warning();
        }
    }

    public TextView getTitle() {
        return this.titleView;
    }

    /**
     * Returns the subtitle view.
     */
    public TextView getDescription() {
        return this.subTitleView;
    }

    public TextView getToolbarTitle() {
        return this.toolbarTitleView;
    }

    public LinearLayout getToolBarLineLayout() {
        return this.toolBarLineLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist among the inflated children, otherwise the fields stay null and
        // later setter calls would fail.
        this.titleView = (TextView) this.findViewById(R.id.header_view_title);
        this.subTitleView = (TextView) this.findViewById(R.id.header_view_sub_title);
        this.toolbarTitleView = (TextView) this.findViewById(R.id.header_toolbar_view_title);
        this.toolBarLineLayout = (LinearLayout) this.findViewById(R.id.header_toolbar_view_title_layout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Passes the event straight to LinearLayout and returns its result unchanged.
        boolean touch = super.onTouchEvent(event);
        return touch;
    }
}
