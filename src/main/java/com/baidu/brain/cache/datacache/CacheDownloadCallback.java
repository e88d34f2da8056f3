/*
 * Receives the outcome of one cache download and hands the downloaded bytes to the task's
 * listener. On success, the file at localPath is read whole and reported. The bytes are then
 * stored in the cache content provider under the MD5 of the key, and the temporary file is
 * removed. On failure, the download service's error code is translated into a cache result code
 * for the listener.
 */
package com.baidu.brain.cache.datacache;

import android.content.ContentValues;
import android.net.Uri;

import com.baidu.bair.ext.svc.updownload.IUpDownloadCallBack;
import com.baidu.bair.ext.svc.updownload.UpDownloadTaskInfo;
import com.baidu.brain.cache.CacheCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each instance serves exactly one CacheTask and one temporary download path, both fixed at
 * construction.
 */
final class CacheDownloadCallback implements IUpDownloadCallBack {
	private CacheTask task;
	private String localPath;
	final UploadManager uploadManager;

	public CacheDownloadCallback(UploadManager manager, CacheTask task,
			String localPath) {
		this.uploadManager = manager;
		this.task = task;
		this.localPath = localPath;
	}

	@Override
	public final void onStart(UpDownloadTaskInfo taskInfo) {

	}

	@Override
	public final void onSuccess(UpDownloadTaskInfo taskInfo) {
		// A null result here means the download reported success but the file could not be read;
		// that case is reported with code 10 and is not stored.
		byte[] data = this.readFile();

		CacheCallback cb = this.task.listener;
		if (cb != null) {
			if (data != null) {
				// The listener gets its result before the bytes are inserted into the provider, so
				// the stored row may not exist yet when onResult runs.
				cb.onResult(0, data);
			} else {
				cb.onResult(10, null);
			}
		}
		// 取key的md5值
		String keyMd5 = Md5Util.md5(task.key);
		// 将二进制数据保存到本地缓存
		if (keyMd5 != null && data != null) {
			CacheProvider cacheProvider = CacheProvider
					.getInstance(uploadManager.context);
			ContentValues values = new ContentValues();
			// The row uses the same MD5 of the key that CacheLoadRunnable queries with, so a later
			// load for the same key hits this row.
			values.put("key", keyMd5);
			values.put("data", data);
			cacheProvider.context.getContentResolver().insert(
					Uri.parse(cacheProvider.uri), values);
		}
		//下载完成后删除文件
		File file = new File(localPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Copies the whole downloaded file into memory in 256-byte chunks; any open or read error is
	 * printed and turned into a null result.
	 */
	private byte[] readFile() {
		File file = new File(localPath);

		FileInputStream inputStream = null;
		byte[] data = null;

		try {
			inputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] strings = new byte[256];
			int len = 0;
			while ((len = inputStream.read(strings)) != -1) {
				bos.write(strings, 0, len);
			}
			data = bos.toByteArray();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	@Override
	public final void onFailure(UpDownloadTaskInfo taskInfo) {
		int errCode = taskInfo.getErrCode();

		CacheCallback cb = this.task.listener;
		if (cb != null) {
			// 将下载错误码映射为缓存错误码
			int error;
			switch (errCode) {
			case 1:
				error = 2;
				break;
			case 2:
				error = 3;
				break;
			case 3:
				error = 4;
				break;
			case 4:
				error = 5;
				break;
			case 5:
				error = 6;
				break;
			case 6:
				error = 7;
				break;
			case 7:
				error = 8;
				break;
			default:
				error = 9;
				break;
			}
			cb.onResult(error, null);
		}
	}

	@Override
	public final void onCancel(UpDownloadTaskInfo taskInfo) {

	}

	@Override
	public final void onProgress(UpDownloadTaskInfo taskInfo) {
		CacheCallback callback = this.task.listener;
		if (callback != null) {
			long curBytes = taskInfo.getBytes();
			long totalBytes = taskInfo.getFileSize();
		}
	}

}
