/*
 * Keeps at most one ready ad message for the trojan screens and fills it in the background.
 * loadAds checks, in order, the "addownload" config value, network availability, a static loading
 * flag and whether an ad is already held, and only then asks AdLoader for an ad on a TaskExecutor
 * task. pollAdMessage hands the held message out once and empties the list. If loading fails, the
 * list gets a locally built app promotion instead, unless the config value is "2". Registered
 * listeners are told to refresh after either outcome when the caller asks. The context field must
 * be set before either method runs, because both read it.
 */
package com.baidu.dusecurity.module.trojan.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.baidu.adsdk.config.ConfigStore;
import com.baidu.adsdk.loader.AdLoadCallback;
import com.baidu.adsdk.loader.AdLoader;
import com.baidu.dscoreservice.ad.AdMessage;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.AdContentListener;
import com.baidu.dusecurity.util.NetworkUtil;
import com.baidu.dusecurity.util.TaskExecutor;
import com.baidu.sw.debug.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AdManager {
	
	public static String TAG = "AdManager";
	
	/**
	 * Creates the instance lazily under the class lock. The constructor only creates the listener
	 * list, so callers must still assign context.
	 */
	public static AdManager getInstance() {
		synchronized (AdManager.class) {
			if (instance == null) {
				instance = new AdManager();
			}

			return instance;
		}
	}

	/**
	 * 获取一个可显示的广告。
	 */
	public final AdMessage pollAdMessage() {
		// Returns null when offline or when nothing is held. Going offline also throws away a held
		// ad. Otherwise the first message is returned and the list is cleared, so each ad is
		// handed out at most once.
		AdMessage msg = null;

		if (!NetworkUtil.isNetworkAvailable(context)) {
			DebugLogger.debug();
			adList.clear();
		} else {
			if (!adList.isEmpty()) {
				msg = (AdMessage) adList.get(0);
				adList.clear();
			}
		}
		return msg;
	}

	/**
	 * Collects every installed package name (flags 0) and checks whether the given name is among
	 * them. If the package manager returns a null list, the answer is false.
	 */
	private boolean isAppInstalled(String packagename){
		boolean isAppInstalled = false;
		List<PackageInfo> packageInfosList = context.getPackageManager().getInstalledPackages(0);
		List<String> apkList = new ArrayList<String>();
		if(packageInfosList != null){
			for (int i = 0; i < packageInfosList.size(); i++) {
				PackageInfo packageInfo = packageInfosList.get(i);
				apkList.add(packageInfo.packageName);
			}
		}
		if(apkList.contains(packagename)){
			isAppInstalled = true;
		}
		return isAppInstalled;
		
	}
	
	/**
	 * Each entry must be a WeakReference to an AdContentListener, because the notify loops cast it
	 * that way. Entries whose referent has been collected are skipped.
	 */
	public List listeners;
	/**
	 * Set to true inside the background task rather than before scheduling it, and reset in both
	 * callbacks.
	 */
	private static volatile boolean isLoading = false;
	/**
	 * 加载广告。notifyListeners为true时，加载结束后会通知各监听者更新广告内容。
	 */
	public final void loadAds(boolean notifyListeners) {
        // A value of "0" turns loading off. Any other value turns it on, and "2" also turns off
        // the fallback promotion on failure.
        final String downloadConfig = ConfigStore.getInstance(context).getString("addownload", "0");
        if (downloadConfig.equals("0")) {
            DebugLogger.debug();
		} else {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				DebugLogger.debug();
			} else {
				if(isLoading == true){
					DebugLogger.debug();
				}else{
					// A held ad skips loading, which keeps the list at one message or fewer.
					if (!adList.isEmpty()) {
						DebugLogger.debug();
						new StringBuilder("The size of the Ad list is ").append(adList.size());
					} else {
						TaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								isLoading = true;
								AdLoader adLoad = AdLoader.getInstance(context);
								adLoad.loadAd(new AdLoadCallback(){
									
									@Override
									public void onAdLoaded(AdMessage adList) {
										// The callback parameter hides the field of the same name,
										// so the field is reached through AdManager.this.
										isLoading = false;
										AdManager.this.adList.clear();
										AdManager.this.adList.add(adList);
										if(notifyListeners){
											DebugLogger.debug();
											for (int i = 0; i < AdManager.this.listeners.size(); i++) {
												AdContentListener lisener = (AdContentListener) ((WeakReference) listeners
														.get(i)).get();
												if (lisener != null) {
													lisener.updateAdContent();
												}
											}
										}
										
										StringBuilder builder = new StringBuilder();
										builder.append("success")
												.append(" admsg");
										builder.append(" title: ").append(adList.title);
										DebugLogger.debug();														
									}

									@Override
									public void onLoadFailed(int errorCode, String data) {
										StringBuilder builder = new StringBuilder();
										builder.append("Error: ").append(errorCode)
												.append(" data =").append(data);
										DebugLogger.debug();
										isLoading = false;
										AdManager.this.adList.clear();
										// The second package is tried only when the first is
										// already installed. If both are installed, the list stays
										// empty and pollAdMessage will return null.
										if(!downloadConfig.equals("2")){
											if(!isAppInstalled(DUPLAY_PACKAGE)){
												AdAppMessage adList1 = new AdAppMessage(R.drawable.duspeedbooster,DUPLAY_PACKAGE,SPEED_BOOSTER_NAME, "",
														"","",SPEED_BOOSTER_DESC);
												AdManager.this.adList.add(adList1);
												DebugLogger.debug();
											}else if(!isAppInstalled(DXBS_PACKAGE)){
												AdAppMessage adList2 = new AdAppMessage(R.drawable.dubatterysaver,DXBS_PACKAGE,BATTERY_SAVER_NAME, "",
														"","",BATTERY_SAVER_DESC);
												AdManager.this.adList.add(adList2);
												DebugLogger.debug();
											}
										}
										
										if(notifyListeners){
											DebugLogger.debug();
											for (int i = 0; i < AdManager.this.listeners.size(); i++) {
												AdContentListener lisener = (AdContentListener) ((WeakReference) listeners
														.get(i)).get();
												if (lisener != null) {
													lisener.updateAdContent();
												}
											}
										}
									}
                                    
                                }, "{00000000-0000-0000-0000-000000000000}");
							}
						});
					}
				}
			}
		}
	}



	public Context context;
	/**
	 * Holds zero or one AdMessage. It is written by loader callbacks and read by pollAdMessage.
	 */
	private Vector adList = new Vector();



	/**
	 * A locally built promotion for an app package. It passes 10.0F and two nulls to AdMessage,
	 * keeps its own title for toString, and carries a drawable id in iconRes.
	 */
	public static class AdAppMessage extends AdMessage {
		public int iconRes = 0;
		public String packageName;
		private String title;

		public AdAppMessage(int iconRes, String packagename,String title, String subTitle,
				String content, String actionType, String actionContent) {
			super(title, 10.0F, subTitle, content, actionType, actionContent,
					null, null);
			this.title = title;
			this.iconRes = iconRes;
			this.packageName = packagename;
		}

		public String toString() {
			return "AdAppMessage" + this.title+this.packageName;
		}
	}

	private AdManager() {
		listeners = new ArrayList();
	}

	private static AdManager instance;
	

	/**
	 * Names, packages and descriptions used only for the failure fallback in loadAds.
	 */
	private static String SPEED_BOOSTER_NAME="DU Speed Booster";
	private static String DUPLAY_PACKAGE="com.dianxinos.optimizer.duplay";
	private static String BATTERY_SAVER_NAME="DU Battery Saver";
	private static String DXBS_PACKAGE="com.dianxinos.dxbs";
	private static String SPEED_BOOSTER_DESC="一款功能强大的安卓优化和清理工具";
	private static String BATTERY_SAVER_DESC="全球领先安卓省电和电量诊断管理免费应用";
	


}
