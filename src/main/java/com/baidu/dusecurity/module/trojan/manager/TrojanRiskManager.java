/*
 * Keeps one shared record of the risks that scans find. App risks live in riskList and are matched
 * by package name; file risks live in deepRiskList and are matched by file path; each group has
 * its own virus and vulnerability counters. TrojanScanManager's risk-change message drives it
 * through three call pairs: addRisk then notifyRiskAdded for a new risk, removeAppRisk then
 * onRiskFixed for an ignored one, and removeDeepRisk then notifyRiskRemoved for a removed app.
 * Risk type 2 counts as a virus, 1 as a vulnerability and 3 as both, and adding and subtracting
 * use the same mapping.
 */
package com.baidu.dusecurity.module.trojan.manager;

import com.baidu.dusecurity.module.trojan.RiskResultListener;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.Risk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TrojanRiskManager {
	private static TrojanRiskManager instance;
	public static String TAG = "TrojanRiskManager";
	/**
	 * Holds app risks (isApp true); addRisk keeps them unique by packageName.
	 */
	public List riskList = new LinkedList();
	/**
	 * Filled by removeAppRisk, which maps a package name to the riskList index its entry had when
	 * it was removed; deepRemovedIndex does the same for file paths.
	 */
	public HashMap appRemovedIndex = new HashMap();
	public List deepRiskList = new LinkedList();
	public HashMap deepRemovedIndex = new HashMap();

	/**
	 * Holds WeakReferences to RiskResultListener; cleared references stay in the list and yield
	 * null when read.
	 */
	private List listeners = new ArrayList();
	public int appVirusCount = 0;
	public int appVulnCount = 0;
	public int deepVirusCount = 0;
	public int deepVulnCount = 0;

	private TrojanRiskManager() {
	}

	/**
	 * Gives true when the list already has an entry with the same key: the package name if the
	 * probe risk isApp, the file path otherwise. The kind of key comes from the probe, not from
	 * the listed entry. A null key on either side never matches, and a null list or null risk
	 * gives false.
	 */
	private static boolean containsRisk(List riskList, Risk risk) {
		boolean contains = false;
		if (risk == null || riskList == null) {
			return contains;
		}
		Iterator iterator = riskList.iterator();
		while (iterator.hasNext()) {
			Risk listed = (Risk) iterator.next();
			if (risk.isApp) {
				if ((risk.packageName != null) && (listed.packageName != null)
						&& (listed.packageName.equals(risk.packageName))) {
					contains = true;
					break;
				}
			} else {
				if ((risk.filePath == null) || (listed.filePath == null)) {
					continue;
				}
				if (listed.filePath.equals(risk.filePath)) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	/**
	 * Ignores null and riskType 0. A duplicate key skips the list add, but the counters below
	 * still rise, so adding the same type-2 app risk twice leaves one entry and appVirusCount 2.
	 */
	public final void addRisk(Risk risk) {
		if (risk == null || risk.riskType == 0) {
			return;
		}
		if (risk.isApp) {
			if (!containsRisk(this.riskList, risk)) {
				this.riskList.add(risk);
			}
		} else if (!containsRisk(this.deepRiskList, risk)) {
			this.deepRiskList.add(risk);
		}

		if (risk.riskType == 2) {
			if (risk.isApp) {
				this.appVirusCount += 1;
			} else {
				this.deepVirusCount += 1;
			}
		} else if (risk.riskType == 1) {
			if (risk.isApp) {
				this.appVulnCount += 1;
			} else {
				this.deepVulnCount += 1;
			}
		} else if (risk.riskType == 3) {
			if (risk.isApp) {
				this.appVirusCount += 1;
				this.appVulnCount += 1;
			} else {
				this.deepVirusCount += 1;
				this.deepVulnCount += 1;
			}
		}
		new StringBuilder("addVirusOrVulnCount, AppRiskCount =").append(
				this.riskList.size()).append(", AppVirusCount = ").append(
				this.appVirusCount).append(", mAppVulnCount =").append(
				this.appVulnCount).append(", mDeepScanRiskCount = ").append(
				this.deepRiskList.size()).append(",mDeepScanVinusCount =")
				.append(this.deepVirusCount).append(", mDeepScanVulnCount =")
				.append(this.deepVulnCount).toString();
		DebugLog.debug();
	}

	public final int getAppRiskCount() {
		int riskCount = 0;
		if (this.riskList != null) {
			riskCount = this.riskList.size();
		} else {
			DebugLog.debug();
		}
		return riskCount;
	}

	/**
	 * Reverses addRisk's counter change. For example, an app risk of type 3 lowers appVirusCount
	 * and appVulnCount by one each; types other than 1, 2 and 3 change nothing.
	 */
	private void subtractCounts(Risk risk) {
		if (risk.riskType == 2) {
			if (risk.isApp) {
				this.appVirusCount -= 1;
			} else {
				this.deepVirusCount -= 1;
			}
		} else if (risk.riskType == 1) {
			if (risk.isApp) {
				this.appVulnCount -= 1;
			} else {
				this.deepVulnCount -= 1;
			}
		} else if (risk.riskType == 3) {
			if (risk.isApp) {
				this.appVirusCount -= 1;
				this.appVulnCount -= 1;
			} else {
				this.deepVirusCount -= 1;
				this.deepVulnCount -= 1;
			}
		}

		new StringBuilder("subtractVirusOrVulnCount, AppRiskCount =").append(
				this.riskList.size()).append(", AppVirusCount = ").append(
				this.appVirusCount).append(", mAppVulnCount =").append(
				this.appVulnCount).append(", mDeepScanRiskCount = ").append(
				this.deepRiskList.size()).append(",mDeepScanVinusCount =")
				.append(this.deepVirusCount).append(", mDeepScanVulnCount =")
				.append(this.deepVulnCount).toString();
		DebugLog.debug();
	}

	/**
	 * Creates the singleton lazily under the class lock, so concurrent first calls share one
	 * instance.
	 */
	public static TrojanRiskManager getInstance() {
		synchronized (TrojanRiskManager.class) {
			if (instance == null) {
				instance = new TrojanRiskManager();
			}
			return instance;
		}
	}

	/**
	 * Adds a weak reference unless this exact object is already registered and still reachable;
	 * null is ignored.
	 */
	public final void addListener(RiskResultListener listener) {
		if (listener == null) {
			return;
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			RiskResultListener registered = (RiskResultListener) ((WeakReference) this.listeners
					.get(i)).get();
			if ((registered != null) && (registered == listener)) {
				return;
			}
		}
		this.listeners.add(new WeakReference(listener));
	}

	public final void removeListener(RiskResultListener listener) {
		if (listener == null) {
			return;
		}
		for (int i = 0; i < this.listeners.size(); i++) {
			if (((WeakReference) this.listeners.get(i)).get() == listener) {
				this.listeners.remove(i);
			}
		}
	}

	final void onRiskFixed(Risk risk) {
		subtractCounts(risk);
		if (risk.isApp) {
			DebugLog.debug();
			for (int i = 0; i < this.listeners.size(); i++) {
				((WeakReference) this.listeners.get(i)).get();
			}
		} else {
			DebugLog.debug();
			for (int i = 0; i < this.listeners.size(); i++) {
				((WeakReference) this.listeners.get(i)).get();
			}
		}
	}

	/**
	 * Lowers the counters first, then calls handleRisk on each listener that is still reachable.
	 */
	final void notifyRiskRemoved(Risk risk) {
		subtractCounts(risk);
		for (int i = 0; i < this.listeners.size(); i++) {
			RiskResultListener listener = (RiskResultListener) ((WeakReference) this.listeners
					.get(i)).get();
			if (listener != null) {
				listener.handleRisk(risk);
			}
		}
	}

	final void notifyRiskAdded(Risk risk) {
		if (risk.isApp) {
			for (int i = 0; i < this.listeners.size(); i++) {
				((WeakReference) this.listeners.get(i)).get();
			}
		} else {
			for (int i = 0; i < this.listeners.size(); i++) {
				((WeakReference) this.listeners.get(i)).get();
			}
		}
	}

	/**
	 * Removes the first match, by package name from riskList for app risks and by file path from
	 * deepRiskList otherwise, and reports whether it found one. The listed entry's key is compared
	 * with equals directly, so a listed entry with a null key throws NullPointerException.
	 */
	final boolean removeDeepRisk(Risk risk) {
		boolean result = false;
		if (risk.isApp) {
			Iterator iterator = this.riskList.iterator();
			while (iterator.hasNext()) {
				Risk deepScanRisk = (Risk) iterator.next();
				if (deepScanRisk.packageName.equals(risk.packageName)) {
					iterator.remove();
					DebugLog.debug();
					result = true;
					break;
				}
			}
		} else {
			Iterator iterator = this.deepRiskList.iterator();
			while (iterator.hasNext()) {
				Risk deepScanRisk = (Risk) iterator.next();
				if (deepScanRisk.filePath.equals(risk.filePath)) {
					iterator.remove();
					DebugLog.debug();
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches the same way as removeDeepRisk but by index, so the position can be recorded.
	 * Example: a match at index 2 stores key→2 in the index map, removes that entry and shifts
	 * later entries down one.
	 */
	final boolean removeAppRisk(Risk risk) {
		boolean result = false;
		// The loop runs over riskList for installed apps and over deepRiskList for file risks.
		List list = risk.isApp ? this.riskList : this.deepRiskList;
		for (int i = 0; i < list.size(); i++) {
			Risk curRisk = (Risk) list.get(i);
			if (risk.isApp) {
				if (curRisk.packageName.equals(risk.packageName)) {
					this.appRemovedIndex.put(curRisk.packageName, i);
					this.riskList.remove(i);
					result = true;
					break;
				}
			} else if (curRisk.filePath.equals(risk.filePath)) {
				this.deepRemovedIndex.put(curRisk.filePath, i);
				this.deepRiskList.remove(i);
				result = true;
				break;
			}
		}
		return result;
	}
}
