/*
 * Plays the launch animation of the one-key scan shortcut, starting from where the shortcut sits,
 * and starts the scan service. onCreate places a 64dp icon container over the shortcut bounds, or
 * over a centred box when the intent gives none. It then adds four pulsing circles and sends the
 * start action to OneKeyScanService. onAttachedToWindow builds the animations, which run as a
 * chain through one shared listener: icon scale, then logo jump, then a fly towards the corner.
 * When the fly ends, the activity posts itself a finish message and, if a scan is running, shows
 * the progress notification and makes the service foreground with it.
 */
package com.baidu.dusecurity.module.scanbyshortcut;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.manager.TrojanStatReporter;
import com.baidu.xsecurity.common.ui.DensityUtil;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键杀毒快捷方式动效界面, 从快捷方式所在的位置开始运行动画,
 * 并在onPause()生命周期回调中finish.
 */
public class OneKeyScanAnimation extends Activity {

    /**
     * Screen rectangle of the launching shortcut, in pixels. Every placement and the fly animation
     * are derived from it.
     */
    private Rect sourceBounds;
    private FrameLayout shortcutLayout;
    /**
     * animationListener compares against these by equality to pick the next step, so they must be
     * the same objects that were started.
     */
    private Animation scaleAnimation, logoAnimation;
    private AnimationSet flyAnimation;
    private List<PulseCircleView> flyers;
    private ImageView scanBackView, scanIconView, flyIconView;
    // 飞散图标动画的时间单位(ms)
    private final int timeUnit = 68;
    /**
     * Application context, used by dpToPx and for the notification manager at the end of the
     * chain.
     */
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oks_shortcut_animation);
        TrojanStatReporter.reportDetailOpened();
        appContext = getApplicationContext();

        Intent intent = getIntent();
        // Without the launching intent there are no bounds to animate from, so the activity closes
        // at once.
        if (intent == null) {
            finish();
            return;
        }

        sourceBounds = intent.getSourceBounds();
        if (sourceBounds == null) {
            // 无法获取快捷方式位置时, 以屏幕中央作为起点
            DebugLog.info();
            sourceBounds = new Rect();

            WindowManager wm = getWindowManager();
            Point point = new Point();
            Display display = wm.getDefaultDisplay();
            display.getSize(point);

            // Example: a 1080x1920 screen at density 3 gives 64dp = 192px. The box then spans left
            // 444 to right 636 and top 864 to bottom 1056.
            int width = point.x;
            int height = point.y;
            sourceBounds.left = (int) (width - dpToPx(64)) / 2;
            sourceBounds.right = (int) (sourceBounds.left + dpToPx(64));
            sourceBounds.top = (int) (height - dpToPx(64)) / 2;
            sourceBounds.bottom = (int) (sourceBounds.top + dpToPx(64));
        }

        new StringBuilder("shortcut location: ").append(sourceBounds.toShortString());
        DebugLog.info();

        shortcutLayout = (FrameLayout) findViewById(R.id.shortcut_layout);
        scanBackView = (ImageView) findViewById(R.id.scan_back);
        scanIconView = (ImageView) findViewById(R.id.scan_icon);
        flyIconView = (ImageView) findViewById(R.id.fly_icon);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shortcutLayout
                .getLayoutParams();

        // 需要减去图标大小再算Margin
        layoutParams.topMargin = (int) (sourceBounds.top + (sourceBounds.width() - dpToPx(64)) / 4.0F);
        // Horizontal placement adds half the spare width, while the top margin above adds only a
        // quarter of it. For bounds 192px wide and 64dp = 128px, left gains 32px and top gains
        // 16px.
        layoutParams.leftMargin = (int) (sourceBounds.left + (sourceBounds.width() - dpToPx(64)) / 2.0F);
        layoutParams.width = (int) dpToPx(64);
        layoutParams.height = (int) dpToPx(64);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        shortcutLayout.setLayoutParams(layoutParams);

        // Kept so onAttachedToWindow can add each flyer's animation to the combined start group.
        flyers = new ArrayList<PulseCircleView>();

        // 参数依次为: 左边距、上边距(dp), 图标大小(dp), 起始缩放比例,
        // 淡入开始、淡入结束、淡出结束的时间(单位为timeUnit毫秒)
        flyers.add(createFlyIcon(32.0F, 60.0F, 3, 0.6666667F, 7, 11, 15));
        flyers.add(createFlyIcon(48.0F, 13.0F, 4, 0.25F, 11, 13, 17));
        flyers.add(createFlyIcon(58.0F, 32.0F, 3, 0.33333334F, 13, 16, 20));
        flyers.add(createFlyIcon(10.0F, 40.0F, 4, 0.5F, 15, 18, 20));

        // An explicit component makes the intent reach OneKeyScanService in this package. The
        // service submits the scan; this activity only animates.
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName(getPackageName(),
                OneKeyScanService.class.getName()));
        serviceIntent.setAction(OneKeyScanService.ACTION_START_ONE_KEY_SCAN);
        startService(serviceIntent);
    }

    /**
     * Builds one pulsing circle centred at (leftDP, topDP) inside shortcutLayout. A fade-in
     * animation is attached to the view and a fade-out set is stored on it. Times arrive in
     * timeUnit steps: the first flyer's 7, 11 and 15 become 476, 748 and 1020 ms, so its fade-in
     * waits 476 ms and lasts 272 ms, and its fade-out lasts 272 ms. The view starts GONE, and its
     * own listener is registered on both sets.
     */
    private PulseCircleView createFlyIcon(float leftDP, float topDP,
                                          final int size, float scale, int phaseInTime,
                                          int displayTime, int phaseOutTime) {

        float topPX = dpToPx(topDP);
        float leftPX = dpToPx(leftDP);
        phaseInTime *= timeUnit;
        displayTime *= timeUnit;
        phaseOutTime *= timeUnit;

        // 创建view
        PulseCircleView pulseCircleView = new PulseCircleView(this);

        // 设置图标size
        pulseCircleView.circleSize = size;

        // 准备动画
        final Animation alphaAnimation = new AlphaAnimation(0.1F, 0.41F);

        // 准备放大缩小动画, 以控件中心作为缩放中心点
        Animation scaleAnimation = new ScaleAnimation(scale, 1.0f,
                scale, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pulseCircleView.fadeInAnimation = new AnimationSet(true);
        pulseCircleView.fadeInAnimation.addAnimation(alphaAnimation);
        pulseCircleView.fadeInAnimation.addAnimation(scaleAnimation);
        pulseCircleView.fadeInAnimation.setStartOffset(phaseInTime);
        // Duration is the gap between the display and phase-in times, so displayTime must exceed
        // phaseInTime.
        pulseCircleView.fadeInAnimation.setDuration(displayTime - phaseInTime);

        final Animation fadeOutAlphaAnimation = new AlphaAnimation(0.41F, 0.0F);
        Animation fadeOutScaleAnimation = new ScaleAnimation(1.0F, scale,
                1.0F, scale,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        pulseCircleView.fadeOutAnimation = new AnimationSet(true);
        pulseCircleView.fadeOutAnimation.addAnimation(fadeOutAlphaAnimation);
        pulseCircleView.fadeOutAnimation.addAnimation(fadeOutScaleAnimation);
        // Its length is phaseOutTime minus displayTime. Unlike the fade-in, no start offset is set
        // on it here.
        pulseCircleView.fadeOutAnimation.setDuration(phaseOutTime - displayTime);

        // 动画监听
        pulseCircleView.fadeInAnimation.setAnimationListener(pulseCircleView.animationListener);
        pulseCircleView.fadeOutAnimation.setAnimationListener(pulseCircleView.animationListener);
        // Only the fade-in is attached to the view; onAttachedToWindow reads it back through
        // getAnimation().
        pulseCircleView.setAnimation(pulseCircleView.fadeInAnimation);

        // 设置颜色
        pulseCircleView.paint.setColor(ContextCompat.getColor(pulseCircleView.context, R.color.common_c4));

        pulseCircleView.setVisibility(View.GONE);

        // 设置layout，居中
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                dpToPxInt(size), dpToPxInt(size));
        // Subtracting half the size centres the circle on the given point. For size 4 at density
        // 2, leftDP 48 gives 96 - 4 = 92px.
        layoutParams.leftMargin = (int) (leftPX - dpToPx(size) / 2.0F);
        layoutParams.topMargin = (int) (topPX - dpToPx(size) / 2.0F);

        shortcutLayout.addView(pulseCircleView, layoutParams);

        return pulseCircleView;
    }

    /**
     * Runs once the window exists, after onCreate has set sourceBounds and the flyers, which this
     * method reads.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 图标淡入，旋转
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(AnimationUtils.loadAnimation(OneKeyScanAnimation.this,
                R.anim.shortcut_rotate_anim));
        animationSet.addAnimation(AnimationUtils.loadAnimation(OneKeyScanAnimation.this,
                R.anim.shortcut_scale_anim));
        // fillAfter keeps the ring's final rotated and scaled state until the listener hides the
        // view.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);
        scanBackView.setAnimation(animationSet);

        // 图标淡入，缩放
        scaleAnimation = AnimationUtils.loadAnimation(OneKeyScanAnimation.this,
                R.anim.shortcut_scale_anim);
        // The end of this animation triggers the logo jump in animationListener.
        scaleAnimation.setAnimationListener(animationListener);
        scanIconView.setAnimation(scaleAnimation);

        // icon和circle的放大消失动画
        AnimationSet popScaleAnimation = new AnimationSet(true);
        popScaleAnimation.addAnimation(animationSet);
        popScaleAnimation.addAnimation(scaleAnimation);

        for (PulseCircleView pulseCircleView : flyers) {
            popScaleAnimation.addAnimation(pulseCircleView.getAnimation());
        }

        popScaleAnimation.setStartTime(0L);
        popScaleAnimation.start();

        // Logo跳动效果
        logoAnimation = AnimationUtils.loadAnimation(OneKeyScanAnimation.this,
                R.anim.shortcut_logo_jump);
        // The end of this animation hides the scan icon and launches flyAnimation.
        logoAnimation.setAnimationListener(animationListener);

        // 动画结束时候的飞入效果
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE,
                sourceBounds.left + (sourceBounds.width()) / 4, Animation.ABSOLUTE, dpToPx(16),
                Animation.ABSOLUTE,
                sourceBounds.top + (sourceBounds.height()) / 6, Animation.ABSOLUTE, dpToPx(25));

        // The translation runs from a pixel offset of (left + width/4, top + height/6) to one of
        // (16dp, 25dp). Its length is the distance from the screen origin to the bounds' top-left
        // corner.
        float lengthPX = (float)Math.sqrt(sourceBounds.top * sourceBounds.top + sourceBounds.left * sourceBounds.left);
        // That pixel length is converted to dp and used as milliseconds. Left 300 and top 400 give
        // 500px, which at density 2 becomes 250 ms.
        int duration = (int)DensityUtil.pxToDp(appContext, lengthPX);

        translateAnimation.setDuration(duration);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6F, 0.0F);
        alphaAnimation.setDuration(duration);

        flyAnimation = new AnimationSet(true);
        flyAnimation.addAnimation(translateAnimation);
        flyAnimation.addAnimation(alphaAnimation);
        // The end of this animation completes the chain in animationListener.
        flyAnimation.setAnimationListener(animationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any loss of foreground, including leaving mid-animation, finishes the activity; the scan
        // itself runs in the service.
        finish();
    }

    /**
     * Uses appContext, which must already be set in onCreate before any conversion.
     */
    private float dpToPx(float dp) {
        return DensityUtil.dpToPx(appContext, dp);
    }

    private int dpToPxInt(float dp) {
        return (int) dpToPx(dp);
    }

    /**
     * One listener serves three animations and tells them apart by equality. Each step's end
     * starts the next one, giving the order scale, logo jump, fly.
     */
    private Animation.AnimationListener animationListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation.equals(scaleAnimation)) {
                        scanBackView.setVisibility(View.GONE);
                        scanIconView.startAnimation(logoAnimation);
                    }

                    if (animation.equals(logoAnimation)) {
                        scanIconView.setVisibility(View.GONE);
                        flyIconView.setVisibility(View.VISIBLE);
                        flyIconView.startAnimation(flyAnimation);
                    }

                    if (animation.equals(flyAnimation)) {
                        flyIconView.setVisibility(View.GONE);
                        // The finish goes through the handler, so the activity closes after this
                        // callback returns.
                        handler.sendEmptyMessage(0);
                        // The returned manager is not used; only the static scanning state is read
                        // next.
                        ShortcutScanManager.getInstance(getApplicationContext());
                        if (ShortcutScanManager.isScanning()) {
                            ScanNotificationManager notificationManager = ScanNotificationManager.getInstance(appContext);
                            Resources resources = notificationManager.context.getResources();
                            // The progress notification must be built before
                            // startForegroundNotification reads progressNotifier.notification. It
                            // is then shown at 0 of 100.
                            notificationManager.showNotification(ScanNotificationManager.NOTIFICATION_TYPE_PROGRESS,
                                    String.format(resources.
                                            getString(R.string.oks_notification_progress_title), " 0%%"), null,
                                    resources
                                            .getString(R.string.oks_status_bar_scan_tips));
                            OneKeyScanService.startForegroundNotification(notificationManager.progressNotifier.notification);
                            notificationManager.updateProgress(0, 100);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled, and it finishes the activity.
            switch (msg.what) {
                case 0:
                    DebugLog.info();
                    OneKeyScanAnimation.this.finish();
                    break;
            }
        }
    };
}
