/*
 * Supplies the rows of the page shown after a trojan scan finishes: a safe-result card, cards for
 * protections that are switched off, and one ad card. enableProtection fills the static
 * protectItems list with up to two disabled settings from protectItemMap, and setAdItem holds the
 * single ad. Both feed getItemCount, getItemViewType and the bind paths. displayMode picks the
 * layout: in mode 0 the safe card sits at position 0 and protect cards follow from position 1, in
 * mode 1 protect cards start at 0, and any other mode shows no rows. Button clicks and ad card
 * actions are forwarded to TrojanStateManager as numeric commands.
 */
package com.baidu.dusecurity.module.trojan.view.finishpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.brain.CardItem;
import com.baidu.brain.card.ActionListener;
import com.baidu.brain.card.CardController;
import com.baidu.brain.viewgenerator.banner.BaseCardView;
import com.baidu.dusecurity.commonui.MathUtils;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.manager.BrainAdMessage;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.dusecurity.module.trojan.state.TrojanStateManager;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FinishAdapter extends RecyclerView.Adapter implements View.OnClickListener, ActionListener {
    /**
     * Static, so every adapter instance and every getProtectItems caller share one list. It holds
     * the very ProtectItem objects taken from an instance's protectItemMap, which onBindViewHolder
     * relies on when it matches items by identity.
     */
    private static List protectItems = new ArrayList();

    /**
     * 0 lays out a safe card, then protect cards, then the ad; 1 lays out protect cards, then the
     * ad; other values make getItemCount return 0.
     */
    int displayMode = 0;

    Context context = AppContext.context;

    /**
     * Holds at most one BrainAdMessage, replaced by setAdItem; onCreateViewHolder always builds
     * the ad view from the first entry.
     */
    List adItems = new ArrayList();
    // Setting keys mapped to the card shown while that protection is off.
    public Map protectItemMap = new LinkedHashMap<String, ProtectItem>() {
        {
            put("AutoWifiCheck", new ProtectItem(context.getString(R.string.settings_wifi_protection_title), context.getString(R.string.settings_wifi_protection_detail_on)));
            put("UrlProtectionCheck", new ProtectItem(context.getString(R.string.settings_url_protection_title), context.getString(R.string.settings_url_protection_detail_on)));
            put("RealTimeProtection", new ProtectItem(context.getString(R.string.settings_real_time_protection_app_title), context.getString(R.string.settings_real_time_protection_app_detail_on)));
            put("FileProtectionCheck", new ProtectItem(context.getString(R.string.settings_download_protection_title), context.getString(R.string.settings_download_protection_detail_on)));

        }
    };

    /**
     * Icon for each setting key; the keys match protectItemMap so the key found for a ProtectItem
     * can be looked up here.
     */
    private Map protectIconMap = new LinkedHashMap<String, Integer>() {
        {
            put("AutoWifiCheck", R.drawable.ic_dusecurity_wifi_40);
            put("UrlProtectionCheck", R.drawable.ic_dusecurity_file_40);
            put("RealTimeProtection", R.drawable.ic_dusecurity_app_40);
            put("FileProtectionCheck", R.drawable.ic_dusecurity_download_40);

        }
    };

    public static final class ProtectItem {
        public String title;
        public String detail;
        public ProtectItem(String title, String detail) {
            this.title = title;
            this.detail = detail;
        }
    }

    /**
     * Clears the shared list so items gathered for an earlier adapter are not shown; their
     * ProtectItem objects would not match this instance's map by identity, so they would get no
     * icon.
     */
    public FinishAdapter() {
        protectItems.clear();
    }

    /**
     * Every row's type and the row count depend on the mode, so the whole list is refreshed.
     */
    public final void setDisplayMode(int mode) {
        displayMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Callback handed to CardController when the ad view is generated and bound; it sends command
     * 1622 to the state manager.
     */
    @Override
    public final void onAction() {
        DebugLog.debug();
        TrojanStateManager.getInstance().Command(1622, null);
    }

    /**
     * Checks the four setting keys in map order and stops at the first one AppSettings reports
     * disabled; returns true only if none is.
     */
    public final boolean allProtectionEnabled() {
        Iterator it = protectItemMap.keySet().iterator();
        boolean allEnabled = true;
        while (it.hasNext()) {
            if (!AppSettings.isEnabled(context, (String) it.next())) {
                allEnabled = false;
                break;
            }
        }
        return allEnabled;
    }

    /**
     * Returns the shared list itself, so changes made through it change what every adapter shows.
     */
    public static List getProtectItems() {
        return protectItems;
    }

    // Collects up to two disabled protections and reports each one found.
    public final void enableProtection() {
        // A list that already holds two items makes the method do nothing. It never notifies the
        // RecyclerView itself; setDisplayMode and setAdItem both refresh it.
        if (protectItems.size() != 2) {
            // Keys come in insertion order, so with all four protections off the picks are the
            // Wi-Fi and URL items.
            for (Object key : protectItemMap.keySet()) {
                String settingKey = (String) key;
                if (protectItems.size() != 2) {
                    if (!AppSettings.isEnabled(context, settingKey)) {
                        protectItems.add((ProtectItem) protectItemMap.get(settingKey));
                        new StringBuilder("protectItems:").append(settingKey).append(protectItems.size());
                        DebugLog.debug();
                        // Each setting is reported by a fixed code (Wi-Fi 1, URL 2, real time 4,
                        // file 3), to the one-key reporter in mode 0 and to the app reporter in
                        // any other mode.
                        switch (settingKey) {
                            case "AutoWifiCheck":
                                if (displayMode == 0) {
                                    TrojanStatReporter.reportOneKeyAction(1);
                                } else {
                                    TrojanStatReporter.reportAppAction(1);
                                }
                                break;
                            case "UrlProtectionCheck":
                                if (displayMode == 0) {
                                    TrojanStatReporter.reportOneKeyAction(2);
                                } else {
                                    TrojanStatReporter.reportAppAction(2);
                                }
                                break;
                            case "RealTimeProtection":
                                if (displayMode == 0) {
                                    TrojanStatReporter.reportOneKeyAction(4);
                                } else {
                                    TrojanStatReporter.reportAppAction(4);
                                }
                                break;
                            case "FileProtectionCheck":
                                if (displayMode == 0) {
                                    TrojanStatReporter.reportOneKeyAction(3);
                                } else {
                                    TrojanStatReporter.reportAppAction(3);
                                }
                                break;
                            default:
                                break;
                        }
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    // Stops scanning as soon as two items are held.
                    return;
                }
            }
        }
    }

    /**
     * Type 0 is the safe card, 1 the ad wrapper and 2 a protect card, matching getItemViewType.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DebugLog.debug();
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                View safeView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trojan_finishscan_safe_item_card_view, viewGroup, false);
                holder = new SafeCardHolder(safeView);
                break;
            case 1:
                // The ad view is generated once here with this adapter as its ActionListener;
                // onBindViewHolder only rebinds it. With no ad held, null is returned.
                if (adItems.size() > 0) {
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_wrapper_layout, viewGroup, false);
                    BrainAdMessage brainAdMessage = (BrainAdMessage) adItems.get(0);
                    CardItem cardItem = brainAdMessage.card;
                    linearLayout.addView(CardController.getInstance(context).generateView(cardItem.request.exportId, cardItem.rawCard, this));
                    holder = new PlaceholderHolder(linearLayout);
                    break;
                } else {
                    holder = null;
                    break;
                }
            case 2:
                View protectView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trojan_item_protect_view, viewGroup, false);
                holder = new ResultCardHolder(this, protectView);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DebugLog.debug();
        if (this.displayMode == 0) {
            ProtectItem protectItem;
            // In mode 0 protect rows start at position 1 because position 0 is the safe card,
            // hence position - 1 as the index.
            if (isProtectPosition(position)) {
                ResultCardHolder resultCardHolder = (ResultCardHolder) holder;
                if (resultCardHolder != null) {
                    protectItem = (ProtectItem) protectItems.get(position - 1);
                    resultCardHolder.titleView.setText(protectItem.title);
                    resultCardHolder.detailView.setText(protectItem.detail);
                    resultCardHolder.advanceButton.setText(this.context.getResources().getString(R.string.result_card_button_text_open));
                    resultCardHolder.advanceButton.setEnabled(true);
                    // The icon is found by matching the ProtectItem object against the map values
                    // by reference, then using that entry's key in protectIconMap; with no match
                    // the icon is left as inflated.
                    for (Object mapEntry : protectItemMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) mapEntry;
                        if (protectItem == entry.getValue()) {
                            resultCardHolder.iconView.setImageResource(((Integer) protectIconMap.get(entry.getKey().toString())).intValue());
                            return;
                        }
                    }
                    return;
                }
                return;
            }
            // Position 0 in mode 0 is the safe card, whose advance button is routed to onClick; ad
            // positions fall through to the ad binding below.
            if (!isAdPosition(position)) {
                SafeCardHolder safeCardHolder = (SafeCardHolder) holder;
                if (safeCardHolder != null) {
                    safeCardHolder.advanceButton.setOnClickListener(this);
                    return;
                }
                return;
            }
        } else if (position < protectItems.size()) {
            ResultCardHolder resultCardHolder = (ResultCardHolder) holder;
            if (resultCardHolder != null) {
                ProtectItem protectItem = (ProtectItem) protectItems.get(position);
                resultCardHolder.titleView.setText(protectItem.title);
                resultCardHolder.detailView.setText(protectItem.detail);
                resultCardHolder.advanceButton.setText(this.context.getResources().getString(R.string.result_card_button_text_open));
                resultCardHolder.advanceButton.setEnabled(true);
                for (Object mapEntry : protectItemMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) mapEntry;
                    if (protectItem == entry.getValue()) {
                        resultCardHolder.iconView.setImageResource(((Integer) protectIconMap.get(entry.getKey().toString())).intValue());
                        return;
                    }
                }
                return;
            }
            return;
        }
        // The ad index is position minus the protect count minus one, passed through
        // MathUtils.clamp with the ad count. In mode 0 with two protect items and one ad, position
        // 3 gives 3 - 2 - 1 = 0.
        PlaceholderHolder placeholderHolder = (PlaceholderHolder) holder;
        BrainAdMessage brainAdMessage = (BrainAdMessage) adItems.get(MathUtils.clamp((position - this.protectItems.size()) - 1, this.adItems.size()));
        LinearLayout linearLayout = (LinearLayout) placeholderHolder.itemView;
        CardItem cardItem = brainAdMessage.card;
        Context applicationContext = this.context.getApplicationContext();
        // The wrapper's first child is the card view added in onCreateViewHolder; it is rebound
        // only if it is a BaseCardView.
        View childAt = linearLayout.getChildAt(0);
        if (childAt instanceof BaseCardView) {
            CardController.getInstance(applicationContext).bindView(applicationContext, childAt, cardItem.rawCard, this);
        }
        // Marks the ad as shown once it has been bound.
        brainAdMessage.read = true;
    }


    public final void setAdItem(BrainAdMessage brainAdMessage) {
        // Only one ad is kept. A null ad clears the list.
        adItems.clear();
        if (brainAdMessage != null) {
            new StringBuilder("addDuNatived = ").append(brainAdMessage.toString());
            DebugLog.debug();
            adItems.add(brainAdMessage);
            notifyDataSetChanged();
            return;
        }
        DebugLog.debug();
        notifyDataSetChanged();
    }

    /**
     * Mode-0 layout: with two protect items, position 0 is the safe card, 1 and 2 are protect
     * cards and 3 onward are ads.
     */
    private static boolean isAdPosition(int position) {
        return position >= protectItems.size() + 1;
    }

    private static boolean isProtectPosition(int position) {
        return position > 0 && position <= protectItems.size();
    }

    /**
     * Every mode other than 0 uses the mode-1 layout here; for those other modes the count is 0,
     * so no type is requested.
     */
    @Override
    public final int getItemViewType(int position) {
        if (this.displayMode == 0) {
            return isProtectPosition(position) ? 2 : isAdPosition(position) ? 1 : 0;
        } else {
            if (position < protectItems.size()) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * With two protect items and one ad, mode 0 gives 2 + 1 + 1 = 4 rows and mode 1 gives 3.
     */
    @Override
    public final int getItemCount() {
        if (this.displayMode == 0) {
            return (protectItems.size() + 1) + adItems.size();
        } else if (this.displayMode == 1) {
            return this.protectItems.size() + this.adItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Only the safe card's advance scan button is handled: it reports the click and sends command
     * 1205. Other ids are ignored.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.trojan_scan_finish_btnAdvanceScan:
                TrojanStatReporter.reportDeepScanClick();
                TrojanStateManager.getInstance().Command(1205, null);
                break;
        }
    }
}
