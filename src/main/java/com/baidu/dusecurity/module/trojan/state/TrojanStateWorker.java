/*
 * Drives the trojan-scan screens as a state machine. ChangeStateCommand maps an integer command id
 * to one private handler, and the handler reads the runtime type of mCurrentState and the name
 * recorded in mLastState to choose a new state object. Every state object is an inner-class
 * instance built from one of four page controllers, so the Register methods must run before any
 * command that builds a state for that page. ChangeStateToDest makes the normal transition: it
 * calls exit() on the old state, records the old state's simple class name unless it is an
 * animation state, then stores the new state and calls enter() on it. Other handlers only call a
 * method on the current state, and a few assign mCurrentState themselves, which skips exit() and
 * leaves mLastState unchanged.
 */
package com.baidu.dusecurity.module.trojan.state;

import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.xsecurity.common.util.log.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class TrojanStateWorker {  
	private static final String TAG = "TrojanStateWorker";
	private Map mCmdIdMap = new HashMap();
	/**
	 * Simple class name of the last non-animation state left through ChangeStateToDest, such as
	 * "HomepageSafeStateImpl". It stays empty until the first such exit, and several handlers read
	 * the empty value as having no history and fall back to a default state. The name comes from
	 * getSimpleName, so every literal compared against it below must match a state class name
	 * exactly, and renaming a state class silently changes which branch is taken.
	 */
	private String mLastState = "";
	/**
	 * These controllers are set only by the Register methods. Handlers build states with
	 * expressions like mHomepageState.new X(), and a qualified inner-class creation on a null
	 * controller throws NullPointerException, so the matching register call has to come first.
	 */
	private TrojanHomepageController mHomepageState;
	private TrojanScanpageController mScanpageState;
	private TrojanFinishpageController mFinishpageState;
	private TrojanScanSDPageController mSDScanPageState;
	/**
	 * Null until the first transition or direct assignment. Nearly every handler picks its branch
	 * from this field's runtime type with instanceof, and the handlers that call it without a type
	 * check need it to be non-null.
	 */
	private TrojanStateWrapper mCurrentState = null;
	
	/**
	 * Calls InitCmdMap once at construction, before any command arrives.
	 */
	public TrojanStateWorker() {
		InitCmdMap();
	}	
	
	/**
	 * The homepage and scan-app controllers are bound to the same presenter, so this one call is
	 * needed before any homepage or scan-app state can be built.
	 */
	public void RegisterHomepagePresenter(Presenter presenter) {
		mHomepageState = new TrojanHomepageController(presenter);
		mScanpageState = new TrojanScanpageController(presenter);
	}
	/**
	 * Needed before any finish-page state is built, including the finish states that
	 * handleScanAppOncreateCmd creates from the detail animation.
	 */
	public void RegisterFinishpagePresenter(Presenter presenter) {
		mFinishpageState = new TrojanFinishpageController(presenter);
	}
	/**
	 * Needed before any SD-scan state is built, including the SD states that
	 * handleScanAppOncreateCmd creates from the advance-scan animations.
	 */
	public void RegisterSDScanPagePresenter(Presenter presenter) {
		mSDScanPageState = new TrojanScanSDPageController(presenter);
	}
	
	/**
	 * Single entry point for all commands: each id maps to one handler, and ids outside the switch
	 * fall to the default branch and change nothing. Ids 1204 and 1623 cast data to Integer and
	 * unbox it into an int parameter, so data must be a non-null Integer for them. Ids 1609, 1611,
	 * 1613 and 1614 pass data unchanged to the current state, and no other id reads it.
	 */
	public void ChangeStateCommand(int commandId, Object data) {
		new StringBuilder("cmdid:").append(commandId).append("<==>name:").append(cmdIdToName(commandId));
		DebugLog.debug();
		switch (commandId) {
			case 1110:{
				this.handleHomeOncreateCmd();
			}
				break;
			case 1111:{
				this.handleScanAppOncreateCmd();
			}
				break;
			case 1112:{
				this.handleScanSDOncreateCmd();
			}	
				break;
			case 1113:{
				this.handleFinishOncreateCmd();
			}	
				break;
			case 1201:
			{
				this.handleBtnHomeAPPScanCmd();
			}
				break;
			case 1202:
			{
				this.handleBtnHomeDetailCmd();
			}
				break;
			case 1203:{
				this.handleBtnScanningBackCmd();
			}
				break;				
			case 1204:{
				// The cast and the unboxing happen before the handler runs: a null data throws
				// NullPointerException and a non-Integer value throws ClassCastException.
				this.handleBtnFinishBackCmd((Integer)data);
			}	
				break;	
			case 1205:{
				this.handleBtnSDScanCmd();
			}	
				break;	
			case 1206:{
				this.handleBtnDoneCmd();
			}	
				break;	
			case 1211:
			{
				this.handleBtnMainMenCmd();
			}
				break;
			case 1212:
			{
				this.handleBtnHomescreenBackCmd();
			}
				break;
			case 1213:{
				this.handleBtnShowDoneViewCmd();
			}	
				break;
			case 1214:{
				this.handleBtnHomeKeyDownCmd();
			}
				break;	
			case 1302:{
				this.handleScanAppHaveRiskCmd();
			}
				break;
			case 1306:{
				this.handleScanningSDHaveRiskCmd();
			}	
				break;						
			case 1334:{
				this.handleScanAppFinishCmd();
			}
				break;				
			case 1335:{
				this.handleScanSDFinishCmd();
			}	
				break;
			case 1603:{
				this.handleHomeOnNewIntentFromGuideCmd();
			}
				break;				
			case 1604:{
				this.handleHomeOnNewIntentFromScanFinish();
			}
				break;				
			case 1605:{
				this.handleHomeOnresumeCmd();
			}
				break;		
			case 1606:{
				this.handleHomeOncreateFromNoGuideCmd();
			}
				break;	
			case 1607:{
				this.handleHomeOnpauseCmd();
			}
				break;	
			case 1608:{
				this.hanldeFinishOnresume();
			}	
				break;	
			case 1609:{
				this.handleBtnFinishIgnoreOneCmd(data);
			}	
				break;
			// 1610 has no break of its own, so it falls into the 1612 case and both ids run
			// handleFinishIgnoreAllCmd.
			case 1610:
			case 1612:{
				this.handleFinishIgnoreAllCmd();
			}	
				break;	
			case 1611:{
				this.handleBtnFinishUninstallOneCmd(data);
			}
				break;
			case 1613:{
				this.handleBtnFinishUndoCmd(data);
			}	
				break;
			case 1614:{
				this.handleBtnFinishRetryCmd(data);
			}	
				break;
			case 1615:{
				this.handleFinishIgnoreFailCmd();
			}	
				break;
			// 1616 falls into 1617 in the same way, so both ids go to the safe homepage.
			case 1616:
			case 1617:{
				this.handleHomeIgnoreAllCmd();
			}
				break;				
			case 1618:{
				this.handleFinishOnpauseCmd();
			}	
				break;				
			case 1620:{
				this.handleHomeOndestoryCmd();
			}
				break;							
			case 1622:{
				this.handleBtnFinishADDownloadCmd();
			}	
				break;	
			case 1623:{
				this.handleScanActivityBackCmd((Integer)data);
			}
				break;				
			case 1624:{
				this.handleScanAppCanceledCmd();
			}
				break;
			case 1625:{
				this.handleScanSDCanceledCmd();
			}	
				break;				
			case 1626:{
				this.handleHomepageAnimaFinishCmd();
			}
				break;
			case 1627:{
				this.handleScanpageCancelAnimaFinishCmd();
			}	
				break;				
			case 1628:{
				this.handleHomepageNewIntentCmd();
			}
				break;	
			default: 			
				break;		
		}
	} 
  
	/**
	 * Chooses the homepage state when the homepage is created. With no current state it builds a
	 * scan state and makes a full transition. If the current state is already a homepage scan,
	 * danger or safe state, a fresh equivalent is assigned straight to mCurrentState and
	 * enterWithAnima runs, skipping exit() and leaving mLastState as it was; a danger state
	 * becomes the scan-finish danger variant. A state from another controller falls back to a scan
	 * state through a full transition. Any other homepage state leaves trojanState null, so
	 * nothing changes.
	 */
	private void handleHomeOncreateCmd(){
		TrojanStateWrapper trojanState = null;
		if(mCurrentState == null) {
			trojanState = mHomepageState.new HomepageScanStateImpl(); 
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl) {
			mCurrentState = mHomepageState.new HomepageScanStateImpl();
			mCurrentState.enterWithAnima();
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageDangerStateImpl) {
			mCurrentState = mHomepageState.new HomepageScanFinishDangerStateImpl();
			mCurrentState.enterWithAnima();
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageSafeStateImpl) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
			mCurrentState.enterWithAnima();
		} else if (!(mCurrentState instanceof  TrojanHomepageController.HomepageState)) {
			trojanState = mHomepageState.new HomepageScanStateImpl();
			new StringBuilder("change to homepage but state is error, state is ").append(mCurrentState.getClass().getName());
			DebugLog.e();
		} 	
		// trojanState is non-null only in the first and last branches; in every other case this
		// call returns at its null check.
		this.ChangeStateToDest(trojanState);
	}
	
	/**
	 * Replays the entry animation of the current homepage state without a transition, so exit(),
	 * enter() and mLastState are all untouched.
	 */
	private void handleHomeOncreateFromNoGuideCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.enterWithAnima();
		} else {
			new StringBuilder("state is error: ").append(mCurrentState.getClass().getSimpleName());
			DebugLog.e();
		}
	}
	
	/**
	 * Forwards the new intent only when the homepage is in its scan state; in any other state it
	 * only logs.
	 */
	private void handleHomeOnNewIntentFromGuideCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl) {
			mCurrentState.newIntent();
		} else {
			DebugLog.e();
		}
	}

	/**
	 * Rebuilds the homepage state on return from a finished scan, using mLastState to pick the
	 * scan, scan-cancel danger, scan-finish danger or safe state. Empty history gives the scan
	 * state. The two ignore-all animation states are matched by type on mCurrentState before any
	 * name is compared, and both give the safe state. Example: a recorded
	 * "FinishpageScanAppFinishDangerStateImpl" yields HomepageScanFinishDangerStateImpl. The
	 * result is assigned directly, so the old state gets no exit() call and mLastState keeps its
	 * value.
	 */
	private void handleHomeOnNewIntentFromScanFinish() {
		if (mLastState.equals("")) {
			mCurrentState = mHomepageState.new HomepageScanStateImpl();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else if (mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageScanScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageScanScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageScanScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageScanScanSDHaveRiskImpl")
				|| mLastState.equals("FinishpageAPKIgnoreOrUnInstallAllHoempageScanStateImpl")) {
			// The no-risk scans started from the scan or danger homepage, plus the SD scans and
			// the APK ignore-all started from the scan homepage, lead back to the plain scan
			// state.
			mCurrentState = mHomepageState.new HomepageScanStateImpl();
		} else if (mLastState.equals("FinishpageScanAppCancelDangerStateImpl")
				|| mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl")) {
			// A scan-page have-risk name, or the cancelled-scan danger finish page, leads to the
			// scan-cancel danger homepage.
			mCurrentState = mHomepageState.new HomepageScanCancelDangerStateImpl();
		} else if (mLastState.equals("FinishpageScanAppFinishDangerStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageDangerScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageDangerScanSDHaveRiskImpl")
				|| mLastState.equals("FinishpageAPKIgnoreOrUnInstallAllHoempageDangerStateImpl")) {
			// The app-finish danger page, the danger-homepage SD scans and their finish pages, and
			// the danger-homepage APK ignore-all lead to the scan-finish danger homepage.
			mCurrentState = mHomepageState.new HomepageScanFinishDangerStateImpl();
		} else if (mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
				|| mLastState.equals("FinishpageScanAppFinishSafeStateImpl")
				|| mLastState.equals("FinishpageScanappFinishScanSDSafeStateImpl")
				|| mLastState.equals("FinishpageScanappFinishScanSDDangerStateImpl")
				|| mLastState.equals("FinishpageScanAppCancelSafeStateImpl")
				|| mLastState.equals("FinishpageScanappCancelScanSDSafeStateImpl")
				|| mLastState.equals("FinishpageScanappCancelScanSDDangerStateImpl")
				|| mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageSafeScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageSafeScanSDHaveRiskImpl")
				|| mLastState.equals("FinishpageAPPIgnoreOrUnInstallAllStateImpl")
				|| mLastState.equals("FinishpageAPKIgnoreOrUnInstallAllStateImpl")
				|| mLastState.equals("FinishpageAPKIgnoreOrUnInstallAllHoempageSafeStateImpl")) {
			// All remaining listed names give the safe homepage. An unmatched name only logs, and
			// enterWithAnima below then runs on the unchanged current state, which must therefore
			// be non-null.
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else {
			new StringBuilder("state is error, last state is: ").append(mLastState);
			DebugLog.e();
		}
		
		mCurrentState.enterWithAnima();
	}
	
	/**
	 * Applies the same name-to-state table as handleHomeOnNewIntentFromScanFinish and is reached
	 * through command 1627. It lacks the ignore-or-uninstall-all names, which fall to the logging
	 * branch here, and it ends with enterFromScanCancel. It also assigns directly, so mLastState
	 * still holds the scan-page state recorded at cancel time. Example: cancelling from
	 * ScanPageHomepageSafeNoRiskStateImpl records that name, and this method then yields
	 * HomepageSafeStateImpl.
	 */
	private void handleHomeOnNewIntentFromScanCancel() {
		if (mLastState.equals("")) {
			mCurrentState = mHomepageState.new HomepageScanStateImpl();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else if (mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageScanScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageScanScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageScanScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageScanScanSDHaveRiskImpl")) {
			mCurrentState = mHomepageState.new HomepageScanStateImpl();
		} else if (mLastState.equals("FinishpageScanAppCancelDangerStateImpl")
				|| mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl")) {
			mCurrentState = mHomepageState.new HomepageScanCancelDangerStateImpl();
		} else if (mLastState.equals("FinishpageScanAppFinishDangerStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageDangerScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageDangerScanSDHaveRiskImpl")) {
			mCurrentState = mHomepageState.new HomepageScanFinishDangerStateImpl();
		} else if (mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
				|| mLastState.equals("FinishpageScanAppFinishSafeStateImpl")
				|| mLastState.equals("FinishpageScanappFinishScanSDSafeStateImpl")
				|| mLastState.equals("FinishpageScanappFinishScanSDDangerStateImpl")
				|| mLastState.equals("FinishpageScanAppCancelSafeStateImpl")
				|| mLastState.equals("FinishpageScanappCancelScanSDSafeStateImpl")
				|| mLastState.equals("FinishpageScanappCancelScanSDDangerStateImpl")
				|| mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeScanSDNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeScanSDHaveRiskStateImpl")
				|| mLastState.equals("FinishpageHomepageSafeScanSDNoRiskImpl")
				|| mLastState.equals("FinishpageHomepageSafeScanSDHaveRiskImpl")) {
			mCurrentState = mHomepageState.new HomepageSafeStateImpl();
		} else {
			new StringBuilder("state is error, last state is: ").append(mLastState);
			DebugLog.e();
		}
		
		mCurrentState.enterFromScanCancel();
	}
	
	/**
	 * Resume is forwarded for homepage, scan-app and SD-scan states. The two ScanpageState types
	 * belong to different controllers and are distinct types, so both checks are needed.
	 */
	private void handleHomeOnresumeCmd() {
		if (!(mCurrentState instanceof TrojanHomepageController.HomepageState)
				&&!(mCurrentState instanceof TrojanScanpageController.ScanpageState) 
				&&!(mCurrentState instanceof TrojanScanSDPageController.ScanpageState)) {
			DebugLog.e();
		} else {
			mCurrentState.resume();
		}
	}		
	
	/**
	 * Unlike resume, pause is forwarded only to homepage states.
	 */
	private void handleHomeOnpauseCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.pause();
		} else {
			DebugLog.e();
		}
	}		
	
	/**
	 * destroy() is called on a newly built scan state, not on mCurrentState, and mCurrentState is
	 * left as it is.
	 */
	private void handleHomeOndestoryCmd() {
		TrojanHomepageController.HomepageState trojanState = 
				mHomepageState.new HomepageScanStateImpl(); 		
		trojanState.destroy();
	}
	
	/**
	 * On the scan-app page the main-menu button acts as the scanning back button; every other
	 * non-homepage state ignores it.
	 */
	private void handleBtnMainMenCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.onMainMenuBtnClick(null);
		} else if (mCurrentState instanceof TrojanScanpageController.ScanpageState) {
			this.handleBtnScanningBackCmd();
		}
	}		
	
	/**
	 * Both ignore-all ids go straight to the safe homepage through a full transition, whatever the
	 * current state is.
	 */
	private void handleHomeIgnoreAllCmd() {
		ChangeStateToDest(mHomepageState.new HomepageSafeStateImpl());
	}		
	
	/**
	 * The detail and scan buttons enter animation states, which ChangeStateToDest does not record.
	 * The page that opens next therefore finds in mLastState the homepage state from before the
	 * animation.
	 */
	private void handleBtnHomeDetailCmd() {
		ChangeStateToDest(mHomepageState.new HomepageDetailAnimaStateImpl());
	}
	/**
	 * Example: from HomepageSafeStateImpl this records "HomepageSafeStateImpl", and the later
	 * scan-app onCreate (1111) then picks ScanPageHomepageSafeNoRiskStateImpl.
	 */
	private void handleBtnHomeAPPScanCmd() {
		ChangeStateToDest(mHomepageState.new HomepageScanAnimaStateImpl());
	}
	/**
	 * Mirrors the main-menu routing: homepage states handle the click, and the scan-app page
	 * treats it as scanning back.
	 */
	private void handleBtnHomescreenBackCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.onHomepageBackBtnClick();
		} else if(mCurrentState instanceof TrojanScanpageController.ScanpageState) {
			this.handleBtnScanningBackCmd();
		}
	}
	/**
	 * Picks the first state of the opening page from the animation that led to it plus mLastState.
	 * The homepage scan animation gives a scan-app state that matches the homepage left behind.
	 * The detail animation gives a finish state, using a subset of handleFinishOncreateCmd's table
	 * with the same results. The advance-scan animations give an SD-scan state. Plain finish or
	 * homepage states get a logged default. An inner chain that matches no name leaves
	 * scanPageState null, so no transition happens. handleHomepageAnimaFinishCmd also calls this
	 * method.
	 */
	private void handleScanAppOncreateCmd(){
		TrojanStateWrapper scanPageState = null;
		// Either no current state or no recorded history is enough to fall back to the no-risk
		// scan state of the scan homepage.
		if (mCurrentState == null || mLastState.equals("")) {
			DebugLog.e();
			scanPageState =mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
		} else if (mCurrentState instanceof TrojanHomepageController.HomepageScanAnimaStateImpl) {
			if(mLastState.equals("HomepageScanStateImpl")){
				scanPageState = 
					mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
			} else if (mLastState.equals("HomepageScanFinishDangerStateImpl") 
					|| mLastState.equals("HomepageScanCancelDangerStateImpl")) {
				scanPageState = 
					mScanpageState.new ScanPageHomepageDangerNoRiskStateImpl();
			} else if (mLastState.equals("HomepageSafeStateImpl")) {
				scanPageState = 
					mScanpageState.new ScanPageHomepageSafeNoRiskStateImpl();
			}
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageDetailAnimaStateImpl) {
			// Example: a detail animation entered after "ScanPageHomepageDangerHaveRiskStateImpl"
			// was recorded yields FinishpageScanAppFinishDangerStateImpl.
			if(mLastState.equals("ScanPageHomepageScanNoRiskStateImpl") 
					|| mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
					|| mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl")){
				scanPageState = 
					mFinishpageState.new FinishpageScanAppFinishSafeStateImpl();
			} else if(mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl") 
					|| mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
					|| mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl")){
				scanPageState = 
					mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
			} else if(mLastState.equals("HomepageScanCancelDangerStateImpl")) {
				scanPageState = 
					mFinishpageState.new FinishpageScanAppCancelDangerStateImpl();
			} else if(mLastState.equals("HomepageScanFinishDangerStateImpl")) {
				scanPageState = 
					mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
			} else if (mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl")) {
				scanPageState = 
						mFinishpageState.new FinishpageScanappCancelScanSDDangerStateImpl();
			} else if (mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl")) {
				scanPageState = 
						mFinishpageState.new FinishpageScanappFinishScanSDDangerStateImpl();
			} else if (mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl")) {
				scanPageState = 
						mFinishpageState.new FinishpageScanappFinishScanSDSafeStateImpl();
			} else if (mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl")) {
				scanPageState = 
						mFinishpageState.new FinishpageScanappCancelScanSDSafeStateImpl();
			}
		} else if(mCurrentState instanceof TrojanFinishpageController.FinishpageScanSafeAdvanceScanAnimaStateImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl){
			// This branch matches handleScanSDOncreateCmd for the advance-scan animations; a
			// recorded name other than the three below leaves the result null.
			if (mLastState.equals("FinishpageScanAppCancelSafeStateImpl")) {
				scanPageState = 
						mSDScanPageState.new ScanPageScanAppCancelScanSDNoRiskStateImpl();
			} else if (mLastState.equals("FinishpageScanAppFinishSafeStateImpl")
					|| mLastState.equals("FinishpageAPPIgnoreOrUnInstallAllStateImpl")) {
				scanPageState = 
						mSDScanPageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();
			}
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState){
			// A state reached outside the expected animation path is logged and given the no-risk
			// scan state that fits it; any finish-page state gets the scan-homepage variant.
			scanPageState = 
					mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
			DebugLog.e();
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl) {
			DebugLog.e();
			scanPageState = 
					mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageSafeStateImpl) {
			DebugLog.e();
			scanPageState = 
					mScanpageState.new ScanPageHomepageSafeNoRiskStateImpl();
		} else if(mCurrentState instanceof TrojanHomepageController.HomepageDangerStateImpl) {
			DebugLog.e();
			scanPageState = 
					mScanpageState.new ScanPageHomepageDangerNoRiskStateImpl();
		} else {
			new StringBuilder("TROJAN_SCANPAGE_ONCREATE_STATE state is error: ").append(mCurrentState.getClass().getSimpleName());
			DebugLog.e();
		}

		ChangeStateToDest(scanPageState);
	}
	
	/**
	 * Moves a no-risk scan-app state to its have-risk twin when the first risk is reported. A
	 * have-risk state, or any other state, leaves the result null, so repeated 1302 commands after
	 * the first cause no further transition.
	 */
	private void handleScanAppHaveRiskCmd() {
		TrojanScanpageController.ScanpageState trojanScanningState = null;
		if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageScanNoRiskStateImpl) {
			trojanScanningState = 
					mScanpageState.new ScanPageHomepageScanHaveRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageSafeNoRiskStateImpl) {
			trojanScanningState = 
					mScanpageState.new ScanPageHomepageSafeHaveRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageDangerNoRiskStateImpl) {
			trojanScanningState = 
					mScanpageState.new ScanPageHomepageDangerHaveRiskStateImpl();				
		}
		
		ChangeStateToDest(trojanScanningState);
	}
	
	/**
	 * Transitions unconditionally. The current state, if any, is exited and its name recorded, and
	 * the cancel animation then takes over without being recorded itself. That keeps the scan-page
	 * name in mLastState for handleHomeOnNewIntentFromScanCancel.
	 */
	private void handleScanAppCanceledCmd(){
		ChangeStateToDest(mScanpageState.new ScanAppPageCancelAnimaStateImpl());
	}
	
	/**
	 * No-risk scans from the scan or danger homepage get their own finish animation. Every other
	 * TrojanScanpageController.ScanpageState, including safe no-risk and all have-risk states,
	 * gets the general finish animation. Any other state gives null and nothing changes. Neither
	 * animation is recorded, so the next page still sees the scan-page state name.
	 */
	private void handleScanAppFinishCmd(){
		TrojanScanpageController.ScanpageState scanApppageState = null;
		if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageScanNoRiskStateImpl 
				|| mCurrentState instanceof TrojanScanpageController.ScanPageHomepageDangerNoRiskStateImpl) {
			scanApppageState = 
					mScanpageState.new ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl();
		} else if(mCurrentState instanceof TrojanScanpageController.ScanpageState){
			scanApppageState = 
					mScanpageState.new ScanAppPageFinishAnimaStateImpl();
		}
		ChangeStateToDest(scanApppageState);
	}
	/**
	 * Expects a current state, because the click goes to it without a type check.
	 * handleBtnMainMenCmd and handleBtnHomescreenBackCmd also reach this method on the scan-app
	 * page.
	 */
	private void handleBtnScanningBackCmd(){
		mCurrentState.onScanpageBackBtnClick();
	}
	
	/**
	 * Picks the first state of the SD-scan page. The first test needs both no current state and no
	 * history; a non-null state with empty history goes through the type checks instead. The
	 * advance-scan animations choose by the finish-page name in mLastState. Other finish states
	 * and the three plain homepage states each map to the matching SD no-risk state. Anything else
	 * logs and uses the app-finish SD default.
	 */
	private void handleScanSDOncreateCmd() {
		TrojanScanSDPageController.ScanpageState sdScanpageState = null;
		if (mCurrentState == null && mLastState.equals("")) {
			DebugLog.e();
			sdScanpageState = 
					mSDScanPageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanSafeAdvanceScanAnimaStateImpl 
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl) {
			// Example: leaving FinishpageScanAppFinishSafeStateImpl for the safe advance animation
			// records that name, so this branch yields ScanPageScanAppFinishScanSDNoRiskStateImpl.
			// Any name not listed leaves the result null.
			if (mLastState.equals("FinishpageScanAppCancelSafeStateImpl")) {
				sdScanpageState = 
						mSDScanPageState.new ScanPageScanAppCancelScanSDNoRiskStateImpl();				
			} else if (mLastState.equals("FinishpageScanAppFinishSafeStateImpl") 
					|| mLastState.equals("FinishpageAPPIgnoreOrUnInstallAllStateImpl")) {
				sdScanpageState = 
						mSDScanPageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();								
			}
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			sdScanpageState = 
					mSDScanPageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl) {
			sdScanpageState = 
					mSDScanPageState.new ScanPageHomepageScanScanSDNoRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanHomepageController.HomepageSafeStateImpl) {
			sdScanpageState = 
					mSDScanPageState.new ScanPageHomepageSafeScanSDNoRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanHomepageController.HomepageDangerStateImpl) {
			sdScanpageState = 
					mSDScanPageState.new ScanPageHomepageDangerScanSDNoRiskStateImpl();				
		}else {
			DebugLog.e();
			sdScanpageState = mSDScanPageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();
		}
		
		ChangeStateToDest(sdScanpageState);
	}
	
	/**
	 * Each of the five SD no-risk states moves to its have-risk twin; any other current state
	 * gives null, so later risk reports change nothing.
	 */
	private void handleScanningSDHaveRiskCmd() {
		TrojanScanSDPageController.ScanpageState scansdpageState = null;
		if (mCurrentState instanceof TrojanScanSDPageController.ScanPageScanAppFinishScanSDNoRiskStateImpl) {
			scansdpageState = 
					mSDScanPageState.new ScanPageScanAppFinishScanSDHaveRiskStateImpl();				
		} else if (mCurrentState instanceof TrojanScanSDPageController.ScanPageScanAppCancelScanSDNoRiskStateImpl) {
			scansdpageState = 
					mSDScanPageState.new ScanPageScanAppCancelScanSDHaveRiskStateImpl();						
		} else if (mCurrentState instanceof TrojanScanSDPageController.ScanPageHomepageScanScanSDNoRiskStateImpl){
			scansdpageState = 
					mSDScanPageState.new ScanPageHomepageScanScanSDHaveRiskStateImpl();	
		} else if (mCurrentState instanceof TrojanScanSDPageController.ScanPageHomepageSafeScanSDNoRiskStateImpl){
			scansdpageState = 
					mSDScanPageState.new ScanPageHomepageSafeScanSDHaveRiskStateImpl();	
		} else if (mCurrentState instanceof TrojanScanSDPageController.ScanPageHomepageDangerScanSDNoRiskStateImpl){
			scansdpageState = 
					mSDScanPageState.new ScanPageHomepageDangerScanSDHaveRiskStateImpl();	
		}
				
		ChangeStateToDest(scansdpageState);		
	}
	
	/**
	 * Transitions unconditionally, like the app-scan cancel. ScanSDPageCancelAnimaStateImpl is not
	 * in ChangeStateToDest's exclusion list, so its own name becomes mLastState when it is left.
	 */
	private void handleScanSDCanceledCmd() {
		ChangeStateToDest(mSDScanPageState.new ScanSDPageCancelAnimaStateImpl());
	}
	
	/**
	 * Only an SD-scan state moves to the SD finish animation; any other state passes null and
	 * nothing changes. The animation is not recorded, so a recorded
	 * "ScanPageHomepageSafeScanSDHaveRiskStateImpl" reaches finish onCreate and yields
	 * FinishpageHomepageSafeScanSDHaveRiskImpl.
	 */
	private void handleScanSDFinishCmd() {
		ChangeStateToDest((mCurrentState instanceof TrojanScanSDPageController.ScanpageState) 
				? mSDScanPageState.new ScanSDPageFinishAnimaStateImpl() : null);				
	}
	/**
	 * When a homepage animation ends, the detail animation gets onDetailAnimaFinish. Any other
	 * homepage state, the scan animation included, continues as if the scan-app page had been
	 * created, so HomepageScanAnimaStateImpl leads to a scan-app state chosen from mLastState.
	 */
	private void handleHomepageAnimaFinishCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageDetailAnimaStateImpl) {
			mCurrentState.onDetailAnimaFinish();
		} else if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			handleScanAppOncreateCmd();
		} else {
			new StringBuilder("state error is: ").append(mCurrentState.getClass().getSimpleName());
			DebugLog.e();
		}
	}
	
	/**
	 * This is the only caller of handleHomeOnNewIntentFromScanCancel in this class.
	 */
	private void handleScanpageCancelAnimaFinishCmd() {
		handleHomeOnNewIntentFromScanCancel();
	}
	
	/**
	 * Picks the first finish-page state from mLastState alone, without looking at mCurrentState.
	 * Empty history gives the safe app-finish state. An unknown name logs and leaves the result
	 * null, so no transition happens. Example: "ScanPageHomepageScanScanSDNoRiskStateImpl" yields
	 * FinishpageHomepageScanScanSDNoRiskImpl.
	 */
	private void handleFinishOncreateCmd() {
		TrojanFinishpageController.FinishpageState fnishState = null;		
		if(mLastState.equals("")) {
			fnishState = mFinishpageState.new FinishpageScanAppFinishSafeStateImpl();			
		} else if (mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanAppFinishSafeStateImpl();			
		} else if (mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
				|| mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
		} else if (mLastState.equals("HomepageScanCancelDangerStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanAppCancelDangerStateImpl();
		} else if (mLastState.equals("HomepageScanFinishDangerStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
		} else if (mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanappCancelScanSDDangerStateImpl();
		} else if (mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanappFinishScanSDDangerStateImpl();
		} else if (mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanappFinishScanSDSafeStateImpl();
		} else if (mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageScanappCancelScanSDSafeStateImpl();
		} else if (mLastState.equals("ScanPageHomepageDangerScanSDNoRiskStateImpl")) {
			fnishState = mFinishpageState.new  FinishpageHomepageDangerScanSDNoRiskImpl();
		} else if (mLastState.equals("ScanPageHomepageDangerScanSDHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageHomepageDangerScanSDHaveRiskImpl();
		} else if (mLastState.equals("ScanPageHomepageSafeScanSDNoRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageHomepageSafeScanSDNoRiskImpl();
		} else if (mLastState.equals("ScanPageHomepageSafeScanSDHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageHomepageSafeScanSDHaveRiskImpl();
		} else if (mLastState.equals("ScanPageHomepageScanScanSDNoRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageHomepageScanScanSDNoRiskImpl();
		} else if (mLastState.equals("ScanPageHomepageScanScanSDHaveRiskStateImpl")) {
			fnishState = mFinishpageState.new FinishpageHomepageScanScanSDHaveRiskImpl();
		} else {
			new StringBuilder("state is error, last state is: ").append(mLastState);
			DebugLog.e();
		}
		ChangeStateToDest(fnishState);
	}
	
	/**
	 * Resume and pause on the finish page reach only finish-page states; any other state only
	 * logs.
	 */
	private void hanldeFinishOnresume() {
		if (mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			mCurrentState.resume();
		} else {
			DebugLog.e();
		}
	}
	
	private void handleFinishOnpauseCmd() {
		if(mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			mCurrentState.pause();
		} else {
			DebugLog.e();
		}
	}
	
	/**
	 * These finish-page buttons call mCurrentState without a type check, so a current state must
	 * exist. data reaches the state unchanged, and its meaning is set by that state's handler.
	 */
	private void handleBtnFinishADDownloadCmd() {
		mCurrentState.onADDownloadBtnClick(null);		
	}
	private void handleBtnFinishIgnoreOneCmd(Object data) {
		mCurrentState.onIgonreBtnClick(data);	
	}
	
	/**
	 * Moves each finish state that still lists threats to its ignore-or-uninstall-all counterpart.
	 * App-scan danger states go to the APP variant, and SD danger states from the app flow go to
	 * the APK variant. The three homepage-started SD have-risk states go to APK variants that keep
	 * their homepage kind. handleHomeOnNewIntentFromScanFinish later matches these names. Any
	 * other state logs and stays.
	 */
	private void handleFinishIgnoreAllCmd() {
		TrojanFinishpageController.FinishpageState fnishState = null;		
		if(mCurrentState instanceof
				TrojanFinishpageController.FinishpageScanAppFinishDangerStateImpl
				|| mCurrentState instanceof 
				TrojanFinishpageController.FinishpageScanAppCancelDangerStateImpl) {
			fnishState = mFinishpageState.new FinishpageAPPIgnoreOrUnInstallAllStateImpl();
		} else if (mCurrentState instanceof 
				TrojanFinishpageController.FinishpageScanappFinishScanSDDangerStateImpl
				|| mCurrentState instanceof 
						TrojanFinishpageController.FinishpageScanappCancelScanSDDangerStateImpl) {
			fnishState = mFinishpageState.new FinishpageAPKIgnoreOrUnInstallAllStateImpl();
		} else if (mCurrentState instanceof 
				TrojanFinishpageController.FinishpageHomepageScanScanSDHaveRiskImpl) {
			fnishState = mFinishpageState.new FinishpageAPKIgnoreOrUnInstallAllHoempageScanStateImpl();
		} else if (mCurrentState instanceof 
				TrojanFinishpageController.FinishpageHomepageSafeScanSDHaveRiskImpl) {
			fnishState = mFinishpageState.new FinishpageAPKIgnoreOrUnInstallAllHoempageSafeStateImpl();
		} else if (mCurrentState instanceof 
				TrojanFinishpageController.FinishpageHomepageDangerScanSDHaveRiskImpl) {
			fnishState = mFinishpageState.new FinishpageAPKIgnoreOrUnInstallAllHoempageDangerStateImpl();
		} else {
			DebugLog.e();
		}
		
		ChangeStateToDest(fnishState);		
	}	
	
	/**
	 * Returns to the app-finish danger state through a full transition, whatever the current state
	 * is.
	 */
	private void handleFinishIgnoreFailCmd() {
		TrojanFinishpageController.FinishpageState fnishState = null;		
		
		fnishState = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
		ChangeStateToDest(fnishState);
	}
	
	/**
	 * Undo, retry and uninstall clicks are likewise forwarded with their data to whichever state
	 * is current.
	 */
	private void handleBtnFinishUndoCmd(Object data) {
		mCurrentState.onUndoBtnClick(data);
	}
	
	private void handleBtnFinishRetryCmd(Object data) {
		mCurrentState.onRetryBtnClick(data);
	}
	
	private void handleBtnFinishUninstallOneCmd(Object data) {
		mCurrentState.onUnInstallBtnClick(data);
	}
	
	/**
	 * Ignored while a scan-app state is current. On a finish page, a threatsNum above zero plays
	 * the back animation. Zero picks an ignore-all animation for the two app danger states and the
	 * back animation for any other finish state. A negative value leaves the result null, so
	 * nothing changes. Example: zero on FinishpageScanAppCancelDangerStateImpl yields the cancel
	 * ignore-all animation, which handleHomeOnNewIntentFromScanFinish then maps to the safe
	 * homepage.
	 */
	private void handleBtnFinishBackCmd(int threatsNum) {
		TrojanFinishpageController.FinishpageState fnishState = null;	
		if(mCurrentState instanceof TrojanScanpageController.ScanpageState) {
			return;
		}
		
		if(mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			if (threatsNum > 0) {
				fnishState = mFinishpageState.new FinishpageBackAnimaStateImpl();
			} else if (threatsNum == 0) {
				fnishState = (mCurrentState instanceof 
					TrojanFinishpageController.FinishpageScanAppFinishDangerStateImpl) ? 
					mFinishpageState.new FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl() :
					(mCurrentState instanceof 
					TrojanFinishpageController.FinishpageScanAppCancelDangerStateImpl) ?
					mFinishpageState.new FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl() :
					mFinishpageState.new FinishpageBackAnimaStateImpl();
			}
			
			ChangeStateToDest(fnishState);				
		}	
	}
	
	/**
	 * The activity back key acts as the scanning back button on the scan-app page and as the
	 * finish back button on a finish page; any other state ignores it.
	 */
	private void handleScanActivityBackCmd(int threatsNum) {
		if (mCurrentState instanceof TrojanScanpageController.ScanpageState) {
			mCurrentState.onScanpageBackBtnClick();
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			this.handleBtnFinishBackCmd(threatsNum);
		}
	}
	
	/**
	 * Only finish-page states react. The safe app-finish state gets the safe advance-scan
	 * animation, and every other finish state gets the ignore-or-uninstall-all one. Neither
	 * animation is recorded, so handleScanSDOncreateCmd can read the finish state that started the
	 * SD scan.
	 */
	private void handleBtnSDScanCmd() {
		if (mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			ChangeStateToDest(mCurrentState instanceof TrojanFinishpageController.FinishpageScanAppFinishSafeStateImpl ? 
					(mFinishpageState.new FinishpageScanSafeAdvanceScanAnimaStateImpl()) 
					: (mFinishpageState.new FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl()));
		}
	}
	
	/**
	 * Only the six listed finish states move to the back animation; any other state logs and
	 * stays.
	 */
	private void handleBtnDoneCmd() {
		TrojanFinishpageController.FinishpageBackAnimaStateImpl fnishState = null;	
		
		if(mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelScanSDSafeStateImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageAPKIgnoreOrUnInstallAllStateImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishScanSDSafeStateImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageHomepageScanScanSDNoRiskImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageHomepageSafeScanSDNoRiskImpl
				|| mCurrentState instanceof TrojanFinishpageController.FinishpageHomepageDangerScanSDNoRiskImpl) {
			fnishState = mFinishpageState.new FinishpageBackAnimaStateImpl();
			ChangeStateToDest(fnishState);				
		} else {
			DebugLog.e();
		}
	}
	
	/**
	 * Forwarded to the current state without a type check, so a current state must exist.
	 */
	private void handleBtnShowDoneViewCmd() {
		mCurrentState.onFinishpageOpenDoneViewClick();
	}
	
	/**
	 * The home key reaches each of homepage, scan-app and SD-scan states through a different
	 * method; finish-page and other states ignore it.
	 */
	private void handleBtnHomeKeyDownCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.onHomeKeyDownClick();			
		} else if (mCurrentState instanceof TrojanScanpageController.ScanpageState) {
			mCurrentState.onHomeScanningKeyDownClick();			
		} else if (mCurrentState instanceof TrojanScanSDPageController.ScanpageState) {
			mCurrentState.onSdpageScanningKeyDownClick();			
		}
	}
	
	/**
	 * New intents reach homepage and finish-page states through separate methods; scanning states
	 * ignore them.
	 */
	private void handleHomepageNewIntentCmd() {
		if (mCurrentState instanceof TrojanHomepageController.HomepageState) {
			mCurrentState.onHomepageNewIntent();			
		} else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState) {
			mCurrentState.onFinishpageNewIntent();			
		}
	}
	
	/**
	 * Performs the normal transition. == compares references, and handlers build fresh instances,
	 * so the first check matches only when the same object is passed again; enter() is then not
	 * repeated on it. Null is how handlers signal no change. The old state is exited before its
	 * name is recorded and before the new state is entered.
	 */
	private void ChangeStateToDest(TrojanStateWrapper destState) {
		if (mCurrentState == destState) {
			return;
		}
		
		if (destState == null) {
			return;
		}
		
		if (mCurrentState != null) {			
			mCurrentState.exit();
			
			// Animation states are transient and are not remembered as the last state
			if (!(mCurrentState instanceof TrojanHomepageController.HomepageScanAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanScanpageController.ScanAppPageCancelAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanScanpageController.ScanAppPageFinishAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanScanpageController.ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanHomepageController.HomepageDetailAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanFinishpageController.FinishpageBackAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanFinishpageController.FinishpageScanSafeAdvanceScanAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanFinishpageController.FinishpageIngnoreOrUnIntallAllSafeAdvanceScanAnimaStateImpl)
					&& !(mCurrentState instanceof TrojanScanSDPageController.ScanSDPageFinishAnimaStateImpl)) {
				// getSimpleName of a nested class gives only the inner name, such as
				// "HomepageSafeStateImpl" without the controller prefix, which is the form the
				// handler literals use.
				this.mLastState = mCurrentState.getClass().getSimpleName();
			}
			new StringBuilder("mCurrentState is: ").append(mCurrentState.getClass().getSimpleName());
			DebugLog.e();
			new StringBuilder("mLastState is: ").append(this.mLastState);
			DebugLog.e();
		}
		
		new StringBuilder("mDestState is: ").append(destState.getClass().getSimpleName());
		DebugLog.e();
		// mCurrentState is set before enter(), so a command issued from inside enter() is handled
		// against the new state.
		mCurrentState = destState;
		mCurrentState.enter();

	}	

	/**
	 * Its result is used only in the debug message built in ChangeStateCommand.
	 */
	private String cmdIdToName(int id) {
		return "";
	}
	/**
	 * Called once, from the constructor.
	 */
	private void InitCmdMap() {

	}
}
