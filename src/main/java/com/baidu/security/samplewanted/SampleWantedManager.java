/*
 * Singleton front end for sample uploads. It matches audited hashes against the verified names in
 * SampleWantedCache and hands network work to one SampleWantedEngine bound to the application
 * context. verifyWantedList runs the cache match first, skips paths whose readApk value is already
 * in currentUploadList, and only then has the engine verify the first matched pattern.
 */
package com.baidu.security.samplewanted;

import android.content.Context;

import com.baidu.security.samplewanted.common.LoggerUtils;
import com.baidu.security.samplewanted.common.PreferenceManager;
import com.baidu.security.samplewanted.db.SampleWantedCache;
import com.baidu.security.samplewanted.engine.SampleWantedEngine;
import com.baidu.security.scansdk.common.CommonConst;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SampleWantedManager implements ISampleWanted{
	
	private SampleWantedEngine sampleWantEngine;
	private static SampleWantedManager instance;
	private Context mContext;
	/**
	 * getCurrentUploadList returns this live set, not a copy, so entries added through it change
	 * what verifyWantedList skips.
	 */
	private Set currentUploadList = new HashSet();
	
	private SampleWantedManager(Context ctx) {
		mContext = ctx.getApplicationContext();
		sampleWantEngine = new SampleWantedEngine(mContext, null);
	}
	
	public static SampleWantedManager getInstance(Context ctx){
		if (instance == null) {
			synchronized (SampleWantedManager.class) {
				if (instance == null) {
					instance = new SampleWantedManager(ctx.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public void setConnectTimeout(int mConnectTimeout) {
		this.sampleWantEngine.setTimeout(mConnectTimeout);
	}

	public void setReadTimeout(int mReadTimeout) {
		// The engine's setRetries sets the read timeout.
		this.sampleWantEngine.setRetries(mReadTimeout);
	}

	/**
	 * 
	 * hash快速匹配算法 返回true：前往上传；返回false：判定为不需要上传
	 */
	public boolean localValidate(List auditList) {
		List wantedList = SampleWantedCache.getInstance(mContext).getVerifiedNames();
		for (String hash : (List<String>) auditList) {
			for (String wanted : (List<String>) wantedList) {
				// Each cached name acts as a regex over the whole hash, so a plain name needs an
				// exact match; empty lists give false.
				if(hash.matches(wanted)){
					return true;
				}
			}	
		}
		return false;
	}
	
	// 只取第一个匹配到的样本
	private List matchSample(List auditList){
		List sampleList = new ArrayList();
		List wantedList = SampleWantedCache.getInstance(mContext).getVerifiedNames();
		outer:
		for (String hash : (List<String>) auditList) {
			for (String wanted : (List<String>) wantedList) {
				if(hash.matches(wanted)){
					sampleList.add(wanted);
					// The labelled break exits both loops, so the result holds at most one entry:
					// the cache pattern, not the audited hash.
					break outer;
				}
			}	
		}
		return sampleList;
	}
		
	
	/**
	 * 从服务器获取需要的样本列表，距上次请求间隔不足时返回空列表
	 */
	public List getSampleListFromServer() {
		List sampleList = new ArrayList();
		PreferenceManager prefMgr = PreferenceManager.getInstance(mContext);
		// checkTimeGap decides whether enough time has passed; when it says no, callers get an
		// empty list, not null.
		if (prefMgr.checkTimeGap(mContext)) {
			LoggerUtils.i(LoggerUtils.TAG, "checkTimeGap true, getSamleList from server ");
			sampleList = sampleWantEngine.fetchSampleList(mContext);
		} else {
			LoggerUtils.i(LoggerUtils.TAG, "checkTimeGap false, getSampleListFromServer return ");
		}
		return sampleList;
	}

	@Override
	public boolean verifyWantedList(String path, List originList) {
	
		if (localValidate(originList)) {
			String apkmd5 = CommonConst.readApk(path);
			// A path whose readApk value is already in the set returns false without calling the
			// engine.
			if(!currentUploadList.contains(apkmd5)){
				List auditList = matchSample(originList);
				if (sampleWantEngine.verifySamples(path, auditList, mContext, 0)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public Set getCurrentUploadList() {
		return currentUploadList;
	}
	
	@Override
	public void upload(String zipFileAbsPath, List originList, ISampleWanted.BackupCompleListener callback) {
		upload(zipFileAbsPath, originList, callback, 0);
	}
		
	@Override
	public void upload(String abspath, List originList, ISampleWanted.BackupCompleListener callback, int zipFileName) {
		// Zero narrows the list to the first cache match; any other value sends originList as is,
		// and the engine receives the value either way.
		if(zipFileName == 0){
			List auditList = matchSample(originList);
			sampleWantEngine.uploadSample(abspath, auditList, callback, mContext, zipFileName);
		}else{
			sampleWantEngine.uploadSample(abspath, originList, callback, mContext, zipFileName);
		}		
	}

}
