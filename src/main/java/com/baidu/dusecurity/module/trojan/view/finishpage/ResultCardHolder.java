/*
 * View holder for one protection card in the finish page list, binding its title, detail, icon and
 * button views. A button click maps the row to an item in FinishAdapter's shared protect list and
 * removes it, shows a toast, and disables the button. It then reports the feature, enables the
 * matching setting and removes the row. When the last item is gone in display mode 1 with no ads
 * left, it sends state command 1213.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.commonui.DuRevealButton;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;

import java.util.Map;
import java.util.Set;

/*
 * Protection card holder used in the finish page RecyclerView
 */
public final class ResultCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The adapter's display mode, context, item map and ad list drive click handling.
     */
    private final FinishAdapter owner;

    public final LinearLayout cardLayout;
    public final View view;
    public TextView titleView, detailView;
    public ImageView iconView;

    public final DuRevealButton advanceButton;


    public ResultCardHolder(FinishAdapter owner, View itemView) {
        super(itemView);

        this.view = itemView;
        this.owner = owner;

        // All other views are looked up inside this card layout, so the item layout must contain
        // it.
        cardLayout = (LinearLayout) itemView.findViewById(R.id.trojan_protect_safe_cardview);

        advanceButton = (DuRevealButton) cardLayout
                .findViewById(R.id.trojan_protect_btnAdvanceScan);

        titleView = (TextView) cardLayout.findViewById(R.id.trojan_protect_safe_title);
        detailView = (TextView) cardLayout.findViewById(R.id.trojan_protect_detail);
        iconView = (ImageView) cardLayout.findViewById(R.id.trojan_protect_safe_image);
        advanceButton.setOnClickListener(this);

    }

    @Override
    public String toString() {
        return super.toString() + " '";
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();
        // In mode 0 one row precedes the items, so row 1 maps to item 0. Mode 1 uses the row
        // unchanged, and any other mode always targets item 0.
        int itemPosition = adapterPosition;
        // Map the adapter row to an index in the protect item list
        if (owner.displayMode == 0) {
            itemPosition--;
        } else if (owner.displayMode != 1) {
            itemPosition = 0;
        }
        // Read before removal so its title and identity stay available for the toast and the map
        // lookup.
        FinishAdapter.ProtectItem item = (FinishAdapter.ProtectItem) FinishAdapter.getProtectItems().get(itemPosition);
        FinishAdapter.getProtectItems().remove(itemPosition);

        Resources res = owner.context.getResources();
        String buttonText = res.getString(R.string.result_card_button_text_have_opened);
        String switchingPrompt = "" + item.title + " "
                + buttonText;
        CustomToast.makeText(owner.context, "Du Security " + switchingPrompt,
                Toast.LENGTH_SHORT).toast.show();

        advanceButton.setText(buttonText);
        advanceButton.setEnabled(false);

        // Finds the setting key by identity with the removed item; only the first match is
        // handled.
        for (Map.Entry entry : (Set<Map.Entry>) owner.protectItemMap
                .entrySet()) {

            if (item == entry.getValue()) {

                // Each known key reports one code through reportDeepAction in mode 0 and
                // reportAutoFix otherwise. Unknown keys report nothing but are still enabled.
                switch (entry.getKey().toString()) {
                    case "RealTimeProtection":
                        if (owner.displayMode ==0) {
                            TrojanStatReporter.reportDeepAction(4);
                        } else {
                            TrojanStatReporter.reportAutoFix(4);
                        }
                        break;

                    case "FileProtectionCheck":
                        if (owner.displayMode ==0) {
                            TrojanStatReporter.reportDeepAction(3);
                        } else {
                            TrojanStatReporter.reportAutoFix(3);
                        }

                        break;
                    case "UrlProtectionCheck":
                        if (owner.displayMode ==0) {
                            TrojanStatReporter.reportDeepAction(2);
                        } else {
                            TrojanStatReporter.reportAutoFix(2);
                        }
                        break;

                    case "AutoWifiCheck":
                        if (owner.displayMode ==0) {
                            TrojanStatReporter.reportDeepAction(1);
                        } else {
                            TrojanStatReporter.reportAutoFix(1);
                        }
                        break;

                    default:
                        break;
                }

                AppSettings.setEnabled(owner.context, entry.getKey().toString());

                // Uses the original adapter row, not the mapped item index.
                owner.notifyItemRemoved(adapterPosition);
                break;
            }

        }

        // Checked after the loop even if no map entry matched the item.
        if (FinishAdapter.getProtectItems().size() == 0 && owner.displayMode == 1
                && owner.adItems
                .size() == 0) {
            TrojanStateControl stateControl = new TrojanStateControl();
            stateControl.ChangeStateCommand(1213, null);
        }
    }
}
