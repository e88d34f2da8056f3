/*
 * Runnable that installs the APK at apkPath through InstallInvoker.installApkRoot, then increments
 * one quality counter if that returns true and a different one if it returns false.
 */
package com.baidu.bair.impl.svc.versionupdate;

import com.baidu.bair.ext.base.install.InstallInvoker;

final class InstallApkRootTask implements Runnable{

	final VersionUpdater owner;
	
	final String apkPath;
	
	InstallApkRootTask(VersionUpdater owner, String apkPath) {
		this.owner = owner;
		this.apkPath = apkPath;
		
	}

	@Override
	public final void run() {
		QualityStats.increment(InstallInvoker.installApkRoot(this.apkPath) ? "3101" : "3201");
	}

}
