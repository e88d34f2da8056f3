/*
 * Keeps a process-wide cache from package name to AppInfo3, filled lazily from the package manager
 * and updated from package broadcasts delivered through BroadcastReceiverManager. The map and the
 * uid set are only touched while holding the packages lock. getAppInfo and the add, remove,
 * replace and external-storage branches call loadPackages first, so the initial scan happens
 * before their single-package change. After updating the cache, onAction posts an AppEvent with a
 * numeric type to a dedicated worker thread, where weakly held listener entries are pruned.
 */
package com.baidu.xsecurity.common.util.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.baidu.dusecurity.util.BroadcastReceiverManager;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppManager implements BroadcastReceiverManager.ActionListener
{
	public interface Listener
	{
	}

	/**
	 * The type is 2 for added, 3 for removed, 4 for replaced, 5 for changed and 6 for external
	 * storage, as set in onAction.
	 */
	public static class AppEvent
	{
		public int type;

		public String toString()
		{
			return "type: " + type;
		}
	}

	public static final class PackageEvent extends AppEvent
	{
		public String packageName;
		public int uid;

		public static PackageEvent create(int type, String packageName, int uid)
		{
			PackageEvent event = new PackageEvent();
			event.type = type;
			event.packageName = packageName;
			event.uid = uid;
			return event;
		}

		@Override
		public final String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("type: ").append(type);
			sb.append(", pkgName: ").append(packageName);
			sb.append(", uid: ").append(uid);
			return sb.toString();
		}
	}

	/**
	 * Carries the whole batch from one external-storage broadcast; packageNames and uids are the
	 * intent's own arrays, both non-empty when dispatched.
	 */
	public static final class ExternalAppsEvent extends AppEvent
	{
		public boolean available;
		public String[] packageNames;
		public int[] uids;

		@Override
		public final String toString()
		{
			StringBuilder sb = new StringBuilder();
			sb.append("type: ").append(type);
			sb.append(", available: ").append(available);
			sb.append(", pkgNames: ").append(Arrays.toString(packageNames));
			sb.append(", uid: ").append(Arrays.toString(uids));
			return sb.toString();
		}
	}

	/**
	 * Volatile so the double-checked read in getInstance sees a fully built manager.
	 */
	private static volatile AppManager instance;
	private Context context;
	private String packageName;
	private PackageManager packageManager;
	private BroadcastReceiverManager receiverManager;
	private Handler handler;
	/**
	 * Captured on the first full load only and not refreshed afterwards.
	 */
	private String locale;
	/**
	 * Holds ReceiverEntry items; guarded by synchronizing on the list itself and pruned of cleared
	 * references on each dispatch.
	 */
	private final ArrayList listeners;
	/**
	 * Maps package name to AppInfo3; guarded by synchronizing on the map, and an empty map
	 * triggers a full rescan in loadPackages.
	 */
	private final HashMap packages;
	/**
	 * Holds the uids added by recordUid; changed only while the packages lock is held.
	 */
	private final HashSet uids;

	/**
	 * Only the application context is stored, so an activity passed in is not kept alive by the
	 * singleton.
	 */
	public static AppManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (AppManager.class)
			{
				if (instance == null)
				{
					instance = new AppManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private AppManager(Context context)
	{
		this.context = context;
		packageManager = this.context.getPackageManager();
		packageName = context.getPackageName();
		packages = new HashMap();
		uids = new HashSet();
		listeners = new ArrayList();

		// Events are delivered on this thread, not on the thread that calls onAction.
		HandlerThread workerThread = new HandlerThread("AppManagerWorker");
		workerThread.start();
		handler = new Handler(workerThread.getLooper());

		receiverManager = BroadcastReceiverManager.getInstance(context);
		// Registration comes after the handler and the maps exist, since onAction relies on both.
		receiverManager.addListener(this);
	}

	/**
	 * Must run with the packages lock held; it scans only while the map is empty, so later calls
	 * do nothing until every entry has been removed.
	 */
	private void loadPackages()
	{
		if (packages.size() == 0)
		{
			if (locale == null)
			{
				locale = context.getResources().getConfiguration().locale.toString();
			}
			// 已安装的应用
			List list = PackageHelper.listInstalledPackages(packageManager, PackageManager.GET_SIGNATURES);
			if (list != null)
			{
				String pkgName;
				AppInfo3 app;

				// The loop's update clause runs recordUid after each body, so every installed app
				// is checked once.
				for (Iterator iterator = list.iterator(); iterator.hasNext(); recordUid(app, true))
				{
					PackageInfo pkg = (PackageInfo) iterator.next();
					app = new AppInfo3(context, pkg);
					packages.put(pkg.packageName, app);
					pkgName = pkg.packageName;
				}
			}

			// 含已卸载但保留数据的应用
			list = PackageHelper.listInstalledPackages(packageManager, PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
			if (list != null)
			{
				String pkgName;
				AppInfo3 app;

				// This second pass adds only packages the first pass missed, keeping the first
				// pass's entry for any name found in both.
				for (Iterator iterator1 = list.iterator(); iterator1.hasNext();)
				{
					PackageInfo pkg = (PackageInfo) iterator1.next();
					if (!packages.containsKey(pkg.packageName))
					{
						app = new AppInfo3(context, pkg);
						packages.put(pkg.packageName, app);
						pkgName = pkg.packageName;
						recordUid(app, true);
					}
				}

			}
		}
	}

	/**
	 * Skips uid -1. A uid is added only when onlyOnChange is true and the app reports a first
	 * install, so a false flag leaves the set unchanged.
	 */
	private void recordUid(AppInfo3 app, boolean onlyOnChange)
	{
		int uid = app.uid;
		if (uid == -1)
		{
			return;
		}
		if (onlyOnChange && app.isFirstInstall())
		{
			uids.add(uid);
		}
	}

	/**
	 * Returns the cached entry, or on a miss loads, caches and returns that one package; null when
	 * the package is unknown even among uninstalled ones. The returned object is the same one held
	 * in the cache.
	 */
	public final AppInfo3 getAppInfo(String packageName)
	{
		AppInfo3 app = null;
		synchronized (packages)
		{
			loadPackages();
			app = (AppInfo3) packages.get(packageName);
			if (app == null)
			{
				// 只取查无缓存的app
				app = loadAppInfo(packageName);
				if (app != null)
				{
					packages.put(packageName, app);
					recordUid(app, false);
				}
				else
				{
					app = null;
				}
			}
		}
		return app;
	}

	@Override
	public final void onAction(String action, Intent intent)
	{
		String pkgName;
		// The action is read from the intent, not from the action argument.
		String actionStr = intent.getAction();
		boolean isExternalAppAction = ("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(actionStr)) || ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(actionStr));
		if (!isExternalAppAction)
		{
			AppInfo3 app;
			// Package broadcasts carry a URI such as package:a.b, whose scheme-specific part is
			// a.b.
			pkgName = intent.getData().getSchemeSpecificPart();
			boolean willReplace = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
			// Stays -1 when the extra is absent, and that value is passed through in the event.
			int uid = intent.getIntExtra("android.intent.extra.UID", -1);
			// An ADDED or REMOVED broadcast flagged as replacing matches no branch here; the
			// update is handled once, when PACKAGE_REPLACED arrives.
			if (("android.intent.action.PACKAGE_ADDED".equals(actionStr)) && (!willReplace))
			{
				// Loaded before taking the lock, so the package manager call doesn't block other
				// cache users.
				app = loadAppInfo(pkgName);
				if (app == null)
				{
					DebugLog.e();
					return;
				}
				synchronized (packages)
				{
					loadPackages();
					packages.put(pkgName, app);
					recordUid(app, false);
				}
				// Dispatch happens only after the lock is released.
				dispatchEvent(PackageEvent.create(2, pkgName, uid));
			}
			else if (("android.intent.action.PACKAGE_REMOVED".equals(actionStr)) && (!willReplace))
			{
				synchronized (packages)
				{
					loadPackages();
					packages.remove(pkgName);
				}
				dispatchEvent(PackageEvent.create(3, pkgName, uid));
			}
			else if ("android.intent.action.PACKAGE_REPLACED".equals(actionStr))
			{
				// The fresh entry replaces the old one; recordUid is not called for replacements.
				app = loadAppInfo(pkgName);
				if (app == null)
				{
					DebugLog.e();
					return;
				}

				synchronized (packages)
				{
					loadPackages();
					packages.put(pkgName, app);
				}
				dispatchEvent(PackageEvent.create(4, pkgName, uid));
			}
			else if ("android.intent.action.PACKAGE_CHANGED".equals(actionStr))
			{
				// Only refreshes an entry that is already cached; no full load is forced, so with
				// an empty cache this just logs and returns.
				synchronized (packages)
				{
					app = (AppInfo3) packages.get(pkgName);
				}
				if (app == null)
				{
					DebugLog.e();
					return;
				}
				// refresh runs outside the lock, on an object still shared with the map.
				app.refresh();
				dispatchEvent(PackageEvent.create(5, pkgName, uid));
			}

		}
		else
		{
			String pkgNames[] = intent.getStringArrayExtra("android.intent.extra.changed_package_list");
			int uids[] = intent.getIntArrayExtra("android.intent.extra.changed_uid_list");
			// Both arrays must be present and non-empty; otherwise the broadcast is logged and
			// dropped with no event.
			if ((pkgNames == null) || (pkgNames.length == 0) || (uids == null) || (uids.length == 0))
			{
				new StringBuilder("external apps changed, but no apps: ").append(Arrays.toString(pkgNames)).append(", uids: ").append(Arrays.toString(uids));
				DebugLog.d();
				return;
			}
			boolean available = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(intent.getAction());
			synchronized (packages)
			{
				loadPackages();
				String pkgNames1[] = pkgNames;
				int count = pkgNames1.length;
				for (int index = 0; index < count; index++)
				{
					pkgName = pkgNames1[index];
					if (available)
					{
						AppInfo3 app = loadAppInfo(pkgName);
						if (app != null)
						{
							packages.put(pkgName, app);
							recordUid(app, false);
						}
					}
					else
					{
						// Apps on unavailable storage stay in the map, only flagged, so their
						// entries survive until the storage returns.
						AppInfo3 app = (AppInfo3) packages.get(pkgName);
						if (app != null)
						{
							app.available = false;
						}
					}
				}

			}
			ExternalAppsEvent event = new ExternalAppsEvent();
			event.type = 6;
			event.available = available;
			event.packageNames = pkgNames;
			event.uids = uids;
			dispatchEvent(event);
		}
	}

	/**
	 * On the worker thread, copies live entries while holding the listeners lock and removes
	 * entries whose listener was collected.
	 */
	private void dispatchEvent(AppEvent event)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList actives = new ArrayList();
				synchronized (listeners)
				{
					int i = 0;
					while (i < listeners.size())
					{
						ReceiverEntry entry = (ReceiverEntry) listeners.get(i);
						Listener l = (Listener) entry.ref.get();
						if (l == null)
						{
							// The index is not advanced after a removal, because the next entry
							// shifts into slot i. For example, with three entries and the first
							// cleared, slot 0 is read again and now holds the former second entry.
							listeners.remove(i);
							continue;
						}
						actives.add(entry);
						i++;
					}
				}
				// The snapshot is walked without holding the listeners lock.
				for (Iterator iterator = actives.iterator(); iterator.hasNext();)
				{
					ReceiverEntry e = (ReceiverEntry) iterator.next();
					if (e.enabled)
					{
						continue;
					}
					Listener l = (Listener) e.ref.get();
				}

			}
		});
	}

	@SuppressLint("PackageManagerGetSignatures")
	private AppInfo3 loadAppInfo(String packageName)
	{
		AppInfo3 app;
		PackageInfo pkg;

		try
		{
			pkg = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			app = new AppInfo3(context, pkg);
		}
		catch (PackageManager.NameNotFoundException nnf)
		{
			try
			{
				pkg = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES | PackageManager.GET_UNINSTALLED_PACKAGES);
				app = new AppInfo3(context, pkg);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				app = null;
			}
		}
		return app;

	}

	/**
	 * The weak reference lets a registered listener still be collected; cleared entries are
	 * dropped in dispatchEvent.
	 */
	private static final class ReceiverEntry
	{
		boolean enabled;
		WeakReference ref;
	}
}
