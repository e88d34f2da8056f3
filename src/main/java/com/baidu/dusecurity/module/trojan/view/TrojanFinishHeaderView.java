/*
 * A collapsible header layout that holds a large title, a description and a smaller toolbar title.
 * onFinishInflate fills the child view references from the inflated layout by ID.
 * ViewHeaderBehavior then uses the getters to move, resize and swap these views as the app bar
 * scrolls. The setters change text only for non-null strings and log a warning for null.
 */
package com.baidu.dusecurity.module.trojan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.sw.log.Logger;

public class TrojanFinishHeaderView extends LinearLayout {

    //黑色title
    private TextView title;
    //黑色description
    private TextView subTitle;

    //白色title
    private TextView toolbarTitle;
    //黑色title的linearlayout，为了下面白色title做定位用的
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

    /**
     * LinearLayout's four-argument constructor exists only from API level 21.
     */
    public TrojanFinishHeaderView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * title is assigned only in onFinishInflate, so calling this earlier dereferences a null
     * field. Passing null leaves the current text unchanged.
     */
    public void setTitle(String mTitle) {
        if (mTitle != null) {
            this.title.setText(mTitle);
        } else {
            Logger.warn();
        }
    }

    public void setSubTitle(String mDescription) {
        if (mDescription != null) {
            this.subTitle.setText(mDescription);
        } else {
            Logger.warn();
        }
    }

    public void setToolBarTitle(String mToolBarTitle) {
        if (mToolBarTitle != null) {
            this.toolbarTitle.setText(mToolBarTitle);
        } else {
            Logger.warn();
        }
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Returns the sub-title view under the name description.
     */
    public TextView getDescription() {
        return subTitle;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public LinearLayout getToolBarLineLayout() {
        return toolBarLineLayout;
    }

    /**
     * Runs after the XML children are inflated, which is the first point where these IDs can be
     * found.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //黑色title
        title = (TextView) this.findViewById(R.id.header_view_title);
        //黑色description
        subTitle = (TextView) this.findViewById(R.id.header_view_sub_title);
        //白色title
        toolbarTitle = (TextView) this.findViewById(R.id.header_toolbar_view_title);
        //黑色title的linearlayout，为了下面白色title做定位用的
        toolBarLineLayout = (LinearLayout) this
                .findViewById(R.id.header_toolbar_view_title_layout);
    }
}
