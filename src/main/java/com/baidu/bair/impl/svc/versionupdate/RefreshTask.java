/*
 * Runnable that starts its owner's download through VersionUpdater.startDownload.
 */
package com.baidu.bair.impl.svc.versionupdate;

final class RefreshTask implements Runnable{

	final VersionUpdater owner;
	
	RefreshTask(VersionUpdater owner) {
		this.owner = owner;
		
	}

	@Override
	public final void run() {
		VersionUpdater.startDownload(owner);
	}

}
