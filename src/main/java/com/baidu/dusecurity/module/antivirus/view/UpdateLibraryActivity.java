/*
 * Shows the virus-library update screen. onCreate shows the local library version, reports an
 * event and starts a check through a VirusDbUpdater built with this activity. Its UpdateView
 * methods drive the screen. playAnimation starts or restarts the animation chain on
 * UpdateAnimationLayout. showDialog asks whether to continue and starts the update task.
 * setUpdateResult stores a result code and ends the current spin. onFinished turns the stored code
 * into status text, a retry button and a toast, then refreshes the version; the resumed flag
 * decides whether toasts appear.
 */
package com.baidu.dusecurity.module.antivirus.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.dusecurity.base.SingleInstanceActivity;
import com.baidu.dusecurity.commonui.CustomToast;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.antivirus.ui.UpdateAnimationLayout;
import com.baidu.dusecurity.module.antivirus.update.VirusDbUpdater;
import com.baidu.dusecurity.report.DataReporter2;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.logging.DebugLog;

/**
 * 病毒库更新界面。
 */
public class UpdateLibraryActivity extends SingleInstanceActivity
        implements View.OnClickListener, UpdateAnimationLayout.AnimationEndListener, UpdateView {
    
    private static final String TAG = UpdateLibraryActivity.class.getSimpleName();
    
    private Context context;
    
    private TextView statusText; 
    private TextView versionText;
    private TextView retryButton;
    
    /**
     * Last code passed to setUpdateResult, read later by onFinished: 1 network error, 2 updated, 3
     * no update needed, 4 failed, 5 only traces.
     */
    private int updateResult;
    /**
     * Set by showDialog; onDestroy dismisses it so its window does not outlive the activity.
     */
    private Dialog dialog;

    private UpdateAnimationLayout animationLayout;
    private VirusDbUpdater updater;
    /**
     * True between onResume and onPause; showToast reads it.
     */
    private boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_library);

        context = UpdateLibraryActivity.this;

        findViewById(R.id.setting_back).setOnClickListener(this);

        statusText = (TextView) findViewById(R.id.update_status);
        versionText = (TextView) findViewById(R.id.current_version);
        retryButton = (TextView) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);
        animationLayout = (UpdateAnimationLayout) findViewById(R.id.update_layout);
        animationLayout.setOnAnimationEndListener(UpdateLibraryActivity.this);
        updater = new VirusDbUpdater(this);
        // The current version is shown before any check runs; onFinished shows it again once a
        // result is known.
        showVersion(VirusDbUpdater.getLocalLibVersion(context));
        DataReporter2.reportEvent(this, "ANTIVIRUS_CLICK_UPDATE_LIB", "");
        // Runs last, after the listeners and the updater exist, so callbacks from the check find
        // every field set.
        updater.checkForUpdate(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View topLayout = findViewById(R.id.margin_top_layout);
        // The height is read before the view is hidden, so the top margin set below reproduces the
        // space it occupied.
        int topLayoutHeight = topLayout.getHeight();
        topLayout.setVisibility(View.GONE);

        // 强行将animationLayout往下移到与topLayout等高
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) animationLayout
                .getLayoutParams();
        params2.setMargins(0, topLayoutHeight, 0, 0);
        animationLayout.setLayoutParams(params2);

        // A weight of 1 makes the bottom spacer take whatever vertical space the LinearLayout has
        // left.
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        findViewById(R.id.margin_bottom_layout).setLayoutParams(params3);
    }
    
    private void showVersion(String version) {
        // The label string and the version are joined with one space.
        versionText.setText(getString(R.string.virus_bd_current_ver) + " " + version);
    }
    
    @Override
    public final void showDialog() {
        dialog = new Dialog(this, R.style.dialog_check_network);
        // Touches outside do not close it; the only ways out are the two buttons and the back key.
        dialog.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = dialog.getLayoutInflater();
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_check_network,
                null);
        dialog.setContentView(dialogView);

        final CheckBox rememberCheckBox = (CheckBox) dialogView
                .findViewById(R.id.remember_my_choice);
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        ((Button) dialogView.findViewById(R.id.button_continue))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The checkbox's own listener does nothing, so its state is read only
                        // here; checked stores true, unchecked stores false, and either way the
                        // update starts.
                        if (rememberCheckBox.isChecked()) {
                            VirusDbUpdater.setUseMobileNetwork(context, true);
                        } else {
                            VirusDbUpdater.setUseMobileNetwork(context, false);
                        }

                        updater.startUpdateTask(context);
                        dialog.dismiss();
                    }
                });

        ((Button) dialogView.findViewById(R.id.button_cancel))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        // Cancel closes the whole screen, not just the dialog.
                        finish();
                    }
                });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Back finishes the activity; returning false still lets the dialog handle the key
                // as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // 让宽度不能够占满
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The width is the screen minus 18dp on each side. For example, at 1080px wide and density
        // 3, 36dp is 108px, so the width is 972px.
        wlp.width = (int) (screenWidth - DensityUtil.dpToPx(context, 18 * 2));
        window.setAttributes(wlp);

        dialog.show();
    }
    
    private void showToast(int id) {
        // 界面在前台时不弹出toast
        if (!resumed) {
            CustomToast.makeText(UpdateLibraryActivity.this.getApplicationContext(), id).toast.show();
        }
    }
    
    private void showRetryButton() {
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void setStatusText(int id) {
        statusText.setText(id);
    }

    @Override
    public final void playAnimation() {
        UpdateAnimationLayout layout = animationLayout;
        if (layout.animating) {
            // A new check: the previous result and its spin are cleared, so the chain waits for
            // this check's result.
            layout.state = -1;
            layout.spinAnimator = null;
            layout.backgroundArc.setVisibility(View.INVISIBLE);
            layout.leftCircle.setVisibility(View.VISIBLE);
            layout.leftCircle.setAlpha(1.0F);
            layout.smallArc.setAlpha(1.0F);
            layout.smallArc.setVisibility(View.VISIBLE);
            layout.bigArc.setVisibility(View.INVISIBLE);
            layout.checkMark.setVisibility(View.VISIBLE);
            layout.rightCircle.setVisibility(View.INVISIBLE);
            // The right circle moves from (0, small-arc radius) to (big-arc radius, 0) in 100ms.
            ObjectAnimator moveY = ObjectAnimator.ofFloat(layout.rightCircle, "translationY",
                    layout.smallArc.getRadius(), 0.0F);
            ObjectAnimator moveX = ObjectAnimator.ofFloat(layout.rightCircle, "translationX",
                    0.0F, layout.bigArc.getRadius());
            layout.resultSet = new AnimatorSet();
            layout.resultSet.playTogether(moveY, moveX);
            layout.resultSet.setDuration(100L);
            layout.resultSet.addListener(layout.animatorListener);
            layout.resultSet.start();
        } else {
            // Marks a chain as running, so later calls take the restart branch above.
            layout.animating = true;
            ObjectAnimator rightMove = ObjectAnimator.ofFloat(layout.rightCircle, "translationX",
                    0.0F, layout.bigArc.getRadius());
            ObjectAnimator leftMove = ObjectAnimator.ofFloat(layout.leftCircle, "translationX",
                    0.0F, layout.smallArc.getRadius() * -1 + DensityUtil.dpToPx(layout.context, 0.25F));
            layout.startSet = new AnimatorSet();
            layout.startSet.playTogether(rightMove, leftMove);
            // It waits 300ms, then both circles move together over 200ms.
            layout.startSet.setStartDelay(300L);
            layout.startSet.setDuration(200L);
            layout.startSet.setInterpolator(new AccelerateInterpolator());
            // Both sets report to the layout's animatorListener, the same listener
            // updateAnimationState calls when a result arrives.
            layout.startSet.addListener(layout.animatorListener);
            layout.startSet.start();
        }
    }
    
    private void updateAnimationState(boolean updating) {
        UpdateAnimationLayout layout = animationLayout;
        // true gives state 0 and false gives 1; -1 in playAnimation means no result yet.
        layout.state = updating ? 0 : 1;
        // Cancelling a running animator notifies its listeners' onAnimationCancel. So both
        // branches reach the same listener call, and a null spinAnimator leaves only the stored
        // state.
        if (layout.spinAnimator != null && layout.spinAnimator.isRunning()) {
            layout.spinAnimator.cancel();
        } else if (layout.spinAnimator != null) {
            // The spin has already ended on its own (with animations off it ends at once), so
            // the result moves the chain on as the cancel would.
            layout.animatorListener.onAnimationCancel(layout.spinAnimator);
        }
    }

    @Override
    public void onClick(View v) {
        // Back behaves like the system back key; retry starts a new check and hides itself until a
        // result needs it again.
        switch (v.getId()) {
            case R.id.setting_back:
                onBackPressed();
                break;
            case R.id.retry_button:
                updater.checkForUpdate(context);
                // INVISIBLE keeps the button's space, so the layout does not shift.
                retryButton.setVisibility(View.INVISIBLE);
            default:
                break;
        }
    }

    @Override
    public final void setUpdateResult(int result) {
        updateResult = result;
        // For example, 3 (no update needed) gives updateAnimationState(true) and state 0, while 1
        // (network error) gives state 1.
        if (result == 2 || result == 3) {
            updateAnimationState(true);
        } else {
            updateAnimationState(false);
        }
    }

    @Override
    public final void onFinished() {
        // Only codes 1 and 4 offer retry; code 5 changes no status text.
        switch (updateResult) {
            case 1:
                setStatusText(R.string.virus_bd_exception_network_abnormal);
                showRetryButton();
                showToast(R.string.virus_bd_exception_network_abnormal);
                break;
            case 2:
                setStatusText(R.string.virus_bd_update_done);
                showToast(R.string.virus_bd_update_done);
                break;
            case 3:
                setStatusText(R.string.virus_bd_update_no_need);
                showToast(R.string.virus_bd_update_no_need);
                break;
            case 4:
                setStatusText(R.string.virus_bd_update_failed);
                showRetryButton();
                showToast(R.string.virus_bd_update_failed);
                break;
            case 5:
                DebugLog.traceUpdate();
                break;
        }
        // Runs for every code, so after a successful update the new version replaces the old one.
        showVersion(VirusDbUpdater.getLocalLibVersion(context));
    }
}
