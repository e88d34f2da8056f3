/*
 * Main menu layout bound to a MainMenuPresenter: it holds the fixed item texts, a container for
 * extension rows and an image area for an extension picture. onFinishInflate finds the children
 * and registers this view as their click listener. The presenter then fills in texts and extension
 * content through MainMenuViewContract. onClick first clears a tapped item's badge, then routes by
 * id to the presenter's onMenuItemClick or OnMenuExtendImgBtnClick.
 */
package com.baidu.dusecurity.module.trojan.uiutils.mainmenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.settings.AppSettings;
import com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend.MainMenuExtendView;
import com.baidu.dusecurity.mvp.view.PresenterLinearLayout;
import com.baidu.xsecurity.common.util.log.DebugLog;

public class MainMenuView extends PresenterLinearLayout implements View.OnClickListener, MainMenuViewContract {
    /**
     * Deep-scan icons are loaded once in onFinishInflate. dangerArrow is drawn at the right of the
     * deep-scan item only when AppSettings.isDeepScanHasRisk returns true at that time.
     */
    Drawable dangerArrow;
    Drawable deepScanIcon;
    private TextView deepScanText;
    private LinearLayout extendContainer;
    private View extendDivider;
    private RelativeLayout extendImageLayout;
    private ImageView extendImageView;
    private TextView permissionText;
    private TextView notificationText;
    private TextView feedbackText;
    private TextView aboutText;
    private TextView settingText;
    private TextView updateLibraryText;
    private Context context;

    public MainMenuView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MainMenuView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
    }

    /**
     * From API 21 the theme-aware getDrawable overload is used; older levels fall back to the
     * single-argument form, which the newer API deprecates.
     */
    private static Drawable loadDrawable(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getResources().getDrawable(resId, context.getTheme());
        }
        return context.getResources().getDrawable(resId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.deepScanText = (TextView) findViewById(R.id.menu_deepscan);
        this.deepScanText.setOnClickListener(this);
        this.dangerArrow = loadDrawable(this.context, R.drawable.ic_dusecurity_navi_draweric_danger);
        this.deepScanIcon = loadDrawable(this.context, R.drawable.ic_dusecurity_privacy_depth_scan_24);
        // The risk check happens only here, so the danger arrow reflects the setting at inflation
        // time.
        boolean isDeepScanHasRisk = AppSettings.isDeepScanHasRisk(this.context);
        DebugLog.debug();
        if (isDeepScanHasRisk) {
            this.deepScanText.setCompoundDrawablesWithIntrinsicBounds(this.deepScanIcon, null, this.dangerArrow, null);
        } else {
            this.deepScanText.setCompoundDrawablesWithIntrinsicBounds(this.deepScanIcon, null, null, null);
        }
        this.permissionText = (TextView) findViewById(R.id.menu_permission);
        this.permissionText.setOnClickListener(this);
        this.updateLibraryText = (TextView) findViewById(R.id.menu_update_library);
        this.updateLibraryText.setOnClickListener(this);
        this.settingText = (TextView) findViewById(R.id.menu_setting);
        this.settingText.setOnClickListener(this);
        this.aboutText = (TextView) findViewById(R.id.menu_about);
        this.aboutText.setOnClickListener(this);
        this.feedbackText = (TextView) findViewById(R.id.menu_feedback);
        this.feedbackText.setOnClickListener(this);
        this.notificationText = (TextView) findViewById(R.id.menu_notification_management);
        // The notification item gets a listener from API 19 up; below that it is hidden with GONE.
        if (Build.VERSION.SDK_INT >= 19) {
            this.notificationText.setOnClickListener(this);
        } else {
            this.notificationText.setVisibility(View.GONE);
        }
        this.extendContainer = (LinearLayout) findViewById(R.id.extend_container);
        this.extendDivider = findViewById(R.id.menu_extend_divider);
        this.extendImageLayout = (RelativeLayout) findViewById(R.id.menu_tool_img_btn);
        this.extendImageView = (ImageView) findViewById(R.id.menu_image_view);
        // The listener goes on the extension image itself, not on its surrounding layout, whose
        // visibility the presenter controls.
        this.extendImageView.setOnClickListener(this);
    }

    /**
     * Each text setter returns this so that the presenter can chain all six calls.
     */
    @Override
    public final MainMenuViewContract setDeepScanText(String str) {
        this.deepScanText.setText(str);
        return this;
    }

    @Override
    public final MainMenuViewContract setPermissionText(String str) {
        this.permissionText.setText(str);
        return this;
    }

    @Override
    public final MainMenuViewContract setUpdateLibraryText(String str) {
        this.updateLibraryText.setText(str);
        return this;
    }

    @Override
    public final MainMenuViewContract setSettingText(String str) {
        this.settingText.setText(str);
        return this;
    }

    @Override
    public final MainMenuViewContract setAboutText(String str) {
        this.aboutText.setText(str);
        return this;
    }

    @Override
    public final MainMenuViewContract setFeedbackText(String str) {
        this.feedbackText.setText(str);
        return this;
    }

    @Override
    public final void addExtendItem(String text, int tag, Drawable drawable) {
        // The row is inflated with this view as parent only for its layout parameters
        // (attachToRoot is false), then added to extendContainer. The drawable must already have
        // bounds, because setCompoundDrawables uses them as they are set.
        MainMenuExtendView mainMenuExtendView = (MainMenuExtendView) LayoutInflater.from(getContext()).inflate(R.layout.main_menu_extend, this, false);
        mainMenuExtendView.setViewText(text);
        mainMenuExtendView.setViewTag(tag);
        // When the extend view has no inner item view, the row is added without an icon.
        if (mainMenuExtendView.mExtendItemView != null) {
            mainMenuExtendView.mExtendItemView.setCompoundDrawables(drawable, null, null, null);
        }
        this.extendContainer.addView(mainMenuExtendView);
    }

    @Override
    public final void clearExtendItems() {
        // Removes every extension row; the presenter calls this before adding a fresh set.
        this.extendContainer.removeAllViews();
    }

    public void setDividerVisiable(int visibility) {
        this.extendDivider.setVisibility(visibility);
    }

    @Override
    public void setExtendImageViewLayoutVisiable(int visibility) {
        this.extendImageLayout.setVisibility(visibility);
    }

    @Override
    public void setExtendImageViewBitmap(Bitmap bitmap) {
        // The cast assumes the image holds a BitmapDrawable. The previous bitmap is recycled
        // before the new one is set, so that bitmap must not be shared with any other view.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.extendImageView.getDrawable();
        if (bitmapDrawable != null) {
            bitmapDrawable.getBitmap().recycle();
        }
        this.extendImageView.setImageBitmap(bitmap);
    }

    @Override
    @TargetApi(21)
    public void onClick(View view) {
        // Badge dismissal runs for any clicked MainMenuItemView before the id switch: the field is
        // cleared and false is stored under badgeKey with apply, which writes in the background.
        // No redraw is requested here, so the dot goes away at the item's next draw.
        if (view instanceof MainMenuItemView) {
            MainMenuItemView mainMenuItemView = (MainMenuItemView) view;
            if (mainMenuItemView.badgeVisible) {
                mainMenuItemView.badgeVisible = false;
                SharedPreferences.Editor edit = mainMenuItemView.getContext().getSharedPreferences("NewFunctionBadges", 0).edit();
                edit.putBoolean(mainMenuItemView.badgeKey, false);
                edit.apply();
                StringBuilder stringBuilder = new StringBuilder("invisibleBadge() invisible menu item badge ");
                stringBuilder.append(mainMenuItemView.badgeKey);
                DebugLog.log();
            }
        }
        // Six item ids forward the click to the presenter unchanged, menu_image_view goes to the
        // extension-image handler, and any other id is ignored.
        switch (view.getId()) {
            case R.id.menu_notification_management:
            case R.id.menu_permission:
            case R.id.menu_update_library:
            case R.id.menu_setting:
            case R.id.menu_about:
            case R.id.menu_feedback:
                ((MainMenuPresenter) getPresenter()).onMenuItemClick(view);
                return;
            case R.id.menu_deepscan:
                // The deep-scan item is made unclickable before forwarding, so further taps are
                // dropped until something sets it clickable again.
                this.deepScanText.setClickable(false);
                ((MainMenuPresenter) getPresenter()).onMenuItemClick(view);
                return;
            case R.id.menu_image_view:
                ((MainMenuPresenter) getPresenter()).OnMenuExtendImgBtnClick(view);
                return;
            default:
                return;
        }
    }
}
