/*
 * Orders homepage animation steps: step codes wait in a queue and only the head is examined,
 * leaving the queue when the flags it waits for are set. Three ready flags guard stepReady, and
 * once the queue is empty with all three set, advance clears them and calls onAllReady. Completion
 * of the scan text drives the three finish codes; each is dropped, reported where a callback
 * exists, and followed by clearing the finish flags.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import java.util.LinkedList;
import java.util.Queue;

import com.baidu.xsecurity.common.util.log.DebugLog;

public final class HomepageStepQueue {

    private final int stepStart = 2000; // 动画开始无状态
    /**
     * Final and initialized with constants, so these fields are constant variables and can serve
     * as case labels below.
     */
    public final int stepReady = 2001; // header, circlewave等准备完成
    public final int stepHeaderFinish = 2002; // header, circlewave等初始化完成
    public final int stepHomepageTextFinish = 2003; // 首页文字完成
    public final int stepScanAppTextFinish = 2004; // 扫描页面文字完成

    private Queue queue = new LinkedList();

    /**
     * Package-private so code in this package can set them before advance runs.
     */
    boolean firstReady = false;
    boolean secondReady = false;
    boolean thirdReady = false;

    boolean headerFinish = false;
    private boolean headerTextFinish = false;
    boolean homepageTextFinish = false;
    private boolean scanAppTextFinish = false;
    private boolean flagO = false;
    private boolean flagP = false;
    private boolean flagQ = false;
    private boolean flagR = false;

    private StepCallback callback;

    public interface StepCallback {
        void onAllReady();

        void onHeaderFinished();

        void onScanTextFinished();
    }

    public HomepageStepQueue(StepCallback callback) {
        this.callback = callback;
    }

    public final void enqueue(Integer step) {
        queue.offer(step);
        advance();
    }

    /**
     * Example: with all three ready flags set, enqueue(stepReady) polls the code but fires
     * nothing; the next advance finds the queue empty, clears the flags and calls onAllReady once.
     * Any other head stays queued here.
     */
    final void advance() {
        if (queue.size() > 0) {
            switch ((Integer) queue.element()) {
                case stepReady:
                    if (isAllReady()) {
                        queue.poll();
                    }
                    break;
                default:

                    break;
            }
        } else if (isAllReady() && callback != null) {
            firstReady = false;
            secondReady = false;
            thirdReady = false;
            callback.onAllReady();
        }
    }

    private boolean isAllReady() {
        return firstReady && secondReady && thirdReady;
    }

    /**
     * Sets its own flag first, so isFinishReady is already true when the head is checked.
     */
    public final void onScanAppTextFinished() {
        scanAppTextFinish = true;
        if (queue.size() > 0) {
            switch ((Integer) queue.element()) {
                case stepHeaderFinish:
                    if (isFinishReady()) {
                        queue.poll();

                        if (callback != null) {
                            // Only stepHeaderFinish and stepScanAppTextFinish report to the
                            // callback; stepHomepageTextFinish is dropped silently.
                            callback.onHeaderFinished();
                        }
                        reset();
                        DebugLog.e();

                    }
                    break;
                case stepHomepageTextFinish:
                    if (isFinishReady()) {
                        queue.poll();
                        reset();
                        DebugLog.e();
                    }
                    break;
                case stepScanAppTextFinish:
                    if (isFinishReady()) {
                        queue.poll();
                        if (callback != null) {
                            callback.onScanTextFinished();
                        }
                        reset();
                        DebugLog.e();

                    }
                    break;
                default:

                    break;
            }
        }

    }

    /**
     * The result depends only on scanAppTextFinish; the other flags are only logged.
     */
    private boolean isFinishReady() {
        final boolean result = scanAppTextFinish;
        new StringBuilder("mHeaderFinish: ").append(headerFinish)
                .append(" mHomepageTextFinish: ").append(homepageTextFinish)
                .append(" mScanAppTextFinish ").append(scanAppTextFinish);
        DebugLog.e();

        return result;
    }

    /**
     * Clears the finish flags so the next finish step waits for a fresh signal; the ready flags
     * and flagO to flagR stay as they are.
     */
    private void reset() {
        headerFinish = false;
        headerTextFinish = false;
        homepageTextFinish = false;
        scanAppTextFinish = false;
    }
}
