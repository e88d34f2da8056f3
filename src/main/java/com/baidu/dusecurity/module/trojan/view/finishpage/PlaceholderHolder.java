/*
 * RecyclerView holder that only wraps its item view: clicks are accepted and ignored, and toString
 * appends a quote mark to the default text.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PlaceholderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public PlaceholderHolder(View view) {
        super(view);
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final String toString() {
        return super.toString() + " '";
    }
}
