/*
 * Shows the permission screen in one of two display modes, held in the shared
 * permissionManager.counter. In mode 0 the appModePanel shows the type list, and in mode 1 the
 * typeModePanel shows its layout. A settings button toggles a drop-down chooser (contentLayout)
 * over a dimming mask, sliding it in or out and tinting the row for the current mode. Picking a
 * row calls setMode, which stores the mode in the manager and forces refreshContent.
 * refreshContent and onPermissionDataChanged show a loading spinner until the manager reports the
 * matching list loaded, then pass the redraw to that mode's panel. The activity registers with the
 * manager in onCreate and unregisters in onDestroy, ignores data events while paused, and redraws
 * without forcing in onResume.
 */
package com.baidu.dusecurity.module.permission.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.dusecurity.base.MainActivity;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mainframe.view.SlidingMenuActivity;
import com.baidu.dusecurity.module.permission.manager.AppPermissionManager;
import com.baidu.dusecurity.module.permission.manager.PermissionHelperProvider;
import com.baidu.dusecurity.module.permission.model.PermissionEvents;
import com.baidu.dusecurity.module.permission.model.PermissionGroupKeys;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.security.datareport.DataReporter;
import com.baidu.xsecurity.common.ui.UiUtils;

/**
 * Acts as the click listener for the two chooser rows and as the manager's listener for
 * list-change events.
 */
public class PermissionMainPageActivity extends MainActivity implements View.OnClickListener,
        AppPermissionManager.PermissionListener {
    /**
     * Set to the application context in onCreate; used for color lookups and event reports,
     * including inside animation callbacks.
     */
    Context                     context;
    private ImageView           settingsImage;
    private PermissionListController    typeModePanel;
    private PermissionTypeListController     appModePanel;
    private RelativeLayout      typeLayout;
    private RelativeLayout      appLayout;
    private PermissionChoosePopup appModeHelper;
    /**
     * Shared instance from PermissionHelperProvider.getInstance; its counter field is the current
     * display mode, read by every refresh and highlighting path here.
     */
    public AppPermissionManager permissionManager;
    /**
     * contentLayout is the drop-down chooser and maskView the layer behind it; both are visible
     * only while expanded or while the hide animation runs.
     */
    View                        contentLayout;
    View                        maskView;

    @Override
    public void onClick(View view) {
        // mode 0 lists by permission type, mode 1 lists by app
        int type = -1;
        // The app row selects mode 1 and the type row mode 0, and each choice is reported to both
        // reporters with a different last argument.
        if (view.getId() == R.id.check_app_layout) {
            DataReporter2.reportEvent(context, PermissionEvents.CLICK_CHOOSE_APP_EVENT, "");
            DataReporter.instance().record(1003, 10030300, 1);
            type = 1;
        } else if (view.getId() == R.id.check_type_layout) {
            DataReporter2.reportEvent(context, PermissionEvents.CLICK_CHOOSE_PERM_EVENT, "");
            DataReporter.instance().record(1003, 10030300, 2);
            type = 0;
        }
        
        setMode(type);
        // The chooser is collapsed only after a real choice and only if it is open; hideMask also
        // checks expanded itself.
        if (type != -1 && expanded) {
            hideMask();
        }
    }

    /**
     * Set in onResume and cleared in onPause; onPermissionDataChanged does nothing while it is
     * false, and onResume catches up by redrawing from the manager's state.
     */
    private boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // false lets the panels redraw without forcing, unlike setMode, which forces a redraw
        // after a mode change.
        refreshContent(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared manager so it no longer calls back into this destroyed
        // activity.
        permissionManager.removeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 21 a different layout is used; both layouts must provide every view id looked
        // up below.
        if (Build.VERSION.SDK_INT < 21) {
            setContentView(R.layout.permission_main_page);
        } else {
            setContentView(R.layout.permission_main_page_loll);
        }
        context = getApplicationContext();
        
        permissionManager = PermissionHelperProvider.getInstance(getApplicationContext());
        permissionManager.addListener(this);
        appModeHelper = new PermissionChoosePopup(this);
        typeModePanel = new PermissionListController(this);
        appModePanel = new PermissionTypeListController(this);
        contentLayout = findViewById(R.id.activity_chooser_view_content_Layout);
        typeLayout = (RelativeLayout) findViewById(R.id.check_type_layout);
        appLayout = (RelativeLayout) findViewById(R.id.check_app_layout);
        maskView = findViewById(R.id.perm_mask_type);
        settingsImage = (ImageView) findViewById(R.id.perm_settings_image);
        typeLayout.setOnClickListener(this);
        appLayout.setOnClickListener(this);
        // Captured from the type label before any tinting, so a row can later be returned to its
        // normal color when the other row is selected.
        defaultTextColors = ((TextView) findViewById(R.id.choose_type_text)).getTextColors();
        // Sets the settings icon from the mode already stored in the shared manager, which may
        // have been set before this activity was created.
        updateSettingsIcon();
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo opens the sliding menu activity through a clear-top start and then
                // finishes this screen.
                UiUtils.startActivityClearTop(PermissionMainPageActivity.this, SlidingMenuActivity.class);
                finish();
            }
        });
        findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // expanded is the toggle: a click while collapsed shows the chooser, and a click
                // while expanded hides it through hideMask.
                if (!expanded) {
                    expanded = true;
                    Animation maskViewAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.permission_scalein);
                    maskView.setVisibility(View.VISIBLE);

                    maskView.startAnimation(maskViewAnimation);
                    AnimationSet contentLayoutAnimation = new AnimationSet(true);
                    // The slide starts one full content height above its resting place. For a
                    // height of 300 px it runs from y = -300 to 0 over 200 ms, slowing at the end.
                    int pos = -contentLayout.getHeight();
                    TranslateAnimation transitionAnimation = new TranslateAnimation(
                            0, 0, pos, 0);
                    transitionAnimation.setDuration(200);
                    transitionAnimation.setInterpolator(new DecelerateInterpolator());
                    contentLayoutAnimation.addAnimation(transitionAnimation);
                    // Made visible before the animation starts so the slide is drawn.
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.startAnimation(contentLayoutAnimation);
                    contentLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation arg0) {
                            // When the slide starts, the row for the current mode gets the
                            // common_cb color and a blue icon, and the other row gets the default
                            // color and a black icon. Modes other than 0 and 1 leave both rows
                            // unchanged.
                            int mode = permissionManager.counter;
                            ColorStateList selectedTextColor;
                            // Context.getColorStateList(int) exists only from API 23 (M); older
                            // versions go through Resources.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                selectedTextColor = context.getColorStateList(R.color.common_cb);
                            }else{
                                selectedTextColor = context.getResources().getColorStateList(R.color.common_cb);
                            }
                            TextView permTypeText = (TextView) findViewById(R.id.choose_type_text);
                            ImageView permTypeIcon = (ImageView) findViewById(R.id.perm_typpe_icon);
                            TextView appText = (TextView) findViewById(R.id.choose_app_text);
                            ImageView appIcon = (ImageView) findViewById(R.id.app_type_icon);
                            if (mode == 1) {
                                appText.setTextColor(selectedTextColor);
                                appIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_name_blue_24);
                                permTypeText.setTextColor(defaultTextColors);
                                permTypeIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_permissions_black_24);
                            } else if (mode == 0) {
                                appText.setTextColor(defaultTextColors);
                                appIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_name_black_24);
                                permTypeText.setTextColor(selectedTextColor);
                                permTypeIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_permissions_blue_24);

                            }
                            updateSettingsIcon();
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            // Clearing the animation leaves the chooser visible in its resting
                            // position.
                            contentLayout.clearAnimation();
                        }
                    });
                    DataReporter2.reportEvent(context, PermissionEvents.CLICK_CHOOSE_BTN_EVENT, "show");

                } else {
                    hideMask();
                    DataReporter2.reportEvent(context, PermissionEvents.CLICK_CHOOSE_BTN_EVENT, "dismiss");
                }
                // Recorded on both show and dismiss, separately from the show/dismiss event above.
                DataReporter.instance().record(1003, 10030201, 1);
            }


        });

        // Tapping the mask outside the chooser closes it.
        findViewById(R.id.perm_mask_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMask();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While collapsed, any focus change hides the chooser and mask, whatever visibility the
        // layout or earlier animations left them with.
        if (!expanded) {
            contentLayout.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
        }
    }

    ColorStateList defaultTextColors;
    /**
     * Turned true when the show animation begins and false when the hide animation begins, not
     * when either one ends.
     */
    boolean expanded = false;

    /**
     * Shows a white permissions icon for mode 0 and a white name icon for mode 1; any other value
     * keeps the previous icon.
     */
    final void updateSettingsIcon() {
        int mode = permissionManager.counter;
        if (mode == 0) {
            settingsImage.setBackgroundResource(R.drawable.ic_dusecurity_privacy_permissions_white_24);
        } else if (mode == 1) {
            settingsImage.setBackgroundResource(R.drawable.ic_dusecurity_privacy_name_white_24);
        }
    }

    final void hideMask() {
        // Does nothing if already collapsed, so the click handlers can call it freely.
        if (expanded) {
            // Cleared before the animation, so a settings click during the slide-up starts the
            // show path again.
            expanded = false;
            Animation maskViewAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.permission_scaleout);
            // The mask and chooser stay visible during the scale-out and slide-up, and become GONE
            // only in onAnimationEnd.
            maskView.setVisibility(View.VISIBLE);
            maskView.startAnimation(maskViewAnimation);
            AnimationSet contentLayoutAnimation = new AnimationSet(true);
            // The reverse of the show slide: for a height of 300 px the chooser moves from y = 0
            // to -300 over 200 ms.
            int pos = -contentLayout.getHeight();
            TranslateAnimation transitionAnimation = new TranslateAnimation(
                    0, 0, 0, pos);
            transitionAnimation.setDuration(200);
            contentLayout.setVisibility(View.VISIBLE);
            transitionAnimation.setInterpolator(new DecelerateInterpolator());
            contentLayoutAnimation.addAnimation(transitionAnimation);
            contentLayoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Applies the same row highlighting as the show path, so the rows reflect a
                    // mode just chosen while the chooser leaves.
                    int mode = permissionManager.counter;
                    ColorStateList selectedTextColor;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        selectedTextColor = context.getColorStateList(R.color.common_cb);
                    }else{
                        selectedTextColor = context.getResources().getColorStateList(R.color.common_cb);
                    }
                    TextView permTypeText = (TextView) findViewById(R.id.choose_type_text);
                    ImageView permTypeIcon = (ImageView) findViewById(R.id.perm_typpe_icon);
                    TextView appText = (TextView) findViewById(R.id.choose_app_text);
                    ImageView appIcon = (ImageView) findViewById(R.id.app_type_icon);
                    if (mode == 1) {
                        appText.setTextColor(selectedTextColor);
                        appIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_name_blue_24);
                        permTypeText.setTextColor(defaultTextColors);
                        permTypeIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_permissions_black_24);
                    } else if (mode == 0) {
                        appText.setTextColor(defaultTextColors);
                        appIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_name_black_24);
                        permTypeText.setTextColor(selectedTextColor);
                        permTypeIcon.setBackgroundResource(R.drawable.ic_dusecurity_privacy_permissions_blue_24);

                    }
                    updateSettingsIcon();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only at the end so the slide-up stays on screen until it finishes.
                    contentLayout.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            contentLayout.startAnimation(contentLayoutAnimation);

        }
    }

    /**
     * true shows the spinner, hides both list layouts and starts a linear rotation. false hides
     * the spinner and stops the rotation but does not make either list visible again itself.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            findViewById(R.id.perm_loading_laytout).setVisibility(View.VISIBLE);
            findViewById(R.id.perm_app_layout).setVisibility(View.GONE);
            findViewById(R.id.perm_type_display_layout).setVisibility(View.GONE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            ((ImageView) findViewById(R.id.loading_image)).startAnimation(rotateAnimation);
        } else {
            findViewById(R.id.perm_loading_laytout).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.loading_image)).clearAnimation();
        }
    }

    /**
     * For the current mode, if the manager reports that list loaded, the spinner is hidden and
     * that mode's panel redraws with force passed through. Otherwise the spinner stays up until
     * onPermissionDataChanged reports the list. Values other than 0 and 1 change nothing.
     */
    private void refreshContent(boolean force) {
        int mode = permissionManager.counter;
        if (mode == 0) {
            if (permissionManager.permissionGroupsLoaded) {
                setLoading(false);
                appModePanel.showTypeList(force);
            } else {
                setLoading(true);
            }
        } else if (mode == 1) {
            if (permissionManager.appListLoaded) {
                setLoading(false);
                typeModePanel.refreshLayout(force);
            } else {
                setLoading(true);
            }
        }
    }

    public final void setMode(int mode) {
        // Picking the current mode again does nothing, so re-selecting a row does not force a
        // reload. A new mode is written to the shared manager before the forced refresh, so
        // refreshContent reads it.
        if (mode != permissionManager.counter) {
            permissionManager.counter = mode;
            refreshContent(true);
        }
    }

    @Override
    public final void onPermissionDataChanged(String apppermissionchange, Object value, String extra) {
        // Events that arrive while paused are dropped; onResume redraws from the manager's state
        // instead.
        if (resumed) {
            int mode = permissionManager.counter;
            // For a type-list change, the list is shown right away if type mode is active;
            // otherwise appModePanel only refreshes. App-list changes follow the same pattern with
            // mode 1 and typeModePanel.
            if (apppermissionchange.equals(PermissionGroupKeys.TYPE_LIST_CHANGE)) {
                if (mode == 0) {
                    setLoading(false);
                    appModePanel.showTypeList(false);
                } else {
                    appModePanel.refresh();
                }
            } else if (apppermissionchange.equals(PermissionGroupKeys.APP_LIST_CHANGE)) {
                if (mode == 1) {
                    setLoading(false);
                    typeModePanel.refreshLayout(false);
                } else {
                    typeModePanel.refreshAppList();
                }
            }
        }
    }

}
