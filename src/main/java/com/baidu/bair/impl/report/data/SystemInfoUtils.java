/*
 * Static helpers that each read one device or environment value for ReportBuilder's fields. The
 * wifi and telephony readers return null when the system service or connection info is missing, so
 * callers can substitute "<error>".
 */
package com.baidu.bair.impl.report.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.text.SimpleDateFormat;

/**
 * System info helpers used when building reports.
 */
public final class SystemInfoUtils {
	public static String getWifiMacAddress(Context ctx) {
		WifiManager wifimanage = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = null == wifimanage ? null : wifimanage
				.getConnectionInfo();
		return null == wifiinfo ? null : wifiinfo.getMacAddress();
	}

	public static String getWifiIpAddress(Context ctx) {
		WifiManager wifimanage = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = null == wifimanage ? null : wifimanage
				.getConnectionInfo();
		String ipaddress = null;
		if (null != wifiinfo) {
			long ip = wifiinfo.getIpAddress();
			ipaddress = new StringBuilder().append(ip & 0xFF).append(".")
					.append((ip >> 8) & 0xFF).append(".")
					.append((ip >> 16) & 0xFF).append(".")
					.append((ip >> 24) & 0xFF).toString();
		}
		return ipaddress;
	}

	public static String getSimOperatorName(Context ctx) {
		String operatorName = null;
		TelephonyManager telephonymanage = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonymanage) {
			operatorName = telephonymanage.getSimOperatorName();
			operatorName = null == operatorName ? null : operatorName;
		}
		return operatorName;
	}

	/**
	 * Get current screen resolution from DisplayMetrics of resources.
	 * 
	 * @param ctx
	 * @return width and height of screen in format of string as "width,height"
	 */
	public static String getScreenResolution(final Context ctx) {
		// The result is "width,height" in pixels from the current resources, e.g. "1080,1920", so
		// it reflects the current orientation.
		final DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		final String resolution = new String(screenWidth + "," + screenHeight);
		return resolution;
	}

	public static String getNetType() {
		// String.valueOf never returns null, so callers' "<error>" fallback never applies here.
		return String.valueOf(SvcFrameworkImpl.SvcFrameworkHolder.getInstance()
				.getNetMonitorSvc().getCurNetType());
	}

	public static String getCurrentTimeString() {
		String returnString = null;
		// The pattern puts a no-break space (U+00A0) between date and time, not an ordinary space.
		// A new formatter per call means no SimpleDateFormat instance is shared across threads.
		SimpleDateFormat timesspan = new SimpleDateFormat(
				"yyyy/MM/dd\u00A0HH:mm:ss");
		long currentTime = System.currentTimeMillis();
		returnString = timesspan.format(currentTime);
		return returnString;
	}

	public static boolean isExternalStorageMounted() {
		boolean isMounted = false;
		String sdStatusStr = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts. Read-only mounts and every other state give false.
		if (sdStatusStr.equals(Environment.MEDIA_MOUNTED)) {
			isMounted = true;
		}
		return isMounted;
	}
}
