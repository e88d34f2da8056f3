/*
 * Receives finished hotfix downloads. It saves the new file version and moves each downloaded file
 * into the hotfix manager's patch directory under its own name.
 */
package com.baidu.bair.impl.hotfix;

import android.content.Context;

import com.baidu.bair.ext.base.misc.filesystem.PathUtils;
import com.baidu.bair.ext.svc.update.moduleupdater.IModuleUpdateCallBack;
import com.baidu.bair.impl.svc.config.ConfigManager;
import com.baidu.bair.impl.hotfix2.HotfixManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

final class UpdateCallback implements IModuleUpdateCallBack {
	final HotfixUpdater owner;

	UpdateCallback(HotfixUpdater owner) {
		this.owner = owner;
	}

	@Override
	public final void onComplete(int version, HashMap filelist) {
		// Saved first, so the version is stored even when the list is null or a move fails.
		// HotfixUpdater reads it as the starting version.
		ConfigManager.getInstance().setInt("BairHotfix_UpdateFileVersion", version);
		if (filelist != null) {
			Iterator iterator = filelist.keySet().iterator();
			while (true) {
				if (!iterator.hasNext() ){
					return;
				}

				Object key = iterator.next();
				DownloadFileInfo fileInfo = (DownloadFileInfo) filelist.get(key);
				// Failures are caught per file, so one failed move does not stop the rest.
				try {
					File srcFile = new File(fileInfo.getLocalPath());
					// Fetched with a null context only to read patchDir. InitTask creates the
					// manager with the application context before it starts the updater.
					PathUtils.tryMoveFile(srcFile, HotfixManager.getInstance((Context) null).patchDir
							+ "/" + srcFile.getName());
				} catch (IOException e) {
					Log.d("move file failed ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
