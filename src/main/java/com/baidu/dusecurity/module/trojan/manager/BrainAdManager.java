/*
 * Keeps a queue of ad cards and hands them out one at a time, only while the network is up and the
 * "addownload" cloud switch is not "0". pollAd takes the next card and asks for more when at most
 * one remains. requestAds posts a background loop that registers a CardLoadCallback up to three
 * times while fewer than three cards are queued. onCardsLoaded, the CardListener callback, appends
 * cards whose title is not already queued. Both paths act only while enabled is true, and context
 * must first be set through AdCloudControl.init.
 */
package com.baidu.dusecurity.module.trojan.manager;

import android.content.Context;

import com.baidu.brain.BrainManager;
import com.baidu.brain.CardItem;
import com.baidu.brain.CardListener;
import com.baidu.brain.CardLoadCallback;
import com.baidu.brain.card.CardController;
import com.baidu.dusecurity.cloud.CloudConfig;
import com.baidu.xsecurity.common.util.BackgroundHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.network.NetworkUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class BrainAdManager implements CardListener {
    static String TAG = "BrainAdManager";
    private static BrainAdManager instance;
    private static String duplayPackage = "com.dianxinos.optimizer.duplay";
    private static String dxbsPackage = "com.dianxinos.dxbs";
    private static String speedBoosterName = "DU Speed Booster";
    private static String batterySaverName = "DU Battery Saver";
    private static String sloganText1 = "一款功能强大的安卓优化和清理工具";
    private static String sloganText2 = "全球领先安卓省电和电量诊断管理免费应用";
    Context context;
    /**
     * A thread-safe queue, because the requestAds loop reads it on a BackgroundHandler thread
     * while pollAd and the card callback may run elsewhere.
     */
    private Queue<BrainAdMessage> adQueue = new LinkedBlockingQueue<>();
    /**
     * True while a request loop runs; it is volatile so that pollAd, on another thread, sees it
     * and does not post a second loop.
     */
    public volatile boolean loading = false;
    /**
     * Attempts in the current loop; reset to 0 when a loop is posted and again when it ends.
     */
    private int retryCount = 0;
    /**
     * The last "addownload" value read; it is read again from CloudConfig on each poll and each
     * request.
     */
    String cloudControlValue = "0";
    private boolean enabled = false;

    private BrainAdManager() {
    }

    public static synchronized BrainAdManager getInstance() {
        if (instance == null) {
            instance = new BrainAdManager();
        }
        return instance;
    }

    /**
     * Synchronized size read, used by the background loop's condition.
     */
    public synchronized int getQueueSize() {
        return adQueue.size();
    }

    public BrainAdMessage pollAd() {
        BrainAdMessage adContentInfo = null;
        // With no network the queue is emptied and null is returned.
        if (NetworkUtils.isNetworkConnected(context)) {
            if (enabled) {
                // CloudController get Value from cloud
                new StringBuilder("popAdContentInfo, CloudController value  = ").append(cloudControlValue);
                DebugLog.debug();
                cloudControlValue = CloudConfig.getInstance(context).getString("addownload", "0");
                // When the switch reads "0" the queue is cleared and null is returned.
                if (!cloudControlValue.equals("0")) {
                    if (!adQueue.isEmpty()) { // the queue is not empty
                        adContentInfo = adQueue.poll();
                        new StringBuilder("popAdContentInfo adContentInfo =").append(
                                adContentInfo.card.metaData.getTitle());
                        DebugLog.debug();
                        // Refills when at most one card is left after this poll, unless a loop is
                        // already running. For example, with 2 queued, the poll leaves 1 and a
                        // request starts.
                        if (adQueue.size() <= 1) {
                            DebugLog.debug();
                            if (!loading) {
                                requestAds();
                            }
                        }
                        new StringBuilder("PopAdContentInfo = ").append(adContentInfo.card.metaData.getCardId()).append(
                                ",cardTitle =").append(adContentInfo.card.metaData.getTitle());
                        DebugLog.debug();
                    } else { // the queue is empty
                        DebugLog.debug();
                        // An empty queue returns null this time and starts a request without
                        // checking loading.
                        requestAds();
                    }
                } else { // the cloud controller is off
                    adQueue.clear();
                }
            }
        } else {
            DebugLog.debug();
            adQueue.clear();
        }
        return adContentInfo;
    }

    /**
     * 检查条件，并请求广告，会被pollAd方法调用
     */
    public void requestAds() {
        // Returns at once in every case; any loading happens in the posted Runnable.
        if (enabled) {
            // CloudController get Value from cloud, 0 for off
            cloudControlValue = CloudConfig.getInstance(context).getString("addownload", "0");
            new StringBuilder("sendRequestServiceGetAdMsg, CloudController = ").append(cloudControlValue);
            DebugLog.debug();
            if (!cloudControlValue.equals("0")) {
                if (NetworkUtils.isNetworkConnected(context)) {
                    // Reset before posting, because the loop reads and increments this shared
                    // field.
                    retryCount = 0;
                    BackgroundHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // 队列不足3条时最多请求3次
                            while (BrainAdManager.getInstance().getQueueSize() < 3
                                    && retryCount < 3) {
                                DebugLog.debug();
                                retryCount++;
                                BrainAdManager.getInstance().loading = true;
                                BrainManager brainManager = BrainManager.getInstance();
                                BrainAdManager adManager = BrainAdManager.getInstance();
                                CardController.getInstance(brainManager.context).registerCallback("1",
                                        new CardLoadCallback(brainManager, adManager));
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            DebugLog.debug();
                            // Clearing loading lets a later pollAd start a new loop.
                            retryCount = 0;
                            BrainAdManager.getInstance().loading = false;
                        }
                    });
                } else {
                    DebugLog.debug();
                }
            } else {
                DebugLog.debug();
                adQueue.clear();
            }
        }
    }

    /**
     * Duplicates are judged by title alone, so two cards with different ids but the same title
     * count as one.
     */
    private boolean containsCard(CardItem card) {
        Iterator<BrainAdMessage> it = adQueue.iterator();
        while (it.hasNext()) {
            BrainAdMessage brainAdMessage = it.next();
            if (brainAdMessage.card.metaData.getTitle().equals(card.metaData.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * load脑图的回调
     *
     * @param s    String
     * @param list List
     */
    @Override
    public void onCardsLoaded(String s, List list) {
        // A null list adds nothing. New cards go to the tail, so pollAd returns them in arrival
        // order.
        if (list != null) {
            new StringBuilder("String s =").append(s).append(", list<Card>.size =").append(list.size());
            DebugLog.debug();
            for (int i = 0; i < list.size(); i++) {
                CardItem card = (CardItem) list.get(i);
                new StringBuilder("card i =").append(i).append(",CardID =").append(card.metaData.getCardId()).append(
                        ",title =").append(card.metaData.getTitle());
                DebugLog.debug();
                // Each card is offered before the next is checked, so repeats within the same list
                // are also skipped.
                if (!containsCard(card)) { // 将不是重复的新广告添加到队列中
                    BrainAdMessage adMessage = new BrainAdMessage((CardItem) list.get(i));
                    new StringBuilder("add ad cardID=  ").append(adMessage.card.metaData.getCardId()).append(
                            ",title =").append(adMessage.card.metaData.getTitle());
                    DebugLog.debug();
                    adQueue.offer(adMessage);
                }
            }
            new StringBuilder("mAdDataQueue number is =").append(adQueue.size());
            DebugLog.debug();
        } else {
            DebugLog.debug();
        }
    }

}
