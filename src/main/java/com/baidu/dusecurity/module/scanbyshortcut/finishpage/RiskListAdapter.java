/*
 * Backs a RecyclerView of risk cards on the scan-finish screen. Each card shows an app or file
 * risk with icon, name, detail text and labels, plus ignore and delete buttons. items holds
 * RiskPair entries whose first is the risk and whose second is the risk of the entry before it.
 * addRisk and removeRisk keep that link and the vulnCount and riskCount totals in step with each
 * change. App icons come from a cache or are loaded on a pool thread and posted back through
 * mainHandler. Button clicks go to the owning activity, and a tap on the app row toggles the
 * card's detail.
 */
package com.baidu.dusecurity.module.scanbyshortcut.finishpage;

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
import com.baidu.dusecurity.module.trojan.view.finishpage.RiskPair;
import com.baidu.dusecurity.util.RiskLabels;
import com.baidu.dusecurity.util.FlowLayout;
import com.baidu.xsecurity.common.ui.UiUtils;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.thread.ThreadPoolManager;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RiskListAdapter extends RecyclerView.Adapter implements
    View.OnClickListener, WeakHandler.MessageListener {
  static final String TAG = RiskListAdapter.class.getSimpleName();
  /**
   * Holds RiskPair entries whose indexes are adapter positions, so every insert or removal here is
   * paired with the matching notify call.
   */
  List items = new LinkedList();
  /**
   * Running totals kept by updateCounts; a riskType 3 entry counts toward both.
   */
  int vulnCount;
  int riskCount;
  Context context;
  private ThreadPoolManager iconLoader;
  WeakHandler mainHandler;
  private WeakHandler callback;
  private boolean isScrolling;
  private OneKeyScanFinishActivity activity;

  public RiskListAdapter(WeakHandler callback, OneKeyScanFinishActivity activity) {
    this.isScrolling = false;
    this.vulnCount = 0;
    this.riskCount = 0;
    // Strings and icons are loaded through the shared AppContext rather than the activity.
    this.context = AppContext.context;
    this.iconLoader = ThreadPoolManager.InstanceHolder.INSTANCE;
    this.callback = callback;
    this.activity = activity;
    // Receives the posted runnables that apply loaded icons; onMessage does nothing because only
    // post is used on it.
    this.mainHandler = new WeakHandler(this);
  }

  @Override
  public final void onMessage(Message paramMessage) {
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
    return new RiskViewHolder(LayoutInflater.from(paramViewGroup.getContext())
        .inflate(R.layout.trojan_finishscan_risk_lable_item_card_view,
            paramViewGroup, false));
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int paramInt) {
    RiskViewHolder holder = (RiskViewHolder) viewHolder;
    DebugLog.debug();

    // A pair whose first is null binds nothing, so the recycled view keeps what it showed before.
    RiskPair pair = (RiskPair) this.items.get(paramInt);

    if (pair.first != null) {
      final Risk risk = pair.first;

      new StringBuilder("setRiskInfoUI mRisk name=").append(risk.appName);
      DebugLog.debug();

            /* icon */
      holder.iconView.setTag(risk.isApp ? risk.packageName : null);
      // The icon's tag is the package name for apps and null for files; the async loader later
      // compares it to tell whether the view has been rebound.
      if (risk.isApp) {
        holder.iconView.setImageResource(R.drawable.ic_dusecurity_default_program_40);

                /* name */
        if (risk.appName != null) {
          holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
          holder.nameText.setText(risk.appName);
        } else {
          // Without an app name the package name is shown instead.
          holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
          holder.nameText.setText(risk.packageName);
        }

        final ImageView iconPh = holder.iconView;
        final String pkgName = risk.packageName;

        // A cached icon is applied at once. Otherwise it is loaded off the UI thread, and only
        // while isScrolling is false; when that is skipped, the default icon stays until the view
        // is bound again.
        final Drawable drawable = UiUtils.getCachedDrawable(context, pkgName);
        if (drawable != null) {
          iconPh.setImageDrawable(drawable);
        } else {
          new StringBuilder("loadAsyncApkIncon mIsScrolling ").append(this.isScrolling);
          DebugLog.debug();
          if (!this.isScrolling) {
            iconPh.setTag(pkgName);
            iconLoader.executeUi(new Runnable() {
              @Override
              public void run() {
                final Drawable dr = UiUtils.loadDrawable(context, pkgName);
                // A failed load posts nothing, leaving the default icon in place.
                if (dr != null) {
                  mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      new StringBuilder("loadAsyncApkIncon pkgName = ").append(pkgName);
                      DebugLog.debug();
                      // A rebound view may have a null tag here. The icon is
                      // applied only if the view still belongs to the same package.
                      if (iconPh.getTag() != null && iconPh.getTag().equals(pkgName)) {
                        iconPh.setImageDrawable(dr);
                      }
                    }
                  });
                }
              }
            });
          }
        }
      } else {
        holder.iconView.setImageResource(R.drawable.ic_dusecurity_default_apk_40);

                /* name */
        holder.nameText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // File paths are truncated in the middle so both the start and the end of the path stay
        // visible.
        holder.nameText.setText(risk.filePath);
      }

            /* detail */
      holder.bindDetail(risk);

      // Button labels differ for apps and files; both buttons carry the pair as their tag so the
      // click handler can tell which card was pressed.
      if (pair.first.isApp) {
        holder.ignoreText.setText(getStringById(R.string.scan_result_page_danger_operator_ignore));
      } else {
        holder.ignoreText.setText(getStringById(R.string.sdcard_scan_operator_ignore));
      }
      holder.ignoreButton.setTag(pair);
      holder.ignoreButton.setOnClickListener(this);

      if (pair.first.isApp) {
        holder.uninstallText.setText(getStringById(R.string.scan_result_page_danger_operator_delete));
      } else {
        holder.uninstallText.setText(getStringById(R.string.sdcard_scan_operator_delete));
      }
      holder.uninstallButton.setTag(pair);
      holder.uninstallButton.setOnClickListener(this);
      // handled serves as the card's expanded state: true shows the detail text with the pull
      // arrow, false hides it.
      holder.setDetailVisible(pair.handled);
    }
  }

  @Override
  public void onClick(View paramView) {
    // All buttons of every card share this adapter as their listener, so the action is chosen by
    // view id.
    switch (paramView.getId()) {
      case R.id.trojan_btnScanFinishIgnore:
        activity.onIgnoreClick(paramView);
        break;
      case R.id.trojan_btnScanFinishUnInstall:
        activity.onDeleteClick(paramView);
        break;
    }
  }

  private String getStringById(int id) {
    return context.getResources().getString(id);
  }

  @Override
  public final int getItemCount() {
    return this.items.size();
  }

  /**
   * Inserts a risk and relinks its neighbours. With items [A, B, C], addRisk(D, 1) sets D.second =
   * A and B.second = D, leaves [A, D, B, C] and calls notifyItemInserted(1). A null risk is
   * ignored, and position is first passed through MathUtils.clamp with the item count.
   */
  public final void addRisk(Risk risk, int position) {
    if (risk != null) {
      position = MathUtils.clamp(position, this.items.size());
      RiskPair riskPair = new RiskPair();
      riskPair.first = risk;
      // At the head there is no earlier risk, so second stays null.
      if (position == 0) {
        riskPair.second = null;
      } else {
        riskPair.second = ((RiskPair) this.items.get(position - 1)).first;
      }
      updateCounts(risk, 1);
      // The entry now at position becomes the new risk's successor, so its second is pointed at
      // the new risk before insertion shifts it.
      if (position < this.items.size()) {
        ((RiskPair) this.items.get(position)).second = risk;
        this.items.add(position, riskPair);
      } else {
        // A position equal to the size appends, and there is no successor to relink.
        this.items.add(riskPair);
      }
      notifyItemInserted(position);
    }
  }

  /**
   * direction 1 adds and any other value subtracts (removeRisk passes 2); types other than 1, 2
   * and 3 change nothing, and a null risk is only logged.
   */
  final void updateCounts(Risk risk, int direction) {
    if (risk == null) {
      DebugLog.error();
      return;
    }

    switch (risk.riskType) {
      case 1:
        if (direction == 1) {
          vulnCount += 1;
        } else {
          vulnCount -= 1;
        }
        break;
      case 2:
        if (direction == 1) {
          riskCount += 1;
        } else {
          riskCount -= 1;
        }
        break;
      case 3:
        if (direction == 1) {
          riskCount += 1;
          vulnCount += 1;
        } else {
          riskCount -= 1;
          vulnCount -= 1;
        }
        break;
    }
  }

  /**
   * Returns the first entry with the same key, the package name for apps and the file path for
   * files. The result is -1 when nothing matches or the given risk's key is null; entries with a
   * null key never match.
   */
  public final int indexOfRisk(Risk risk) {
    int index = -1;
    int size;
    int i;

    if (risk.isApp) {
      for (size = this.items.size(), i = 0; i < size; i++) {
        Risk e = ((RiskPair) this.items.get(i)).first;
        if ((risk.packageName != null) && (e.packageName != null) && (e.packageName.equals(risk.packageName))) {
          index = i;
          break;
        }
      }
    } else {
      for (size = this.items.size(), i = 0; i < size; i++) {
        Risk e = ((RiskPair) this.items.get(i)).first;
        if ((risk.filePath != null) && (e.filePath != null) && (e.filePath.equals(risk.filePath))) {
          index = i;
          break;
        }
      }
    }

    return index;
  }

  /**
   * Finds the entry by key, so an equal risk held in a different pair object still removes the
   * stored entry. With items [A, B, C], removing B sets C.second to B's second, A, and calls
   * notifyItemRemoved(1).
   */
  public final void removeRisk(RiskPair item) {
    if (item != null) {
      int index = indexOfRisk(item.first);
      if (index != -1) {
        new StringBuilder("removeRisk mRisk = ").append(item.toString());
        DebugLog.debug();
        if (index != this.items.size() - 1) {
          ((RiskPair) this.items.get(index + 1)).second = item.second;
        }
        this.items.remove(index);
        // Counts use the passed pair's risk and drop only when an entry was actually found and
        // removed.
        updateCounts(item.first, 2);
        notifyItemRemoved(index);
      } else {
        DebugLog.debug();
      }
    }
  }

  /**
   * Holds one card's views; the buttons, texts and icon are all looked up inside cardView.
   */
  public final class RiskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final LinearLayout cardView;
    public final LinearLayout ignoreButton;
    public final LinearLayout uninstallButton;
    public final TextView uninstallText;
    public final TextView ignoreText;
    public final TextView nameText;
    public final ImageView iconView;
    public final TextView summaryText;
    public final RelativeLayout appInfoLayout;
    public final ImageView arrowView;
    public final TextView detailText;
    public final View itemView;
    private FlowLayout labelLayout;

    public RiskViewHolder(View view) {
      super(view);

      this.itemView = view;
      this.cardView = ((LinearLayout) view.findViewById(R.id.trojan_scan_finish_risk_cardview));
      this.ignoreButton = ((LinearLayout) this.cardView.findViewById(R.id.trojan_btnScanFinishIgnore));
      this.uninstallButton = ((LinearLayout) this.cardView.findViewById(R.id.trojan_btnScanFinishUnInstall));
      this.uninstallText = ((TextView) this.cardView.findViewById(R.id.trojan_btnScanFinishUnInstallTxt));
      this.ignoreText = ((TextView) this.cardView.findViewById(R.id.trojan_btnScanFinishIgnoreTxt));
      this.nameText = ((TextView) this.cardView.findViewById(R.id.trojan_scan_finish_riskpkg_name));
      this.iconView = ((ImageView) this.cardView.findViewById(R.id.trojan_scan_finish_risk_logo));
      this.summaryText = null;
      this.appInfoLayout = ((RelativeLayout) this.cardView.findViewById(R.id.trojan_scan_finish_risk_item_app_info_layout));
      this.appInfoLayout.setOnClickListener(this);
      this.arrowView = ((ImageView) this.cardView.findViewById(R.id.perm_show_label));
      this.detailText = ((TextView) this.cardView.findViewById(R.id.detail_view));
      this.labelLayout = ((FlowLayout) this.cardView.findViewById(R.id.id_riskflowlayout));
    }

    /**
     * Builds the detail text and label chips from riskType: 1 gives a vulnerability line, 2 a risk
     * line, 3 both lines joined by a newline; any other type leaves the detail empty and adds no
     * labels.
     */
    public final void bindDetail(Risk risk) {
      List labelList = new ArrayList<String>();
      String detailString = "";
      switch (risk.riskType) {
        case 1:
          String vulnSummary = RiskLabels.getVulnName(context, risk.vulnName);
          detailString = context.getString(R.string.result_card_type_vuln) + ": " + vulnSummary;
          labelList.add(context.getString(R.string.result_card_type_vuln));
          break;

        case 2:
          String riskSummary = RiskLabels.getRiskTypeName(context, risk.maliceType);
          detailString = context.getString(R.string.result_card_type_risk) + ": " + riskSummary;
          labelList.add(context.getString(R.string.result_card_type_risk));
          break;

        case 3:
          riskSummary = RiskLabels.getRiskTypeName(context, risk.maliceType);
          vulnSummary = RiskLabels.getVulnName(context, risk.vulnName);
          detailString = context.getString(R.string.result_card_type_risk) + ": " + riskSummary + "\n"
              + context.getString(R.string.result_card_type_vuln) + ": " + vulnSummary;
          labelList.add(context.getString(R.string.result_card_type_risk));
          labelList.add(context.getString(R.string.result_card_type_vuln));
          break;
      }

      this.detailText.setText(detailString);

      // A recycled holder still has the previous card's labels, so they are removed before the new
      // ones are inflated.
      this.labelLayout.removeAllViews();
      LayoutInflater inflater = LayoutInflater.from(context);
      for (Iterator iterator = labelList.iterator(); iterator.hasNext(); ) {
        Object labelString = iterator.next();
        TextView labelTextView = (TextView) inflater.inflate(R.layout.flow_lable, this.labelLayout, false);
        labelTextView.setText((CharSequence) labelString);
        this.labelLayout.addView(labelTextView);
      }
    }

    @Override
    public void onClick(View paramView) {
      try {
        // The position is clamped against the last index. If the list has changed so the index is
        // still invalid, the exception is caught and logged and nothing is toggled.
        int clampPosition = MathUtils.clamp(getAdapterPosition(), RiskListAdapter.this.items.size() - 1);
        // Flips handled on the stored pair, not just on the view, so the expanded state survives
        // rebinding in onBindViewHolder.
        boolean visible = !((RiskPair) RiskListAdapter.this.items.get(clampPosition)).handled;
        ((RiskPair) RiskListAdapter.this.items.get(clampPosition)).handled = visible;
        setDetailVisible(visible);
      } catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
        localIndexOutOfBoundsException.toString();
        DebugLog.error();
      }
    }

    public final void setDetailVisible(boolean visible) {
      if (visible) {
        this.detailText.setVisibility(View.VISIBLE);
        this.arrowView.setImageResource(R.drawable.ic_dusecurity_card_pull);
        return;
      }

      this.detailText.setVisibility(View.GONE);
      this.arrowView.setImageResource(R.drawable.ic_dusecurity_card_arrow);
    }

    @Override
    public final String toString() {
      return super.toString() + " '";
    }
  }
}
