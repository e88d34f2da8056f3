/*
 * Relative layout that shows one image and one line of text, implementing
 * FinishpageStaticViewContract for FinishpageStaticPresenter. onFinishInflate looks up both
 * children by id, so a setter called before inflation finishes would find its field still null.
 */
package com.baidu.dusecurity.module.trojan.uiutils.finishpagestaticview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.view.TrojanHomeUtil;

public class FinishpageStaticView extends RelativeLayout implements FinishpageStaticViewContract {
    private ImageView imageView;
    private TextView textView;

    public FinishpageStaticView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FinishpageStaticView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = (ImageView) findViewById(R.id.finishpage_static_image);
        this.textView = (TextView) findViewById(R.id.finishpage_static_text);
    }

    @Override
    public void setViewImage(Drawable drawable) {
        TrojanHomeUtil.getInstance();
        // The drawable goes through TrojanHomeUtil.setViewBackground on the image view rather than
        // through ImageView.setImageDrawable.
        TrojanHomeUtil.setViewBackground(this.imageView, drawable);
    }

    @Override
    public void setViewText(String str) {
        this.textView.setText(str);
    }
}
