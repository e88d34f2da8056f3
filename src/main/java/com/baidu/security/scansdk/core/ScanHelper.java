package com.baidu.security.scansdk.core;

import android.content.Context;

import com.baidu.security.acs.AcsNative;
import com.baidu.security.scansdk.common.CommonConst;
import com.baidu.security.scansdk.db.LocalScanCache;
import com.baidu.security.scansdk.network.engine.CloudScanEngine2;

import java.util.Map;

/**
 * Helper api for the acs engine version and uploading cached scan results.
 *
 */

public class ScanHelper {

	public static String getAcsVersion(Context context) {
		return new AcsNative(context).acsVersion();
	}

	/**
	 * Upload local results stored before we decide to upload them
	 *
	 * @return true if succeed
	 */
	public static synchronized boolean uploadCachedSamples(Context context) {
		boolean rc = false;
		LocalScanCache cache = LocalScanCache.getInstance(context);
		// Nothing is uploaded when no pending results exist, and that counts as success.
		Map data = cache.getPendingResults();
		if (data.size() == 0) {
			// nothing to upload
			rc = true;
		} else {
			CloudScanEngine2 cloud = new CloudScanEngine2(context, null);
			rc = cloud.uploadScanResult(CommonConst.buildJSONArray(context,
					data.values()));
			// Cached entries are marked uploaded only after the upload succeeds, so a failure
			// retries them next time.
			if (rc) {
				cache.markUpdated(data.keySet());
			}
		}
		return rc;
	}

}
