/*
 * Lazily created singleton that sends numeric and string report entries through the SvcFramework
 * reporter, printing each call with a running count. The reporter is built once from the token and
 * app version held at the first getInstance call, so later changes to either are not seen.
 */
package com.baidu.brain.support;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.report.IReporter;
import com.baidu.bair.ext.svc.report.ReportData;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportClient {
	private static volatile ReportClient instance = null;
	
	private IReporter reporter;
	/**
	 * Shared by both report methods; the first call of either prints count:0.
	 */
	private AtomicInteger sequence = new AtomicInteger(0);
	
	private static final String ACCOUNT_ID = "310";
	
	private ReportClient() {
		AppSoftInfo info = new AppSoftInfo(
				ACCOUNT_ID, 
				"1.1.0.419", 
				TokenHolder.INSTANCE.getToken(),
				AppInfoHolder.INSTANCE.getAppVersion());
		reporter = SvcFramework.getInstance().getReportService().getReporter(info);
	}
	
	public static ReportClient getInstance() {
		if (instance == null) { 
			synchronized (ReportClient.class) {
				if (instance == null) {
					instance = new ReportClient();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns this so calls can be chained; every exception and error from building or recording
	 * the entry is swallowed.
	 */
	public final ReportClient reportKeyValue(int cmdid, int key, int value) {
		System.out.println("brain report: cmdid:" + cmdid + "key:" + key 
				+ "count:" + sequence.getAndIncrement());
		try {
			try {
				ReportData data = new ReportData(cmdid);
				data.add(key, String.valueOf(value));
				reporter.record(data, 4094);
			} catch (InvalidParameterException ex) {
				ex.printStackTrace();
			}
		} catch (Throwable ignored) {
			// ignore
		}
		return this;
	}
	
	/**
	 * Unlike reportKeyValue, only InvalidParameterException is caught here, so other failures
	 * reach the caller.
	 */
	final public void reportStringEvent(int key, String value) {
		System.out.println("brain report: cmdid:" + 924 + "key" + key 
				+ "count:" + sequence.getAndIncrement());
		
		try {
			ReportData data = new ReportData(924);
			data.add(key, value);
			reporter.record(data, 4094);
		} catch (InvalidParameterException ex) {
			ex.printStackTrace();
		}
	}
}
