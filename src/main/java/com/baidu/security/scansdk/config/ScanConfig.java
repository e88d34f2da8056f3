package com.baidu.security.scansdk.config;

/**
 * global config for scanning
 *
 */
public class ScanConfig {

	/** url for sending scanning-request */
	public static String serverUrl = "http://scan-server.example/";
	/** debug mode */
	public static volatile boolean debugMode = false;

	/**
	 * When false, this flag alone does nothing in the code here; it must be read by callers to
	 * have effect.
	 */
	public static volatile boolean sdkEnabled = true;

}
