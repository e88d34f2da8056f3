/*
 * Orders files by last-modified time, oldest first, so trimCache can delete from the front of the
 * sorted array.
 */
package com.baidu.brain.cache.datacache.file;

import java.io.File;
import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator {
	final FileCache owner;

	ModifiedTimeComparator(FileCache fileCache) {
		this.owner = fileCache;
	}

	@Override
	public final int compare(Object oArg1, Object oArg2) {
		File file1 = (File) oArg1;
		File file2 = (File) oArg2;

		if (file1.lastModified() < file2.lastModified()) {
			return -1;
		}

		if (file1.lastModified() == file2.lastModified()) {
			return 0;
		}

		return 1;
	}
}
