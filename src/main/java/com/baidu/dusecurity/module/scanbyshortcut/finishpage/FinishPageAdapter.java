/*
 * An adapter for a finish-page list whose only live behavior is its click handler: a click on the
 * advance-scan button reports a statistic and sends a command to TrojanStateManager. getItemCount
 * returns zero, so RecyclerView has no positions to create or bind holders for.
 */
package com.baidu.dusecurity.module.scanbyshortcut.finishpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.state.TrojanStateManager;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class FinishPageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final TypedValue typedValue;
    private Context context;
    private int selectedPosition;

    public FinishPageAdapter() {
        this.typedValue = new TypedValue();
        this.selectedPosition = 0;
        this.context = AppContext.context;
        // resolveAttribute with resolveRefs true follows theme references, so typedValue ends up
        // holding the final resource for selectableItemBackground as the theme of
        // AppContext.context defines it.
        this.context.getTheme().resolveAttribute(R.attr.selectableItemBackground, this.typedValue, true);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int paramInt) {
        DebugLog.logError();
        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder paramVH, int adapterPosition) {
        DebugLog.logError();
    }

    @Override
    public final int getItemViewType(int adapterPosition) {
        // Every position reports view type 1, so there is only a single view type.
        return 1;
    }

    @Override
    public final int getItemCount() {
        return 0;
    }

    @Override
    public final void onClick(View paramView) {
        // Clicks on views with any other id fall through and do nothing.
        switch (paramView.getId()) {
            case R.id.trojan_scan_finish_btnAdvanceScan:
                TrojanStatReporter.reportDeepScanClick();
                // The command id and the null argument go to the TrojanStateManager singleton as
                // they stand.
                TrojanStateManager.getInstance().Command(1205, null);
                return;
        }
    }
}
