/*
 * Backs the list of risks found by a scan, with one expandable card per risk carrying ignore and
 * uninstall buttons. Entries are RiskPair objects whose first field holds the risk and whose
 * second field points at the risk of the entry before it. setRisks, addRisk and removeRisk keep
 * that link and the vulnCount and riskCount totals in step as they change the list. Binding fills
 * the card from the risk, loads app icons through iconLoader unless scrolling is set, and tags
 * both buttons with the pair so the ignore and uninstall commands sent to TrojanStateManager
 * receive it through the clicked view. Each pair's handled flag stores whether its card is
 * expanded, so that state survives view recycling.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.commonui.MathUtils;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.state.TrojanStateManager;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.dusecurity.util.RiskLabels;
import com.baidu.dusecurity.util.FlowLayout;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.thread.ThreadPoolManager;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RiskAdapter extends RecyclerView.Adapter implements View.OnClickListener, WeakHandler.MessageListener {
    static final String TAG = RiskAdapter.class.getSimpleName();
    /**
     * LinkedList of RiskPair; an entry's index in this list is its adapter position.
     */
    List risks = new LinkedList();
    /**
     * While true, icons missing from the cache are not loaded, and the row keeps the default icon
     * until it is bound again.
     */
    boolean scrolling = false;
    /**
     * Totals kept by updateCounts: riskType 1 adds to vulnCount, 2 adds to riskCount, 3 adds to
     * both.
     */
    int vulnCount = 0;
    int riskCount = 0;
    Context context = AppContext.context;
    private ThreadPoolManager iconLoader = ThreadPoolManager.InstanceHolder.INSTANCE;
    /**
     * Receives the Runnables posted back after an icon load; the adapter is its message listener,
     * but onMessage does nothing.
     */
    WeakHandler handler = new WeakHandler(this);

    /**
     * Every row uses the same card layout, so viewType is not consulted.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cardView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trojan_finishscan_risk_lable_item_card_view, viewGroup, false);
        return new RiskViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RiskViewHolder riskViewHolder = (RiskViewHolder) holder;
        DebugLog.debug();
        RiskPair riskPair = (RiskPair) risks.get(position);
        // A pair with no risk leaves the recycled view's previous content in place.
        if (riskPair.first != null) {
            Risk risk = riskPair.first;
            new StringBuilder("setRiskInfoUI mRisk name=").append(risk.appName);
            DebugLog.debug();
            // App risks show the app name, falling back to the package name, truncated at the end.
            if (risk.isApp) {
                riskViewHolder.logoImage.setImageResource(R.drawable.ic_dusecurity_default_program_40);

                if (risk.appName != null) {
                    riskViewHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
                    riskViewHolder.nameText.setText(risk.appName);
                } else {
                    riskViewHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
                    riskViewHolder.nameText.setText(risk.packageName);
                }
                final ImageView logo = riskViewHolder.logoImage;
                final String pkgName = risk.packageName;
                logo.setTag(pkgName);
                // A cached icon is applied at once; otherwise the default icon stays and a load is
                // started.
                Drawable drawable = UiUtils.getCachedDrawable(context, pkgName);
                if (drawable != null) {
                    logo.setImageDrawable(drawable);
                } else {
                    new StringBuilder("loadAsyncApkIncon mIsScrolling ").append(scrolling);
                    DebugLog.debug();
                    if (!scrolling) {
                        // The tag marks which package the view expects, so a recycled view keeps its own icon.
                        logo.setTag(pkgName);
                        iconLoader.executeUi(new Runnable() {
                            @Override
                            public final void run() {
                                final Drawable loaded = UiUtils.loadDrawable(context, pkgName);
                                if (loaded != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            new StringBuilder("loadAsyncApkIncon pkgName = ").append(pkgName);
                                            DebugLog.debug();
                                            // Applies the drawable only if the view still expects
                                            // this package; a view rebound to another risk in the
                                            // meantime keeps its own icon.
                                            if (pkgName.equals(logo.getTag())) {
                                                logo.setImageDrawable(loaded);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } else {
                // File risks show a default icon and the file path with middle truncation, so both
                // its start and the file name stay visible. Clearing the tag makes any pending
                // icon load for an earlier package skip this view.
                riskViewHolder.logoImage.setImageResource(R.drawable.ic_dusecurity_default_apk_40);
                riskViewHolder.logoImage.setTag(null);
                riskViewHolder.nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                riskViewHolder.nameText.setText(risk.filePath);
            }
            riskViewHolder.bindRisk(risk);
            if (riskPair.first.isApp) {
                riskViewHolder.ignoreText.setText(R.string.scan_result_page_danger_operator_ignore);
            } else {
                riskViewHolder.ignoreText.setText(R.string.sdcard_scan_operator_ignore);
            }
            // Tagging both buttons with the pair lets the command handlers recover which entry was
            // clicked from the view.
            riskViewHolder.ignoreButton.setTag(riskPair);
            riskViewHolder.ignoreButton.setOnClickListener(this);
            if (riskPair.first.isApp) {
                riskViewHolder.uninstallText.setText(context.getString(R.string.scan_result_page_danger_operator_delete));
            } else {
                riskViewHolder.uninstallText.setText(context.getString(R.string.sdcard_scan_operator_delete));
            }
            riskViewHolder.uninstallButton.setTag(riskPair);
            riskViewHolder.uninstallButton.setOnClickListener(this);
            // Restores the expanded state saved on the pair by RiskViewHolder.onClick.
            riskViewHolder.setExpanded(riskPair.handled);
        }
    }

    /**
     * Sends command 1609 for ignore and 1611 for uninstall, passing the clicked view, whose tag is
     * the RiskPair set in onBindViewHolder.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.trojan_btnScanFinishIgnore:
                TrojanStateManager.getInstance().Command(1609, view);
                return;
            case R.id.trojan_btnScanFinishUnInstall:
                TrojanStateManager.getInstance().Command(1611, view);
                return;
            default:
                return;
        }
    }

    @Override
    public final int getItemCount() {
        return risks.size();
    }

    /**
     * Inserts at the index returned by MathUtils.clamp against the current size, then relinks the
     * neighbours. With [A, B] and C added at 1: C.second becomes A and B.second becomes C, giving
     * [A, C, B]. A null risk is ignored.
     */
    public final void addRisk(Risk risk, int index) {
        if (risk != null) {
            int i = MathUtils.clamp(index, risks.size());
            RiskPair riskPair = new RiskPair();
            riskPair.first = risk;
            if (i == 0) {
                riskPair.second = null;
            } else {
                riskPair.second = ((RiskPair) risks.get(i - 1)).first;
            }
            updateCounts(risk, 1);
            // The entry now at i is pushed down one place, so its back-link must point at the new
            // risk.
            if (i < risks.size()) {
                ((RiskPair) risks.get(i)).second = risk;
                risks.add(i, riskPair);
            } else {
                risks.add(riskPair);
            }
            notifyItemInserted(i);
        }
    }

    // Mode 1 counts the risk in, any other mode counts it out.
    private void updateCounts(Risk risk, int mode) {
        // A null risk is logged and leaves both counts unchanged.
        if (risk == null) {
            DebugLog.error();
            return;
        }
        switch (risk.riskType) {
            case 1:
                if (mode == 1) {
                    vulnCount++;
                    return;
                } else {
                    vulnCount--;
                    return;
                }
            case 2:
                if (mode == 1) {
                    riskCount++;
                    return;
                } else {
                    riskCount--;
                    return;
                }
            // Type 3 is both a risk and a vulnerability, so both totals move together; types
            // outside 1 to 3 change nothing.
            case 3:
                if (mode == 1) {
                    riskCount++;
                    vulnCount++;
                    return;
                }
                riskCount--;
                vulnCount--;
                return;
            default:
                return;
        }
    }

    /**
     * Matches app risks by package name and file risks by file path, not by reference, and returns
     * the first hit or -1. An entry with a null key on either side never matches.
     */
    public final int indexOfRisk(Risk risk) {
        int i;
        if (risk.isApp) {
            i = 0;
            for (int size = risks.size(); i < size; i++) {
                Risk listed = ((RiskPair) risks.get(i)).first;
                if (!(risk.packageName == null || listed.packageName == null)) {
                    if (listed.packageName.equals(risk.packageName)) {
                        return i;
                    }
                }
            }
            return -1;
        }
        i = 0;
        for (int size = risks.size(); i < size; i++) {
            Risk listed = ((RiskPair) risks.get(i)).first;
            if (!(risk.filePath == null || listed.filePath == null)) {
                if (listed.filePath.equals(risk.filePath)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the whole list: counts are reset, each risk is reported by level and linked to the
     * one before it, and the view is refreshed once at the end.
     */
    public final void setRisks(List list) {
        risks.clear();
        vulnCount = 0;
        riskCount = 0;
        for (int i = 0; i < list.size(); i++) {
            Risk risk = (Risk) list.get(i);
            // Levels 2, 4 and 8 are reported as low, high and vicious, under the one-key event for
            // apps and the deep event for files; other levels are not reported.
            switch (risk.level) {
                case 2:
                    if (risk.isApp) {
                        DataReporter2.reportEvent(context, TrojanStatReporter.ONEKEY_RISK_LEVEL, TrojanStatReporter.LEVEL_LOW);
                        break;
                    } else {
                        DataReporter2.reportEvent(context, TrojanStatReporter.DEEP_RISK_LEVEL, TrojanStatReporter.LEVEL_LOW);
                        break;
                    }
                case 4:
                    if (risk.isApp) {
                        DataReporter2.reportEvent(context, TrojanStatReporter.ONEKEY_RISK_LEVEL, TrojanStatReporter.LEVEL_HIGH);
                        break;
                    } else {
                        DataReporter2.reportEvent(context, TrojanStatReporter.DEEP_RISK_LEVEL, TrojanStatReporter.LEVEL_HIGH);
                        break;
                    }
                case 8:
                    if (risk.isApp) {
                        DataReporter2.reportEvent(context, TrojanStatReporter.ONEKEY_RISK_LEVEL, TrojanStatReporter.LEVEL_VICIOUS);
                        break;
                    } else {
                        DataReporter2.reportEvent(context, TrojanStatReporter.DEEP_RISK_LEVEL, TrojanStatReporter.LEVEL_VICIOUS);
                        break;
                    }
            }
            RiskPair riskPair = new RiskPair();
            riskPair.first = risk;
            // risks already holds entries 0 to i - 1, so entry i - 1 holds the previous risk.
            if (i == 0) {
                riskPair.second = null;
            } else {
                riskPair.second = ((RiskPair) risks.get(i - 1)).first;
            }
            updateCounts(risk, 1);
            risks.add(riskPair);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks the entry up by package name or path, so a pair that matches by key but is not the
     * stored object still removes the stored entry. Removing C from [A, C, B] sets B.second to A.
     * An unmatched pair is only logged.
     */
    public final void removeRisk(RiskPair riskPair) {
        if (riskPair != null) {
            int indexOfRisk = indexOfRisk(riskPair.first);
            if (indexOfRisk != -1) {
                new StringBuilder("removeRisk mRisk = ").append(riskPair.toString());
                DebugLog.debug();
                // The last entry has no successor to relink.
                if (indexOfRisk != risks.size() - 1) {
                    ((RiskPair) risks.get(indexOfRisk + 1)).second = riskPair.second;
                }
                risks.remove(indexOfRisk);
                // Mode 2 subtracts the risk from the totals.
                updateCounts(riskPair.first, 2);
                notifyItemRemoved(indexOfRisk);
                return;
            }
            DebugLog.debug();
        }
    }

    @Override
    public final void onMessage(Message message) {
    }

    /**
     * Holds the card's views; tapping the app info area toggles the risk detail.
     */
    public final class RiskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View cardView;
        public final LinearLayout cardLayout;
        public final LinearLayout ignoreButton;
        public final LinearLayout uninstallButton;
        public final TextView uninstallText;
        public final TextView ignoreText;
        public final TextView nameText;
        public final ImageView logoImage;
        public final TextView typeText;
        public final RelativeLayout appInfoLayout;

        public final ImageView expandIcon;
        public final TextView detailText;
        private FlowLayout tagLayout;

        /**
         * All views are looked up inside the card layout; typeText is left null.
         */
        public RiskViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;
            this.cardLayout = (LinearLayout) itemView.findViewById(R.id.trojan_scan_finish_risk_cardview);
            this.ignoreButton = (LinearLayout) this.cardLayout.findViewById(R.id.trojan_btnScanFinishIgnore);
            this.uninstallButton = (LinearLayout) this.cardLayout.findViewById(R.id.trojan_btnScanFinishUnInstall);
            this.uninstallText = (TextView) this.cardLayout.findViewById(R.id.trojan_btnScanFinishUnInstallTxt);
            this.ignoreText = (TextView) this.cardLayout.findViewById(R.id.trojan_btnScanFinishIgnoreTxt);
            this.nameText = (TextView) this.cardLayout.findViewById(R.id.trojan_scan_finish_riskpkg_name);
            this.logoImage = (ImageView) this.cardLayout.findViewById(R.id.trojan_scan_finish_risk_logo);
            this.typeText = null;
            this.appInfoLayout = (RelativeLayout) this.cardLayout.findViewById(R.id.trojan_scan_finish_risk_item_app_info_layout);
            this.appInfoLayout.setOnClickListener(this);
            this.expandIcon = (ImageView) this.cardLayout.findViewById(R.id.perm_show_label);
            this.detailText = (TextView) this.cardLayout.findViewById(R.id.detail_view);

            this.tagLayout = (FlowLayout) this.cardLayout.findViewById(R.id.id_riskflowlayout);
        }

        /**
         * Builds the detail text and tag chips from riskType: 1 gives a vulnerability line and
         * tag, 2 a risk line and tag, and 3 both lines joined by a newline plus both tags. Other
         * types leave the text empty and add no tags.
         */
        public final void bindRisk(Risk risk) {
            List groupLabel = new ArrayList<String>();
            String title = "";
            String content = "";
            switch (risk.riskType) {
                case 1:
                    title = context.getString(R.string.result_card_type_vuln) + ": " +
                            RiskLabels.getVulnName(context, risk.vulnName);
                    groupLabel.add(context.getString(R.string.result_card_type_vuln));
                    break;
                case 2:
                    content = RiskLabels.getRiskTypeName(context, risk.maliceType);
                    title = context.getString(R.string.result_card_type_risk) + ": " +
                            content;
                    groupLabel.add(context.getString(R.string.result_card_type_risk));
                    break;
                case 3:
                    content = RiskLabels.getRiskTypeName(context, risk.maliceType);
                    String vulnName = RiskLabels.getVulnName(context, risk.vulnName);
                    title = context.getString(R.string.result_card_type_risk) + ": " +
                             content + "\n" +
                             context.getString(R.string.result_card_type_vuln) + ": " +
                            vulnName;
                    groupLabel.add(context.getString(R.string.result_card_type_risk));
                    groupLabel.add(context.getString(R.string.result_card_type_vuln));
                    break;
            }
            detailText.setText(title);
            // A recycled view still carries the previous risk's chips, so they are removed before
            // the new ones are added.
            tagLayout.removeAllViews();
            LayoutInflater mInflater = LayoutInflater.from(context);

            for (Object tag: groupLabel){

                TextView tv = (TextView) mInflater.inflate(R.layout.flow_lable,
                        tagLayout, false);
                tv.setText((String)tag);

                tagLayout.addView(tv);
            }
        }



        /**
         * The flipped flag is saved on the RiskPair before the views change, so onBindViewHolder
         * shows the same state after recycling. A lookup that throws IndexOutOfBoundsException is
         * logged, and the state is left unchanged.
         */
        public final void onClick(View view) {
            try {
                // Toggle the expanded state stored on the item at this position.
                int adapterPosition = MathUtils.clamp(getAdapterPosition(), risks.size() - 1);
                boolean expanded = !((RiskPair) risks.get(adapterPosition)).handled;

                ((RiskPair) risks.get(adapterPosition)).handled = expanded;
                setExpanded(expanded);
            } catch (IndexOutOfBoundsException e) {
                e.toString();
                DebugLog.error();
            }

        }


        /**
         * Expanded shows the detail text with the pull icon; collapsed hides it with GONE, so it
         * takes no space, and shows the arrow icon.
         */
        public final void setExpanded(boolean expanded) {
            if (expanded) {
                detailText.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.ic_dusecurity_card_pull);
            } else {
                detailText.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.ic_dusecurity_card_arrow);
            }
        }

        public final String toString() {
            return super.toString() + " '";
        }
    }
}
