/*
 * Declares the sample upload contract: wanted-list verification, two upload variants that report
 * completion through BackupCompleListener, and shared limits.
 */
package com.baidu.security.samplewanted;

import java.util.List;

public interface ISampleWanted {
	
	void upload(String zipFileAbsPath, List auditList, ISampleWanted.BackupCompleListener callback);
	
	void upload(String zipFileAbsPath, List auditList, ISampleWanted.BackupCompleListener callback, int zipLevel);
	
	boolean verifyWantedList(String zipFileAbsPath, List auditList);
	
	public interface BackupCompleListener {
		void onBackupComple();
	}
	
	/**
	 * 最大上传文件10MB
	 */
	static final long DEFAULT_MAX_SIZE = 10 * 1024 * 1024;
	
	
	/**
	 * 3600 × 1000 = 3,600,000 ms, one hour.
	 */
	static final long CACHE_TIMEOUT = 3600 * 1000L;
}
