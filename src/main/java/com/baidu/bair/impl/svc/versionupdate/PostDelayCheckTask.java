/*
 * Runnable that runs VersionUpdater.startCheck on its owner; when the owner's checkInterval is
 * positive, it also posts owner.checkRunnable on the owner's handler to run after that many
 * milliseconds.
 */
package com.baidu.bair.impl.svc.versionupdate;

final class PostDelayCheckTask implements Runnable{

	final VersionUpdater owner;
	
	PostDelayCheckTask(VersionUpdater owner) {
		this.owner = owner;

	}

	@Override
	public final void run() {
		
		VersionUpdater.startCheck(owner);
		if(owner.checkInterval > 0){
			VersionUpdateLog.logDebug("check post delay task");
			owner.handler.postDelayed(owner.checkRunnable, owner.checkInterval);
		}
		
	}

}
