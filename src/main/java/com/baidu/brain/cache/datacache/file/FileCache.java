/*
 * Stores byte arrays as files in a hidden .bdbraincache directory on the first writable storage
 * root it can find. The constructor locates that root, creates the directory and marks the cache
 * available only if the directory is writable. Each read, write and trim calls ensureCacheDir
 * first, which recreates the directory if it was removed since. trimCache keeps the file count
 * bounded by deleting the oldest files.
 */
package com.baidu.brain.cache.datacache.file;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.baidu.brain.support.ReportClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class FileCache  {

	private Context context;
	private File cacheDir;//缓存文件路径
	/**
	 * Set only in the constructor, so if that first attempt fails, the cache stays unusable for
	 * the life of the object.
	 */
	private boolean available; // 文件系统是否可用


	public FileCache(Context context) {
		this.available = false;
		this.cacheDir = null;
		this.context = context;

		String rootDir = findCacheRoot();
		if (rootDir != null) {
			this.cacheDir = new File(rootDir + "/" + ".bdbraincache");
			// 不存在则创建
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			//如果不可写则置空，否则标记为可用
			if (!cacheDir.canWrite()) {
				this.cacheDir = null;
			} else {
				this.available = true;
			}
		}
	}

	/**
	 * If the directory has disappeared, this reports the fact, searches for a root again and
	 * recreates the directory. It returns true only if the resulting directory is writable.
	 */
	private boolean ensureCacheDir() {
		if (!this.available || (this.cacheDir == null)) {
			return false;
		}

		if (!this.cacheDir.exists()) {
			ReportClient.getInstance().reportKeyValue(924, 924005, 1);
			String rootDir = findCacheRoot();
			if (rootDir == null) {
				return false;
			} else {
				this.cacheDir = new File(rootDir + "/" + ".bdbraincache");
				// 不存在则创建
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
			}
		}

		if (!this.cacheDir.canWrite()) {
			return false;
		}

		return true;
	}

	// 获取所有已挂载的存储卷，包括内置，外置
	private List findMountedVolumes() {
		List list = new ArrayList();
		StorageManager storageManager = (StorageManager) this.context
				.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumePaths = StorageManager.class
					.getMethod("getVolumePaths");
			Method getVolumeState = StorageManager.class.getMethod(
					"getVolumeState", new Class[] { String.class });

			String[] paths = (String[]) getVolumePaths
					.invoke(storageManager);

			String[] pathArray = paths;
			int i = pathArray.length;

			for (int j = 0; j < i; j++) {
				String path = pathArray[j];
				String state = (String) getVolumeState.invoke(storageManager,
						new Object[] { path });

				if (state.equals("mounted")) {
					list.add(path);
				}
			}

		} catch (Exception e) {
			list.clear();

			if (Environment.getExternalStorageState().equals("mounted")) {
				list.add(Environment.getExternalStorageDirectory()
						.getAbsolutePath());
			}
		}

		return list;
	}

	/**
	 * Tries the primary external storage first, or the fixed "/sdcard/" path when it is not
	 * mounted. If that path is missing or not writable, it takes the first mounted volume that
	 * exists and is writable. It returns null when none is found.
	 */
	private String findCacheRoot() {
		String volumePath = null;

		boolean isMounted = Environment.MEDIA_MOUNTED.endsWith(
				Environment.getExternalStorageState());

		if (isMounted) {//如果sd卡存在
			volumePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			volumePath = "/sdcard/";
		}

		File dir = new File(volumePath);
		//如果该目录存在且可写，返回路径
		if ((dir.exists()) && (dir.canWrite())) {
			return volumePath;
		} else {//否则在已挂载的存储卷中查找可写的目录
			Iterator iterator = findMountedVolumes().iterator();

			do {
				if (!iterator.hasNext()) {
					return null;
				}

				volumePath = (String) iterator.next();

				dir = new File(volumePath);
			} while ((!dir.exists()) || (!dir.canWrite()));

			return volumePath;
		}
	}

	public final boolean trimCache() {
		// 是否操作成功的标记，默认false
		boolean result = false;

		if (this.available && ensureCacheDir()) {// 判断是否可用且存在
			
			File[] files = this.cacheDir.listFiles();
			
			// Trimming starts only above 1000 files. For example, 1200 files are sorted oldest
			// first, and the first 400 are deleted, leaving 800.
			if (files != null && files.length > 1000) {
				//如果大于存储上限，则按修改时间排序
				Arrays.sort(files, new ModifiedTimeComparator(this));
				
				//删除最旧的文件，直到剩余800
				int deleteCnt = files.length - 800;
				for (int i = 0; i < deleteCnt; i++) {
					files[i].delete();
				}

				// True means trimming ran; it does not confirm that each delete succeeded.
				result = true;
			}
		}

		return result;
	}

	private String resolveFilePath(String fileName) {
		if (this.available && ensureCacheDir()) {
			return this.cacheDir.getAbsolutePath() + "/" + fileName;
		}

		return null;
	}

	public final boolean writeFile(String file, byte[] data) {
		if (this.available && ensureCacheDir()) {

			// 判断存储空间
			//缓存目录所在分区的可用大小
			long avaliableSize = this.cacheDir.getFreeSpace();

			// A 102400-byte reserve is kept free on the partition. For example, with 150000 bytes
			// free, data longer than 47600 bytes is refused.
			if (data.length > (avaliableSize - 102400L)) {
				return false;
			}

			File cacheFile = new File(resolveFilePath(file));

			// Any existing file with the same name is deleted first, so the write replaces it
			// rather than appending.
			if (cacheFile.exists())
				cacheFile.delete();
			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream(cacheFile);
				fos.write(data, 0, data.length);
				return true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
						fos = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return false;
	}

	/**
	 * Reads the named file whole in 1024-byte chunks. It returns null when the cache is
	 * unavailable, the file is missing or reading fails.
	 */
	public final byte[] readFile(String fileName) {

		if (this.available && ensureCacheDir()) {

			File cacheFile = new File(cacheDir.getAbsolutePath() + "/"
					+ fileName);
			if (!cacheFile.exists()) {
				return null;
			}

			int len = 0;
			byte[] buff = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			FileInputStream inputstream = null;
			try {
				inputstream = new FileInputStream(cacheFile);
				while ((len = inputstream.read(buff)) != -1) {
					outStream.write(buff, 0, len);
				}
				byte[] data = outStream.toByteArray();
				outStream.close();

				return data;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (inputstream != null) {
					try {
						inputstream.close();
						inputstream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return null;

	}

	

}
