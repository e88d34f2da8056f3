/*
 * Holder for the safe-result card in the finish page list. It only locates the card layout and its
 * advance button, and it attaches no listener to the button.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.dusecurity.commonui.DuRevealButton;
import com.baidu.dusecurity.hydrogen.R;

public final class SafeCardHolder extends RecyclerView.ViewHolder {

    public final LinearLayout cardLayout;
    public final View view;

    public final DuRevealButton advanceButton;

    public SafeCardHolder(View view) {
        super(view);

        this.view = view;

        // The button is searched inside this card layout, so the layout must contain both ids.
        cardLayout = (LinearLayout) view.findViewById(R.id.trojan_finish_app_safe_cardview);
        advanceButton = (DuRevealButton) cardLayout
                .findViewById(R.id.trojan_scan_finish_btnAdvanceScan);

    }

    @Override
    public String toString() {
        return super.toString() + " '";
    }
}
