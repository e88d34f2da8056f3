/*
 * Linear layout around a single text item that forwards taps to its presenter's listener and lets
 * callers set the item's text and integer tag.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mvp.view.PresenterLinearLayout;

public class MainMenuExtendView extends PresenterLinearLayout implements View.OnClickListener,
        MainMenuExtendContract {
    public TextView mExtendItemView;

    public MainMenuExtendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainMenuExtendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include a TextView with this id; otherwise findViewById
        // returns null and the next line throws.
        mExtendItemView = (TextView) findViewById(R.id.menu_extend_item);
        mExtendItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Assumes the attached presenter is a MainMenuExtendPresenter with a non-null listener;
        // the clicked view is passed through unchanged.
        MainMenuExtendPresenter presenter = (MainMenuExtendPresenter) getPresenter();
        presenter.listener.onItemClick(v);
    }

    public void setViewText(String text) {
        // Calls made before inflation finishes are dropped.
        if (mExtendItemView != null) {
            mExtendItemView.setText(text);
        }
    }

    public void setViewTag(int tag) {
        if (mExtendItemView != null) {
            mExtendItemView.setTag(tag);
        }
    }
}
