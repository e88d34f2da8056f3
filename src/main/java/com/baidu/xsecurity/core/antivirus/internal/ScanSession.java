/*
 * Scans a set of app or file paths by sending engine callbacks through a handler-driven state
 * machine that reports to an AVScanListener. The cloud engine's callbacks post messages to
 * ScanHandler. When cloud results arrive, paths with a known verdict on an existing file become
 * reported Risk objects, and unknown, vanished or unanswered paths are handed to the local engine,
 * whose callbacks post further messages. Whenever a FINISH or CANCEL message is handled, the local
 * engine is released, and the first WHAT_RELEASED sends exactly one finished or cancelled
 * callback, quits the risk cache looper and counts down finishLatch. The canceled flag is read
 * across threads. pendingPaths, labels and localPaths are read and written on the handler thread.
 * Sessions sort by scanType.
 */
package com.baidu.xsecurity.core.antivirus.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.baidu.security.scansdk.cloudscan.CloudScanCallback;
import com.baidu.security.scansdk.cloudscan.CloudScanEngine;
import com.baidu.security.scansdk.localscan.IScanEngine;
import com.baidu.security.scansdk.localscan.LocalScanEngineConstant;
import com.baidu.security.scansdk.localscan.ScanEngineFactory;
import com.baidu.security.scansdk.localscan.ScanEngineReleaseListener;
import com.baidu.security.scansdk.localscan.ScanTaskListener;
import com.baidu.security.scansdk.localscan.Task;
import com.baidu.security.scansdk.model.FileScanResult;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.common.util.file.FileSearch;
import com.baidu.xsecurity.common.util.file.StorageUtils;
import com.baidu.xsecurity.core.antivirus.AVScanListener;
import com.baidu.xsecurity.core.antivirus.Risk;
import com.baidu.xsecurity.core.antivirus.storage.RiskUtils;
import com.baidu.xsecurity.core.vulnscan.VulnScannerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一段扫描
 *
 * 先进行云端扫描, 云端未识别或没有返回的文件再进行本地扫描
 */
final class ScanSession implements CloudScanCallback , ScanEngineReleaseListener , ScanTaskListener , FileSearch.StopCondition , FileSearch.FileCallback, Comparable{
	/**
	 * Shared across all sessions so each new session gets the next id, starting from 0.
	 */
	private static AtomicInteger sessionCounter = new AtomicInteger(0);
	
	/**
	 * Written from outside the handler thread. It also serves as the FileSearch stop condition
	 * through isCancelled, and it makes onProgress cancel the local task instead of reporting.
	 */
	volatile boolean canceled = false;
	/**
	 * Set on the first WHAT_RELEASED, so repeated FINISH or CANCEL messages still produce only one
	 * terminal listener callback and one latch countdown.
	 */
	volatile boolean finished = false;
	
	/**
	 * Matches the collectTargets cases: 0x01 or 0x10 for installed apps, 0x02 for storage apks,
	 * 0x04 for given packages, 0x08 for given paths. Types 4 and 8 never write to riskCache.
	 */
	int scanType;
	
	int sessionId;
	/**
	 * Paths still waiting for a cloud verdict. Each returned result removes its path, and whatever
	 * remains is scanned locally, so this must be non-null before WHAT_ON_SCAN_END is handled.
	 */
	List pendingPaths;
	List localPaths;
	Map labels; //key 为 路径
	List paths;
	
	CloudScanEngine cloudEngine;
	IScanEngine localEngine;
	Task localTask;
	ScanHandler handler;
	/**
	 * Volatile so a latch set by another thread is seen by the handler thread, which counts it
	 * down once when the session ends.
	 */
	volatile CountDownLatch finishLatch;
	ScanManager riskCache;
	
	private AVScanListener listener;
	private List ignoreList;
	Context appContext;
	
	/**
	 * The session id is fixed here, and every listener callback carries it so callers can tell
	 * concurrent sessions apart.
	 */
	public ScanSession(Context context, int type, AVScanListener listener, List paths){
		appContext = context.getApplicationContext();
		riskCache = ScanManager.getInstance(appContext);
		
		this.scanType = type;
		this.listener = listener;
		this.paths = paths;
		sessionId = sessionCounter.getAndIncrement();
	}
	
	/**
	 * Creates and initializes a new engine only when none exists or its state is 2; otherwise the
	 * existing engine is reused as is.
	 */
	final void initLocalEngine() {
		// 初始化本地引擎
		if (localEngine == null || localEngine.getState() == 2) {
			localEngine = ScanEngineFactory.getLocalScanEngine(appContext);
			appContext.getFilesDir().getAbsolutePath();
			
			DebugLog.debug();
			localEngine.initialize();
			DebugLog.debug();
		}
	}
	
     /**
     * 释放引擎
     * @return true 引擎正在释放中 false 引擎已经释放
     */
    @SuppressWarnings("deprecation")
	private synchronized boolean releaseEngine(ScanEngineReleaseListener l) {
        // With no engine or an engine in state 1, nothing is released and false is returned, which
        // makes the handler post WHAT_RELEASED itself. Otherwise the engine's release result is
        // returned, and its listener is this session, whose onRelease posts WHAT_RELEASED.
        if (localEngine == null || localEngine.getState() == 1) {
            if (localEngine == null) {
    			DebugLog.debug();
            } else {
    			new StringBuilder("release engine ").append(localEngine.getState());
    			DebugLog.debug();
            }
            return false;
        }
        
		DebugLog.debug();
        return localEngine.release(true, l);
    }
	
    /**
     * 引擎释放完成
     */
    @Override
    public final void onRelease() {
    	// Moves end-of-session reporting onto the handler thread, where the finished flag is
    	// checked.
    	handler.sendEmptyMessage(ScanHandler.WHAT_RELEASED);
		DebugLog.debug();
    }

    /**
     * 开始本地扫描
     */
    @Override
    public final void onBegin() {
    	handler.sendEmptyMessage(ScanHandler.WHAT_LOCAL_SCAN_BEGIN);
		DebugLog.debug();
    }

    /**
     * 停止扫描
     */
    @Override
    public final void onCancel() {
    	// Queued progress messages are dropped first, so no further risks are reported once the
    	// local scan has been cancelled.
    	if (handler.hasMessages(ScanHandler.WHAT_ON_PROCESS)) {
    		handler.removeMessages(ScanHandler.WHAT_ON_PROCESS);
    	}
    	
    	handler.sendEmptyMessage(ScanHandler.WHAT_CANCEL);
		DebugLog.debug();
    }

    /**
     * 本地扫描结束: 发送停止信息
     */
    @Override
    public final void onEnd() {
        // 本地扫描完毕
        handler.sendEmptyMessage(ScanHandler.WHAT_FINISH);
		DebugLog.debug();
    }

    /**
     * 暂停扫描
     */
    @Override
    public final void onPause() {
    }

    /**
     * 恢复扫描
     */
    @Override
    public final void onContinue() {
    }

    /**
     * 本地扫描完成1个文件
     */
    @Override
    public final void onProgress(int curline, int totalline, FileScanResult result) {
    	// After a cancel, the result is not forwarded and the local task is told to stop.
    	// Otherwise the line counts travel in arg1 and arg2 and the result in obj.
    	if (canceled && localTask != null) {
    		DebugLog.trace();
    		localTask.cancel();
    	} else {
			new StringBuilder("onProgress id ").append(sessionId);
			DebugLog.trace();
	    	Message msg = handler.obtainMessage();
	        msg.what = ScanHandler.WHAT_ON_PROCESS;
	        msg.arg1 = curline;
	        msg.arg2 = totalline;
	       
	        msg.obj = result;
	        handler.sendMessage(msg);
			DebugLog.debug();
			DebugLog.debug();
    	}
    }

    /**
     * 云端返回
     */
    @Override
    public final int onFinish(int status, List resultList, int code) {
    	// Hands the cloud results to the handler, with status in arg1 and code in arg2. A null
    	// list means every pending path is scanned locally.
    	Message msg = handler.obtainMessage();
    	msg.what = ScanHandler.WHAT_ON_SCAN_END;
    	msg.obj = resultList;
        msg.arg1 = status;
        msg.arg2 = code;
            
        handler.sendMessage(msg);
        
		DebugLog.debug();
        return 0;
    }

    /**
     * 云端扫描进度, 不做处理
     */
    @Override
    public final int onProgress(int curline, int totalline) {
        // Cloud progress is ignored, so only local results drive per-file updates.
        return 0;
    }

    /**
     * 开始扫描，送扫描应用个数
     */
    @Override
    public final int onStart(int filecount) {
        // The handler uses this message only to call onScanStarted; filecount in arg1 is not
        // passed on.
        handler.sendMessage(handler.obtainMessage(ScanHandler.WHAT_SCAN_START, filecount, -1));
        
		DebugLog.debug();
        return 0;
    }

    /**
     * Used when scanTask returns 3, so a local scan that never starts still ends the session.
     */
    final void sendEndMessage() {
    	DebugLog.debug();
    	handler.sendEmptyMessage(ScanHandler.WHAT_FINISH);
    }
    
	/**
	 * Returns an insertion-ordered map of scan targets. Installed-app and storage cases skip paths
	 * that ScanManager already marks as risky. Types 0x04 and 0x08 do no such filtering, and the
	 * storage and path cases store null values. An unknown type, or a null or empty list for 0x04
	 * and 0x08, gives an empty map. For example, type 0x08 with ["a.apk","a.apk"] gives one entry,
	 * a.apk mapped to null.
	 */
	final Map collectTargets(Context context, List packages, int type) {
		Map targets = new LinkedHashMap();
		switch (type) {
			case 0x01: // 已安装应用
			case 0x10:
					for (Iterator it = RiskUtils.getPathMapOfInstalled(context).entrySet().iterator(); it.hasNext();) {
            			java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
            			if (!ScanManager.getInstance(appContext).hasRisk((String)entry.getValue())) {
            				targets.put(entry.getKey(), entry.getValue());
            			}
            		}
				break;
			case 0x02: // 存储中的 apk 文件
				{

                    DebugLog.debug();
                    // Passing this session as the stop condition ends the search once canceled is
                    // set. Each file the search hands to onFile is reported to the listener as a
                    // scan error.
                    List filePaths = FileSearch.searchFiles(StorageUtils.getStoragePaths(context), new ApkFilenameFilter(), this, this);
                    new StringBuilder("filePaths ").append(filePaths.size());
                    DebugLog.debug();
                    if (!filePaths.isEmpty()) {
                        Iterator it = filePaths.iterator();
                        while (it.hasNext()) {
                        	String path = (String)it.next();
                        	if (!ScanManager.getInstance(appContext).hasRisk(path)) {
        						targets.put(path, null);
            				}
                        }
                    }
                }
				break;

			case 0x04: // 指定包名
				DebugLog.debug();
				if (packages !=null && !packages.isEmpty()) {
					targets = RiskUtils.getPathMapByPackages(context, packages);
                }
				break;

			case 0x08: // 指定文件路径
				DebugLog.debug();
				if (packages != null && !packages.isEmpty()) {
					for (Iterator it = packages.iterator(); it.hasNext();) {
					    String path = (String)it.next();
					    targets.put(path, null);
					}
				}
				break;

			default:
				targets = new LinkedHashMap();
				break;
		}
		return targets;
	}
    
    @Override
	public final boolean isCancelled() {
		return canceled;
	}

	@Override
	public final void onFile(String file) {
		try {
	        if (listener != null) {
	                listener.onScanError(sessionId, file);
	        }
        } catch (RemoteException e) {
	        e.printStackTrace();
        }
	}
	
	/**
	 * Runs on the looper it is given, so all listener callbacks and changes to localPaths and
	 * finished happen one at a time on that thread.
	 */
	final class ScanHandler extends Handler {
	
		/**
		 * 停止
		 */
		public static final int WHAT_FINISH = 0x00005;
		
		/**
		 * 本地扫描开始
		 */
		private static final int WHAT_LOCAL_SCAN_BEGIN = 0x00003;
		
		/**
		 * 引擎释放完成
		 */
		private static final int WHAT_RELEASED = 0x00007;
		
		/**
		 *	 扫描取消 
		 */
		private static final int WHAT_CANCEL = 0x00006;
		
		/**
		 * 云端扫描完成
		 */
		private static final int WHAT_ON_SCAN_END = 0x00002;
		
		/**
		 * 扫描进度变化
		 */
		private static final int WHAT_ON_PROCESS = 0x00004;
		
		/**
		 * 开始扫描
		 */
		private static final int WHAT_SCAN_START = 0x00001;
		
		/**
		 * 上报待扫描的数量
		 */
		private static final int WHAT_TARGET_COUNT = 0x9;
		
		/**
		 * 扫描处理类
		 * @param looper
		 */
		public ScanHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			Risk risk = null;
			switch (msg.what) {
			// 本地扫描停止
			case WHAT_FINISH:
			// Both end the same way; the canceled flag later picks between onScanCancelled and
			// onScanFinished.
			case WHAT_CANCEL: {
				new StringBuilder("mIsCanceled: ").append(canceled);
				DebugLog.trace();
				// 如果引擎已经释放, 则直接发送停止信息
				boolean needWait = releaseEngine(ScanSession.this);
				// False means no release callback will come, so WHAT_RELEASED is posted here to
				// still end the session.
				if (!needWait) {
					new StringBuilder("releaseEngine == false, call onStop id:").append(sessionId);
					DebugLog.debug();
					sendEmptyMessage(WHAT_RELEASED);
				}
				break;
			}
			
			// 开始扫描
				case WHAT_SCAN_START:
					if (listener != null) {
	                   try {
		                    listener.onScanStarted(sessionId);
		                } catch (RemoteException e) {
		                }
	                }
					break;

				// 上报待扫描的数量
				case WHAT_TARGET_COUNT:
					// Reports the number of labelled targets, or 0 when labels is null or empty.
					if (listener != null) {
						try {
							if (labels != null && !labels.isEmpty()) {
								listener.onScanProgressUpdated(sessionId, labels.size());
							} else {
								listener.onScanProgressUpdated(sessionId, 0);
							}
						} catch (RemoteException e) {
						}
					}
					break;
					
				case WHAT_ON_SCAN_END:
					List<FileScanResult> list = (List<FileScanResult>)msg.obj;
					
					// 添加已经有了威胁的风险
					localPaths = new ArrayList();
					// The label lets a cancel leave the result loop and skip the local scan setup,
					// while the onScanCountChanged report below still runs.
					handleResult: {
					if (list != null) {
						for (FileScanResult sr : list) {
							pendingPaths.remove(sr.path);
							// 如果是未知病毒, 则本地重新查杀
							if (!LocalScanEngineConstant.RiskGrade.UNKNOWN.equals(sr.riskGrade) && new File(sr.path).exists()) {
								new StringBuilder("isCancel()").append(canceled);
								DebugLog.trace();
					    		if (canceled) {
            	        			// Ends the session instead of building more risks; results
            	        			// after this point are neither reported nor rescanned.
            	        			handler.sendEmptyMessage(WHAT_FINISH);
            	        			break handleResult;
            	        		}
					    		
					    		risk = new Risk(appContext, sr, true, (String)labels.get(sr.path));
					    		String desc = VulnScannerFactory.getScanner(appContext).getVulnInfo(sr.path);
					    		if (desc != null) {
					    			risk.setVulnName(desc);
					    		}
                               
					    		// 设置忽略列表
					    		risk.setSampleVirus(ignoreList);
					    		// 指定应用扫描和指定文件扫描不更新数据库
	                        	if (scanType != 4 && scanType != 8) {
					    		    riskCache.updateRisk(risk);
	                        	}

					    		if (listener != null) {
		                                try {
			                                listener.onRiskFound(sessionId, risk);
		                                } catch (RemoteException e) {
			                                e.printStackTrace();
		                                }
		                        }
							} else {
								localPaths.add(sr.path);
							}
                       }
					   if (pendingPaths.size() > 0) {
						   localPaths.addAll(pendingPaths);
					   }
					// 云端没有返回结果, 则全部进行本地扫描
                   } else {
					   localPaths.addAll(pendingPaths);
                   }
					
					// Stays 0 when nothing is left to scan or the session is cancelled, and then
					// FINISH is posted below. At 1, the end comes from the local engine's onEnd or
					// from a scanTask result of 3.
					int status = 0;
					new StringBuilder("mIsCanceled ").append(canceled);
					DebugLog.trace();
					if (!localPaths.isEmpty()) {
                        localTask = Task.createTask(appContext, 1, localPaths, ScanSession.this);
                        initLocalEngine();
                        new StringBuilder("mLocalScanEngine.scanTask(mLocalScanTask) mIsCanceled ").append(canceled);
                        DebugLog.trace();
                        if (!canceled) {
                        	status = 1;
                        	if (localEngine.scanTask(localTask) == 3) {
                                // 返回 3 时直接发送结束消息
                                sendEndMessage();
                            }
                        
                        }
                        
					}
					if (status == 0) {
				        handler.sendEmptyMessage(WHAT_FINISH);
					}
					}
					new StringBuilder("On CloudScan End , result staus = ").append(msg.arg1)
							.append("    result Code = ").append(msg.arg2)
							.append("  local scan size = ").append(localPaths.size());
					DebugLog.debug();
					// Passes the cloud status from arg1, not a file count.
					if (listener != null) {
                    	try {
	                    	listener.onScanCountChanged(sessionId, msg.arg1);
	                    } catch (RemoteException e) {
	                    }
                    }
					break;
					
				// OnProcess
				case WHAT_ON_PROCESS:
					// Results still queued after a cancel are dropped.
					if (!canceled) {
						FileScanResult result = (FileScanResult)msg.obj;
						// Falls back to the path, so a result for "/x/a.apk" with no label is
						// shown as "/x/a.apk".
						String label = (String)labels.get(result.path);
						if (label == null) {
							label = result.path;
						}
							
						try {
		                    listener.onVirusFound(sessionId, label);
	                    } catch (RemoteException e) {
	                    }
							
						risk = new Risk(appContext, result, label);
						// 设置忽略列表
						risk.setSampleVirus(ignoreList);
                    		
						String desc = VulnScannerFactory.getScanner(appContext).getVulnInfo(result.path);
						if (desc != null) {
							risk.setVulnName(desc);
						}
	                        
						try {
                    	    listener.onRiskFound(sessionId, risk);
		                } catch (RemoteException e) {
		                }

						// 指定应用扫描和指定文件扫描不更新数据库
                    	if (scanType != 4 && scanType != 8) {
	                    	riskCache.updateRisk(risk);
                    	}
					}
					break;
				
				// 本地扫描开始
				case WHAT_LOCAL_SCAN_BEGIN:
                    // Reports how many paths were handed to the local engine by the last cloud
                    // result.
                    if (listener != null) {
                    	try {
	                    	listener.onScanProgressUpdated(sessionId, localPaths.size());
	                    } catch (RemoteException e) {
	                    }
                    }
                    break;
                    
				// 进程结束
				case WHAT_RELEASED:
					// Only the first release message does anything; later ones are ignored.
					if (!finished) {
    					finished = true;
    					if (listener != null) {
                            try {
                            	if (canceled) {
	        	        			listener.onScanCancelled(sessionId);
	        	        		} else {
	        	        			listener.onScanFinished(sessionId);
	        	        		}
                            } catch (RemoteException e) {
                            }
    					}
    					riskCache.quitLooper();
    					if (finishLatch != null) {
        					finishLatch.countDown();
    					}
    				}
					break;
					
				default:
					break;
			}
		}
	}

    @Override
    public final int compareTo(Object object) {
        ScanSession s = (ScanSession)object;
        if (s != null) {
        	if (scanType > s.scanType) {
        		return 1;
        	} else if (scanType < s.scanType) {
    	        return -1;
	        }
        }
        return 0;
    }
}
