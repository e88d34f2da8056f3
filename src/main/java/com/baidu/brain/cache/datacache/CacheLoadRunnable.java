/*
 * Serves one cache lookup on a worker thread. The listener is first told it is ready. The key's
 * MD5 is then looked up in the cache content provider, and the query time is reported. A hit is
 * returned straight to the listener. A miss starts a download of the key itself into the app cache
 * directory, and CacheDownloadCallback finishes the work from there.
 */
package com.baidu.brain.cache.datacache;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.bair.ext.base.misc.filesystem.PathUtils;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.updownload.IUpDownloadSvc;
import com.baidu.brain.cache.CacheCallback;
import com.baidu.brain.support.ReportClient;

import java.io.File;
import java.util.Date;

/**
 * Cache加载线程实现
 * 
 * 
 */
public final class CacheLoadRunnable implements Runnable {
	private CacheTask task;
	private Context context;

	public CacheLoadRunnable(CacheTask task, Context context) {
		this.task = task;
		this.context = context;
	}

	@Override
	public void run() {

		byte[] data = null;
		CacheCallback callback = this.task.listener;

		// A null key still gets onReady but never gets onResult, since there is nothing to look
		// up.
		if (this.task.key == null) {
			if (callback != null) {
				callback.onReady();
			}
			return;
		}

		if (callback != null) {
			callback.onReady();
		}

		/*
		 * 因为key的值可能是URL，超过了数据库字段所允许存储的最大长度， 所以将key进行MD5
		 * 加密后在进行存储，取出时也通过key加密后查询。
		 */
		String keyMd5 = Md5Util.md5(this.task.key);//key转换为32个字符的MD5
		//从本地缓存中查询数据
		CacheProvider cacheProvider = CacheProvider.getInstance(this.context);
		long start = new Date().getTime();
		Uri uri = Uri.parse(cacheProvider.uri);
		Cursor cursor = cacheProvider.context.getContentResolver().query(uri,
				null, "key=?", new String[] { keyMd5 }, null);
		// Only the first matching row is used, and its first column is taken as the stored bytes.
		if (cursor.moveToNext()) {
			data = cursor.getBlob(0);
		}
		cursor.close();
		// The elapsed time of the provider query, in milliseconds, is reported as an int.
		long time = new Date().getTime() - start;

		ReportClient.getInstance().reportKeyValue(924, 924004, (int) time);

		if (data == null) {// 缓存未命中，直接下载
			UploadManager manager = UploadManager.getInstance(this.context);
			CacheTask task = this.task;
			IUpDownloadSvc upDownloadService = SvcFramework.getInstance()
					.getUpDownloadService();
			File cacheDir = PathUtils.getCacheDir(manager.context);
			String fileName = Md5Util.md5(task.key);
			// The temporary file name is the same MD5 used as the database key, so concurrent
			// tasks for the same key share one path.
			String localPath = cacheDir.getAbsolutePath() + "/" + fileName;
			CacheDownloadCallback downloadCallback = new CacheDownloadCallback(
					manager, task, localPath);
			// The key is passed as the download source, so on a miss the key must be something the
			// download service can fetch.
			upDownloadService.upDownLoad(task.key, localPath,
					manager.downloadMode, downloadCallback);
		} else {// 直接回调缓存中取出的数据
			if (callback != null) {
				callback.onResult(0, data);
			}
		}
	}
}
