/*
 * Collects device, locale, network and app values into a JSON object keyed by the strings "1" to
 * "25", and converts report payloads to and from a gzipped, ByteCodec-encoded binary frame. A
 * caller creates a builder with a tag, calls fillParams or fillParamsWithUselessData to fill json,
 * then reads it with toJsonString. addTimestamp can later write a current time into key "23" of
 * such a string. Device values that do not change are read on the first fill and kept in fields.
 * imePackage is static, so every builder shares it. packPayload and unpackPayload are static and
 * use no builder state.
 */
package com.baidu.bair.impl.report.data;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.base.cuid.CuidUtil;
import com.baidu.bair.ext.base.misc.DeviceInfo;
import com.baidu.bair.impl.report.data.codec.ByteCodec;
import com.baidu.bair.impl.system.MemoryUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the device report json and packs or unpacks report payloads.
 */
public final class ReportBuilder {

	/**
	 * Public and mutable. A failed fill sets it to null, and toJsonString then returns an empty
	 * string instead of partial data.
	 */
	public JSONObject json = new JSONObject();

	private String tag;
	/**
	 * Static, unlike the other cached fields, so the first lookup is reused by every builder in
	 * the process even if the user later switches keyboards.
	 */
	private static String imePackage;
	private String osVersion;
	private String deviceModel;
	private String manufacturer;

	private String wifiMac;
	private String imei;
	private String cuid;
	private String androidId;
	private String mmcId;

	public ReportBuilder(final String tag) {
		// The tag is later parsed as an int for key "14", so it must be null, empty or decimal
		// integer text.
		this.tag = tag;
	};

	/**
	 * Build parameters for getting report data.
	 * 
	 * @param ctx
	 * @param softInfo
	 * @param sessionId
	 * @return this
	 */
	public ReportBuilder fillParams(Context ctx, AppSoftInfo softInfo,
			String sessionId) {
		// Each cached value falls back to "<error>" rather than staying null, so a value the
		// platform could not supply is not retried on later fills.
		try {
			// device info is read once; null means not read yet
			if (imePackage == null) {
				// getCurrentInputMethodPackage returns an empty string, not null, when no enabled
				// input method matches or lookup throws, so this can hold "" rather than
				// "<error>".
				imePackage = (String) ValueUtils.defaultIfNull(
						MemoryUtils.getCurrentInputMethodPackage(ctx),
						"<error>");
			}
			if (osVersion == null) {
				osVersion = (String) ValueUtils.defaultIfNull(
						android.os.Build.VERSION.RELEASE, "<error>");
			}
			if (deviceModel == null) {
				deviceModel = (String) ValueUtils.defaultIfNull(
						android.os.Build.MODEL, "<error>");
			}
			if (manufacturer == null) {
				manufacturer = (String) ValueUtils.defaultIfNull(
						android.os.Build.MANUFACTURER, "<error>");
			}
			if (wifiMac == null) {
				wifiMac = (String) ValueUtils.defaultIfNull(
						SystemInfoUtils.getWifiMacAddress(ctx), "<error>");
			}
			if (imei == null) {
				imei = (String) ValueUtils.defaultIfNull(
						DeviceInfo.getIMEI(ctx), "<error>");
			}
			if (cuid == null) {
				cuid = (String) ValueUtils.defaultIfNull(
						CuidUtil.getCuid(ctx), "<error>");
			}
			if (androidId == null) {
				androidId = (String) ValueUtils.defaultIfNull(
						DeviceInfo.getAndroidId(ctx), "<error>");
			}
			if (mmcId == null) {
				mmcId = (String) ValueUtils.defaultIfNull(DeviceInfo.getMmcID(),
						"<error>");
			}
			json.put("1", imePackage);// input method package name
			json.put("2", osVersion);// os version
			json.put("3", deviceModel);// device model
			json.put("4", manufacturer);// phone manufacturer
			json.put("5", ValueUtils.defaultIfNull(
					Locale.getDefault().getLanguage(), "<error>"));
			json.put("6", ValueUtils
					.defaultIfNull(Locale.getDefault().getCountry(), "<error>"));
			json.put("7", ValueUtils.defaultIfNull(softInfo.getSoftversion(),
					"<error>"));
			json.put("8", wifiMac);
			json.put("9", ValueUtils.defaultIfNull(
					SystemInfoUtils.getWifiIpAddress(ctx), "<error>"));
			json.put("10", ValueUtils.defaultIfNull(softInfo.getSupplyid(),
					"<error>"));
			json.put("11", ValueUtils
					.defaultIfNull(SystemInfoUtils
							.getSimOperatorName(ctx.getApplicationContext()),
							"<error>"));
			// screen resolution
			json.put("12", ValueUtils.defaultIfNull(SystemInfoUtils
					.getScreenResolution(ctx.getApplicationContext()),
					"<error>"));
			// from app software info
			json.put("13", ValueUtils.parseIntOrZero(softInfo.getSoftid()));
			// A non-numeric tag or soft id makes parseIntOrZero throw NumberFormatException, which
			// the JSONException handler below does not catch, so it escapes this method.
			json.put("14", ValueUtils.parseIntOrZero(tag));
			json.put("15", imei);
			json.put("16", ValueUtils.defaultIfNull(
					SystemInfoUtils.getNetType(), "<error>"));
			// Boolean.valueOf never returns null, so key "17" always holds true or false and the
			// fallback is never used.
			json.put("17", ValueUtils.defaultIfNull(Boolean
					.valueOf(SystemInfoUtils.isExternalStorageMounted()),
					"<error>"));
			json.put("18", ValueUtils.defaultIfNull(DeviceInfo.getIMSI(ctx),
					"<error>"));
			json.put("19", cuid);
			json.put("20", androidId);
			json.put("21", mmcId);
			json.put("22", 1);
			// Key "23" holds the local time when the fill runs, in getCurrentTimeString's format.
			// addTimestamp can overwrite it later.
			json.put("23", ValueUtils.defaultIfNull(SystemInfoUtils
					.getCurrentTimeString(), "<error>"));
			json.put("24", ValueUtils.defaultIfNull(sessionId, "<error>"));
			json.put("25", ValueUtils.defaultIfNull(softInfo.getAppLang(),
					"<error>"));
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			// direct null json object to avoid the incomplete json data
			this.json = null;
		}
		// Returning this allows chaining, as in new ReportBuilder(tag).fillParams(ctx, info,
		// id).toJsonString().
		return this;
	}

	/**
	 * Same as fillParams, but puts a marker value in place of the timestamp.
	 * 
	 * @param ctx
	 * @param softInfo
	 * @param sessionId
	 * @return
	 */
	public ReportBuilder fillParamsWithUselessData(Context ctx,
			AppSoftInfo softInfo, String sessionId) {
		try {
			// device info is read once; null means not read yet
			if (imePackage == null) {
				imePackage = (String) ValueUtils.defaultIfNull(
						MemoryUtils.getCurrentInputMethodPackage(ctx),
						"<error>");
			}
			if (osVersion == null) {
				osVersion = (String) ValueUtils.defaultIfNull(
						android.os.Build.VERSION.RELEASE, "<error>");
			}
			if (deviceModel == null) {
				deviceModel = (String) ValueUtils.defaultIfNull(
						android.os.Build.MODEL, "<error>");
			}
			if (manufacturer == null) {
				manufacturer = (String) ValueUtils.defaultIfNull(
						android.os.Build.MANUFACTURER, "<error>");
			}
			if (wifiMac == null) {
				wifiMac = (String) ValueUtils.defaultIfNull(
						SystemInfoUtils.getWifiMacAddress(ctx), "<error>");
			}
			if (imei == null) {
				imei = (String) ValueUtils.defaultIfNull(
						DeviceInfo.getIMEI(ctx), "<error>");
			}
			if (cuid == null) {
				cuid = (String) ValueUtils.defaultIfNull(
						CuidUtil.getCuid(ctx), "<error>");
			}
			if (androidId == null) {
				androidId = (String) ValueUtils.defaultIfNull(
						DeviceInfo.getAndroidId(ctx), "<error>");
			}
			if (mmcId == null) {
				mmcId = (String) ValueUtils.defaultIfNull(DeviceInfo.getMmcID(),
						"<error>");
			}
			json.put("1", imePackage);// input method package name
			json.put("2", osVersion);// os version
			json.put("3", deviceModel);// device model
			json.put("4", manufacturer);// phone manufacturer
			json.put("5", ValueUtils.defaultIfNull(
					Locale.getDefault().getLanguage(), "<error>"));
			json.put("6", ValueUtils
					.defaultIfNull(Locale.getDefault().getCountry(), "<error>"));
			json.put("7", ValueUtils.defaultIfNull(softInfo.getSoftversion(),
					"<error>"));
			json.put("8", wifiMac);
			json.put("9", ValueUtils.defaultIfNull(
					SystemInfoUtils.getWifiIpAddress(ctx), "<error>"));
			json.put("10", ValueUtils.defaultIfNull(softInfo.getSupplyid(),
					"<error>"));
			json.put("11", ValueUtils
					.defaultIfNull(SystemInfoUtils
							.getSimOperatorName(ctx.getApplicationContext()),
							"<error>"));
			// screen resolution
			json.put("12", ValueUtils.defaultIfNull(SystemInfoUtils
					.getScreenResolution(ctx.getApplicationContext()),
					"<error>"));
			// from app software info
			json.put("13", ValueUtils.parseIntOrZero(softInfo.getSoftid()));
			json.put("14", ValueUtils.parseIntOrZero(tag));
			json.put("15", imei);
			json.put("16", ValueUtils.defaultIfNull(
					SystemInfoUtils.getNetType(), "<error>"));
			json.put("17", ValueUtils.defaultIfNull(Boolean
					.valueOf(SystemInfoUtils.isExternalStorageMounted()),
					"<error>"));
			json.put("18", ValueUtils.defaultIfNull(DeviceInfo.getIMSI(ctx),
					"<error>"));
			json.put("19", cuid);
			json.put("20", androidId);
			json.put("21", mmcId);
			json.put("22", 1);
			// Only key "23" differs from fillParams: it gets a fixed marker instead of the time.
			// Any change to the field list must be made in both methods to keep the records alike.
			json.put("23", "report_useless_data");
			json.put("24", ValueUtils.defaultIfNull(sessionId, "<error>"));
			json.put("25", ValueUtils.defaultIfNull(softInfo.getAppLang(),
					"<error>"));
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			// direct null json object to avoid the incomplete json data
			this.json = null;
		}
		return this;
	}

	/**
	 * Add timestamp to json string.
	 * 
	 * @param json
	 * @return
	 */
	public static String addTimestamp(String json) {
		// If the input cannot be parsed as JSON, it is returned unchanged. Otherwise key "23" is
		// added or overwritten with the current time and the object is serialized again.
		String retStr = json;
		JSONObject jsObj;
		try {
			jsObj = new JSONObject(json);
			jsObj.put("23", ValueUtils.defaultIfNull(SystemInfoUtils
					.getCurrentTimeString(), "<error>"));
			retStr = jsObj.toString();
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}
		return retStr;
	}

	/**
	 * Pack report data.
	 * 
	 * Writes a frame of total length, a zero flag (short), the length and
	 * bytes of the json data and the length and bytes of the block data,
	 * gzips it and encodes the result with {@link ByteCodec}.
	 * 
	 * @param jsonData
	 * @param blockData
	 * @return the encoded payload, or null on failure
	 */
	public static byte[] packPayload(byte[] jsonData, byte[] blockData) {
		final ByteArrayOutputStream oResultStream = new ByteArrayOutputStream();

		// The frame length counts the uncompressed frame including this int: 4 for the length, 2
		// for the flag, and a 4-byte prefix per array. For 100 json bytes and 20 block bytes:
		// 4+2+104+24 = 134. Both arrays must be non-null, since a null throws NullPointerException
		// outside the IOException handler.
		final int length = 4 + 2 + (4 + jsonData.length) + (4 + blockData.length);
		DataOutputStream dos = null;
		byte[] encodedData = null;
		GZIPOutputStream gos = null;
		try {
			gos = new GZIPOutputStream(oResultStream);
			dos = new DataOutputStream(gos);
			// DataOutputStream writes ints and shorts big-endian, so a reader must use the same
			// byte order.
			dos.writeInt(length);
			dos.writeShort(0);
			dos.writeInt(jsonData.length);
			dos.write(jsonData);
			dos.writeInt(blockData.length);
			dos.write(blockData);
			// The streams must be closed before toByteArray: closing finishes the gzip stream and
			// writes its trailer, without which the compressed bytes are incomplete.
			dos.close();
			gos.close();
			// On an IOException, encodedData stays null and that null is returned.
			encodedData = ByteCodec.encode(oResultStream.toByteArray());
			oResultStream.close();
		} catch (final IOException ie) {
			try {
				if (dos != null) {
					dos.close();
				}
				if (gos != null) {
					gos.close();
				}
				oResultStream.close();
			} catch (final IOException ioe) {
				ioe.printStackTrace();
			}
			ie.printStackTrace();
		}
		return encodedData;
	}

	private static byte[] readGunzipped(final GZIPInputStream gzis)
			throws IOException {
		final int bufSize = 8192;
		final byte[] buf = new byte[bufSize];
		int len = 0;
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Reading stops once available() reports 0, which GZIPInputStream does after the end of
		// the compressed data. A final read of -1 is skipped by the length check.
		while (0 < gzis.available()) {
			len = gzis.read(buf, 0, bufSize);

			if (0 < len) {
				baos.write(buf, 0, len);
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Undoes packPayload's encoding and gzip but not its frame: the result still starts with the
	 * 4-byte length and 2-byte flag, followed by the length-prefixed arrays, for the caller to
	 * parse. Returns null for null input, a null from ByteCodec.decode, or any IOException.
	 */
	public static byte[] unpackPayload(final byte[] encodedData) {
		byte[] unpackData = null;
		if (encodedData != null) {
			final byte[] decodeData = ByteCodec.decode(encodedData);
			if (decodeData != null) {
				DataInputStream dis = null;
				GZIPInputStream ungzipStream = null;
				final ByteArrayInputStream iResultStream = new ByteArrayInputStream(
						decodeData);
				try {
					dis = new DataInputStream(iResultStream);
					// GZIPInputStream reads the gzip header in its constructor, so bytes that are
					// not gzip fail here with an IOException and the method returns null.
					ungzipStream = new GZIPInputStream(dis);
					final byte[] readData = ReportBuilder.readGunzipped(ungzipStream);
					iResultStream.close();
					dis.close();
					ungzipStream.close();
					unpackData = readData;
				} catch (final IOException ie) {
					try {
						// close the streams if there is something wrong happen.
						if (dis != null) {
							dis.close();
						}
						if (ungzipStream != null) {
							ungzipStream.close();
						}
					} catch (final IOException ioe) {
						ioe.printStackTrace();
					}
					ie.printStackTrace();
				}
			}
		}
		return unpackData;
	}

	/**
	 * Get json data as string.
	 * 
	 * @return
	 */
	public String toJsonString() {
		// Returns an empty string, never null, when json was set to null by a failed fill.
		String jsonStr = "";
		if (json != null) {
			String tempStr = json.toString();
			if (tempStr != null) {
				jsonStr = tempStr;
			}
		}
		return jsonStr;
	}
}
