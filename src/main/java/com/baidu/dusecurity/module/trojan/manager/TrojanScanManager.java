/*
 * Turns scan-engine events into updates for the TrojanScanListener observers, which are held
 * weakly. TrojanScanCallback and riskListener post numbered messages on the shared handler, and
 * onMessage acts on each: 2 resets observer counters, 4 queues a found risk, 5 marks the scan
 * active, 7 updates TrojanRiskManager, 8 reports an error, 9 is a progress tick and 10 names the
 * item being scanned. Found risks are not shown at once: each tick from ProgressTicker hands one
 * queued risk to the newest observer and reports processedCount against totalCount as a
 * percentage. Once the scan is active, reaching 100% or draining the queue while the ticker runs
 * ends the scan.
 */
package com.baidu.dusecurity.module.trojan.manager;

import android.os.Message;
import android.os.SystemClock;

import com.baidu.dusecurity.module.trojan.TrojanScanListener;
import com.baidu.xsecurity.common.util.WeakHandler;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.ScanCallback;
import com.baidu.xsecurity.core.antivirus.ScanListenerBase;
import com.baidu.xsecurity.core.antivirus.client.AntivirusManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrojanScanManager implements WeakHandler.MessageListener {
	private static TrojanScanManager instance;
	/**
	 * Static and created by the constructor, so every path that posts messages needs getInstance()
	 * to have run first.
	 */
	static WeakHandler handler;
	public volatile static boolean scanActive = false;
	/**
	 * Registered with the engine by registerRiskListener. Risk changes go out as message 7 only
	 * while scanActive is true, and scanActive is checked again when the message is handled.
	 */
	private static ScanListenerBase riskListener = new ScanListenerBase() {
		@Override
		public final void onRiskFound(Risk risk) {
			if (TrojanScanManager.scanActive && risk != null) {
                Message riskMessage = TrojanScanManager.handler.obtainMessage();
                riskMessage.what = 7;
                riskMessage.obj = risk;
                TrojanScanManager.handler.sendMessage(riskMessage);
            }
		}
	};
    /**
     * Holds risks from message 4 until ticks hand them out, one per tick.
     */
    private List pendingRisks = new ArrayList();
    public int scanMode;
    public int taskId;
    /**
     * Set by onFileScanned. While it is 0, ticks still hand out risks but send no progress.
     */
    int totalCount = 0;
    private int processedCount = 0;
    public volatile boolean finished = false;
    /**
     * Holds WeakReferences to TrojanScanListener. Broadcasts skip cleared entries, but each queued
     * risk goes only to the last entry.
     */
    public List observers = new ArrayList();
    public ProgressTicker progressTicker;
    public ScanCallback callback;

    // Posts a progress tick (message 9) every interval while running.
    public final class ProgressTicker {
        private final int intervalMs = 150;
        public boolean running = false;
        WeakHandler handler;
        public Runnable task = new Runnable() {
            @Override
            public final void run() {
                // Loops until running is set false, sending message 9 and then sleeping 150 ms,
                // which gives roughly six to seven ticks a second.
                while (running) {
                    Message msg = TrojanScanManager.handler.obtainMessage();
                    msg.what = 9;
                    handler.sendMessage(msg);
                    SystemClock.sleep((long) intervalMs);
                }
            }
        };
        public Thread thread;

        ProgressTicker(WeakHandler weakHandler) {
            handler = weakHandler;
        }
    }

	private TrojanScanManager() {
		// Builds the handler before the ticker so the ticker receives this same handler.
		handler = new WeakHandler(this);
		this.progressTicker = new ProgressTicker(handler);
	}

	public static TrojanScanManager getInstance() {
		synchronized (TrojanScanManager.class) {
			if (instance == null) {
				instance = new TrojanScanManager();
			}
			return instance;
		}
	}

	public static void stopRiskReporting() {
		// After this call riskListener drops risk changes and queued type-7 messages are ignored
		// when handled; message 5 sets the flag true again.
		scanActive = false;
	}

	public static void registerRiskListener() {
		DebugLog.trace();
		AntivirusManager.handleRisk(riskListener);
	}

	@Override
	public final void onMessage(Message msg) {
		if (this.observers != null) {
			int i;
			TrojanScanListener listener;
			switch (msg.what) {
			case 2:
				new StringBuilder("UpdateScanStart DataObserver size: ").append(
						this.observers.size()).toString();
				DebugLog.info();
				for (i = 0; i < this.observers.size(); i++) {
					listener = (TrojanScanListener) ((WeakReference) this.observers
							.get(i)).get();
					if (listener != null) {
						listener.resetScanCounters();
					}
				}
				break;
			case 4:
				this.pendingRisks.add((Risk) msg.obj);
				break;
			case 5:
				// Once active, the tick logic can end the scan when the queue drains.
				scanActive = true;
				break;
			case 7:
				Risk risk = (Risk) msg.obj;
				if (scanActive && risk != null) {
                    TrojanRiskManager manager = TrojanRiskManager.getInstance();
                    if (risk != null && manager.riskList != null) {
                        new StringBuilder("onRiskChange ")
                         .append(risk.toString()).toString();
                        DebugLog.debug();
                        // An ignored risk that was not removed is dropped from the app list. A
                        // removed risk that is not ignored is dropped only when it belongs to an
                        // installed app. Anything else counts as a new risk.
                        if (risk.ignored) {
                            if (risk.removed) {
                                DebugLog.debug();
                            } else {
                                DebugLog.debug();
                                // removeAppRisk records the entry's former index; onRiskFixed then
                                // lowers the counters.
                                if (manager.removeAppRisk(risk)) {
                                    manager.onRiskFixed(risk);
                                } else {
                                    DebugLog.debug();
                                }
                            }
                        } else if (risk.removed) {
                            if (risk.isApp) {
                                DebugLog.debug();
                                if (manager.removeDeepRisk(risk)) {
                                    manager.notifyRiskRemoved(risk);
                                } else {
                                    DebugLog.debug();
                                }
                            }
                        } else {
                            DebugLog.debug();
                            manager.addRisk(risk);
                            manager.notifyRiskAdded(risk);
                        }
                    }
				}
				break;
			case 8:
				notifyScanError(msg.arg1);
				break;
			case 9:
				// Progress tick: hand out one pending risk and advance the smooth progress.
				if (!(this.finished && TrojanScanManager.scanActive)
						&& (this.pendingRisks.size() != 0 || !TrojanScanManager.scanActive)) {
					if (!this.finished) {
						int progress;
						if (this.pendingRisks.size() > 0) {
							Risk r = (Risk) this.pendingRisks.remove(0);
							this.processedCount++;
							if (this.observers != null && this.observers.size() > 0) {
								listener = (TrojanScanListener) ((WeakReference) this.observers
										.get(this.observers.size() - 1)).get();
								if (listener != null) {
									listener.onRiskFound(r);
								}
							}
						}
						if (this.totalCount != 0) {
							// Example: with totalCount 4, the third risk gives 75 and the fourth
							// gives 100, which ends the scan if it is active. Higher values, such
							// as 5 processed of 4 (125), are clamped to 100.
							progress = (this.processedCount * 100) / this.totalCount;
							new StringBuilder(
									"NotifySmoothProgress: mRisk.size:").append(
									this.pendingRisks.size()).append(":")
									.append(this.processedCount).append(":")
									.append(this.totalCount).toString();
							DebugLog.debug();
							if (progress > 100) {
								progress = 100;
							}
							notifyProgress(progress);
							if (progress == 100 && TrojanScanManager.scanActive) {
								resetScanState();
								notifyScanFinish();
							}
						}
					}
				} else if (this.progressTicker.running) {
					resetScanState();
					notifyScanFinish();
					DebugLog.debug();
				}
				break;
			case 10:
				notifyScanningItem((String) msg.obj);
				break;
			}
		}
	}

	/**
	 * Clears the counters and the queue and stops the ticker loop, which exits after its current
	 * sleep.
	 */
	public final void resetScanState() {
		this.totalCount = 0;
		this.processedCount = 0;
		this.finished = false;
		this.pendingRisks.clear();
		ProgressTicker ticker = this.progressTicker;
		if (ticker.running) {
			ticker.running = false;
		}
	}

	private void notifyProgress(int progress) {
        for (int i = 0; i < this.observers.size(); i++) {
            TrojanScanListener listener = (TrojanScanListener) ((WeakReference) this.observers
                    .get(i)).get();
            if (listener != null) {
                listener.onScanProgress(progress);
            }
        }
	}

	private void notifyScanFinish() {
		new StringBuilder("UpdateScanFinish DataObserver size: ").append(
				this.observers.size()).toString();
		DebugLog.info();
        for (int i = 0; i < this.observers.size(); i++) {
            TrojanScanListener listener = (TrojanScanListener) ((WeakReference) this.observers
                    .get(i)).get();
            if (listener != null) {
                listener.onScanFinish();
            }
        }
	}

    private void notifyScanningItem(String item) {
        for (int i = 0; i < this.observers.size(); i++) {
            TrojanScanListener listener = (TrojanScanListener) ((WeakReference) this.observers
                    .get(i)).get();
            if (listener != null) {
                listener.onScanningItem(item);
            }
        }
    }

	private void notifyScanError(int errorCode) {
        for (int i = 0; i < this.observers.size(); i++) {
            TrojanScanListener listener = (TrojanScanListener) ((WeakReference) this.observers
                    .get(i)).get();
            if (listener != null) {
                listener.onScanError(errorCode);
            }
        }
	}
}
