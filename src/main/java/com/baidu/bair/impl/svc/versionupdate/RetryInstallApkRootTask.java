/*
 * Runnable that performs the same root install of apkPath as InstallApkRootTask, but counts
 * success and failure under its own pair of quality counters.
 */
package com.baidu.bair.impl.svc.versionupdate;

import com.baidu.bair.ext.base.install.InstallInvoker;

final class RetryInstallApkRootTask implements Runnable{

	final VersionUpdater owner;
	
	final String apkPath;
	
	
	RetryInstallApkRootTask(VersionUpdater owner, String apkPath) {
		this.owner = owner;
		this.apkPath = apkPath;
		
	}

	@Override
	public final void run() {
		QualityStats.increment(InstallInvoker.installApkRoot(this.apkPath) ? "3102" : "3202");
		
	}

}
