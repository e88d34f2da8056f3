/*
 * Runs a state machine for a home page, scan page and finish page, driven by integer command ids
 * passed to ChangeStateCommand, which hands each id to a handler. A handler either forwards the
 * event to the current state or builds a new state object as an inner instance of a registered
 * page controller. Ordinary transitions go through ChangeStateToDest, which exits the old state,
 * enters the new one, and records the old state's simple class name in mLastState unless it was a
 * transitional animation state. Many handlers pick the next state by matching mLastState against
 * class-name strings, so the current state and the last resting state decide each move together.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

import android.app.Activity;

import com.baidu.sw.debug.DebugLogger;

import java.util.HashMap;
import java.util.Map;

public class TrojanStateWorker {
    private static final String TAG = "TrojanStateWorker";

    private Map mCmdIdMap  = new HashMap();

    /**
     * Page controllers whose inner classes supply every state object. Each is null until its
     * register method runs and is set back to null by its unregister call; building a state with
     * "controller.new" on a null controller throws a NullPointerException, so registration must
     * come before that page's commands.
     */
    TrojanHomepageController mHomepageState;
    TrojanScanpageController mScanpageState;
    TrojanFinishpageController mFinishpageState;

    /**
     * Simple class name of the last non-animation state that was left, or "" before any such exit.
     * handleHomeOnNewIntentFromScanCmd and handleScanningOncreateCmd test for "" to detect a fresh
     * start.
     */
    private String mLastState = "";
    /**
     * State that receives forwarded events; null until the first transition, so forwarding
     * commands such as 1203 or 1609 sent before then throw a NullPointerException.
     */
    private TrojanStateWrapper mCurrentState = null;

    /**
     * Stays -1 until a scan button command runs; only handleBtnHomeAPPScanCmd (16) and
     * handleBtnSDScanCmd (32) change it, so it keeps the most recent scan's value.
     */
    private int mScanType = -1;

    /**
     * Returns the controller passed to registerScanpageState, or null before registration or after
     * unRegisterScanpageState.
     */
    public TrojanScanpageController getTrojanScanpageController()
    {
        return mScanpageState;
    }

    public TrojanStateWorker(){
        InitCmdMap();
    }
    /**
     * Replaces the home controller. States that were already built stay bound to the controller
     * that created them, because a Java inner instance keeps its outer object.
     */
    public void RegisterHomepageActivity(Activity activity, TrojanStateControl stateControl){
        mHomepageState = new TrojanHomepageController(activity, stateControl);
    }
    public void UnRegisterHomepageActivity(){
        if(mHomepageState != null)
        {
            mHomepageState = null;
        }
    }

    /**
     * Sets both controllers in one call. Scan-page and finish-page commands use both, and
     * handleBtnSDScanCmd builds a finish-page state.
     */
    public void registerScanpageState(TrojanScanpageController scanPageState, TrojanFinishpageController finishState )
    {
        mScanpageState = scanPageState;
        mFinishpageState = finishState;
    }

    public void unRegisterScanpageState(){

        if (mScanpageState != null)
        {
            mScanpageState = null;
        }

        if (mFinishpageState != null)
        {
            mFinishpageState = null;
        }
    }

    /**
     * Single entry point for all events. obj is read only by the ignore-one, uninstall-one, undo,
     * retry and the two back commands; every other id ignores it.
     */
    public void ChangeStateCommand(int cmd_id, Object obj){

        new StringBuilder("cmdid:").append(cmd_id).append("<==>name:").append(cmdIdToName(cmd_id));
        DebugLogger.d();

        // Ids with no case fall to default and change nothing. Pairs such as 1216/1217 and
        // 1610/1612 run the same handler.
        switch(cmd_id){
            /*homepage*/
            case 1110:
                handleHomeOncreateCmd();
                break;

            case 1606:
                handleHomeOncreateFromNoGuideCmd();
                break;
            case 1603:
                handleHomeOnNewIntentFromGuideCmd();
                break;
            case 1604:
                handleHomeOnNewIntentFromScanCmd();
                break;
            case 1605:
                handleHomeOnresumeCmd();
                break;
            case 1607:
                handleHomeOnpauseCmd();
                break;
            case 1620:
                handleHomeOndestoryCmd();
                break;
            case 1216:
            case 1217:
                handleHomeIgnoreAllCmd();
                break;
            case 1202:
                handleBtnHomeDetailCmd();
                break;
            case 1201:
                handleBtnHomeAPPScanCmd();
                break;

            case 1111:
                handleScanningOncreateCmd();
                break;
            case 1302:
                handleScanningAppHaveRiskCmd();
                break;
            case 1324:
                handleScanningCanceledCmd();
                break;
            case 1334:
                handleScanningFinishCmd();
                break;
            case 1203:
                handleBtnScanningBackCmd();
                break;

            case 1113:
                handleFinishOncreateCmd();
                break;

            case 1608:
                hanldeFinishOnresume();
                break;

            case 1618:
                handleFinishOnpauseCmd();
                break;

            case 1622:
                handleBtnFinishADDownloadCmd();
                break;

            case 1609:
                handleBtnFinishIgnoreOneCmd( obj);
                break;
            case 1610:
            case 1612:
                handleFinishIgnoreAllCmd();
                break;
            case 1615:
                handleFinishIgnoreFailCmd();
                break;
            case 1611:
               handleBtnFinishUninstallOneCmd( obj);
                break;

            case 1613:
                handleBtnFinishUndoCmd( obj);
                break;

            case 1614:
                handleBtnFinishRetryCmd(obj);
                break;
            case 1204:
                // For 1204 and 1623, obj must be a non-null Integer, because the cast and
                // auto-unboxing to int fail otherwise.
                handleBtnFinishBackCmd((Integer) obj);
                break;
            case 1623:
                handleScanActivityBackCmd((Integer) obj);
                break;

            case 1205:
                handleBtnSDScanCmd();
                break;

            case 1206:
                handleBtnDoneCmd();
                break;


            default:
                break;
        }

    }

    /*homepage*/

    private void handleHomeOncreateCmd()
    {
        // Handles three cases. With no current state it makes a full transition to the scan home
        // state. If the current state is already a home scan, danger or safe state, it swaps in a
        // fresh matching state in place and animates it, with no exit call and no mLastState
        // update. If the current state is not a home state at all, it falls back to the scan home
        // state.
        TrojanStateWrapper state = null;
        if (mCurrentState == null)
        {
            state = mHomepageState.new HomepageScanStateImpl();
        }
        else if (mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl)
        {
            mCurrentState = mHomepageState.new HomepageScanStateImpl();
            mCurrentState.enterWithAnima();
        }
        else if (mCurrentState instanceof TrojanHomepageController.HomepageDangerStateImpl)
        {
            mCurrentState = mHomepageState.new HomepageScanFinishDangerStateImpl();
            mCurrentState.enterWithAnima();
        }
        else if (mCurrentState instanceof TrojanHomepageController.HomepageSafeStateImpl)
        {
            mCurrentState = mHomepageState.new HomepageSafeStateImpl();
            mCurrentState.enterWithAnima();
        }
        else if (!(mCurrentState instanceof TrojanHomepageController.HomepageState))
        {
            state = mHomepageState.new HomepageScanStateImpl();
            new StringBuilder("change to homepage but state is error, state is ").append(mCurrentState.getClass().getName());
            DebugLogger.e();
        }

        // state stays null in the in-place branches and when the current state is some other
        // HomepageState, so this call then does nothing.
        ChangeStateToDest(state);
    }

    private void handleHomeOncreateFromNoGuideCmd(){

        // Only re-animates an existing home state. It never creates one, so a null or non-home
        // current state is just logged.
        if (mCurrentState instanceof TrojanHomepageController.HomepageState)
        {
            mCurrentState.enterWithAnima();
        } else{
            DebugLogger.e();
        }

    }

    private void handleHomeOnNewIntentFromGuideCmd(){

        if (mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl){
            mCurrentState.newIntent();
        }
        else
        {
            DebugLogger.e();
        }
    }

    private void handleHomeOnNewIntentFromScanCmd(){

        // An empty mLastState means no resting state was ever left, so the flow restarts at the
        // scan home state. Next, two finish-page ignore-all animation states are matched by type.
        // After that, the home state is chosen from the name of the page last left, for example
        // "FinishpageScanAppFinishDangerStateImpl" leads to HomepageScanFinishDangerStateImpl.
        if (this.mLastState.equals(""))
        {
            mCurrentState = mHomepageState.new HomepageScanStateImpl();
        }
        else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl)
        {
            mCurrentState = mHomepageState.new HomepageSafeStateImpl();
        }
        else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl)
        {
            mCurrentState = mHomepageState.new HomepageSafeStateImpl();
        }
        else if (this.mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl"))
        {
            mCurrentState = mHomepageState.new HomepageScanStateImpl();
        }
        else if (this.mLastState.equals("FinishpageScanAppCancelDangerStateImpl")
                || this.mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl"))
        {
            mCurrentState = mHomepageState.new HomepageScanCancelDangerStateImpl();
        }
        else if (this.mLastState.equals("FinishpageScanAppFinishDangerStateImpl"))
        {
            mCurrentState = mHomepageState.new HomepageScanFinishDangerStateImpl();
        }
        else if (this.mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
                || this.mLastState.equals("FinishpageScanAppFinishSafeStateImpl")
                || this.mLastState.equals("FinishpageScanappFinishScanSDSafeStateImpl")
                || this.mLastState.equals("FinishpageScanappFinishScanSDDangerStateImpl")
                || this.mLastState.equals("FinishpageScanAppCancelSafeStateImpl")
                || this.mLastState.equals("FinishpageScanappCancelScanSDSafeStateImpl")
                || this.mLastState.equals("FinishpageScanappCancelScanSDDangerStateImpl")
                || this.mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl")
                || this.mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl")
                || this.mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl")
                || this.mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl"))
        {
            mCurrentState = mHomepageState.new HomepageSafeStateImpl();
        }
        else if (this.mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl")
                 )
        {
            mCurrentState = mHomepageState.new HomepageScanCancelDangerStateImpl();
        }

        else
        {
            DebugLogger.e();
            //TODO:能运行到这里，表示状态切换不正确
        }

        // Runs on the state picked above. If no branch matched, it runs on the unchanged current
        // state. These assignments bypass ChangeStateToDest, so the old state gets no exit() call
        // and mLastState is left as it was.
        mCurrentState.enterWithAnima();
    }

    private void handleHomeOnresumeCmd(){

        // A non-home current state is replaced in place by the safe home state, then entered with
        // animation and resumed, so the home page always ends up with a resumable state.
        if (mCurrentState instanceof TrojanHomepageController.HomepageState){
            mCurrentState.resume();
        }
        else
        {
            DebugLogger.e();
            //TODO:返回桌面操作时发现mCurrentState为空或者为其他page 暂时把mCurrentState设置为安全状态
            mCurrentState = mHomepageState.new HomepageSafeStateImpl();
            mCurrentState.enterWithAnima();
            mCurrentState.resume();
        }
    }

    private void handleHomeOnpauseCmd(){

        if (mCurrentState instanceof TrojanHomepageController.HomepageState){
            mCurrentState.pause();
        }
        else
        {
            DebugLogger.e();
        }
    }

    private void handleHomeOndestoryCmd(){
        // destroy() is called on a newly built scan home state, not on mCurrentState, which
        // remains the current state afterwards.
        TrojanStateWrapper state = mHomepageState.new HomepageScanStateImpl();
        state.destroy();
    }

    private void handleHomeIgnoreAllCmd(){
        TrojanStateWrapper state = mHomepageState.new HomepageSafeStateImpl();
        ChangeStateToDest(state);
    }

    private void handleBtnHomeDetailCmd(){
        TrojanStateWrapper state = mHomepageState.new HomepageDetailAnimaStateImpl();
        ChangeStateToDest(state);
    }

    private void handleBtnHomeAPPScanCmd(){
        TrojanStateWrapper state;
        // Set before the transition so GetScanType already returns 16 while the scan animation
        // state is entered.
        mScanType = 16;
        state = mHomepageState.new HomepageScanAnimaStateImpl();

        ChangeStateToDest(state);
    }

    /*scanpage */
    private void handleScanningOncreateCmd(){

        TrojanStateWrapper state = null;

        // A null current state or an empty mLastState falls to the else branch, which starts a
        // plain scan-home scan.
        if (null != mCurrentState && !this.mLastState.equals(""))
        {
            // Coming from the home scan animation, the scan state is chosen from the home state
            // that was left. Example: tap the scan button in HomepageScanStateImpl, and mLastState
            // becomes "HomepageScanStateImpl" (the animation itself is never recorded), which
            // gives ScanPageHomepageScanNoRiskStateImpl.
            if (mCurrentState instanceof TrojanHomepageController.HomepageScanAnimaStateImpl)
            {
                this.mScanpageState.init();
                if (this.mLastState.equals("HomepageScanStateImpl"))
                {
                    state = mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
                }
                else if (this.mLastState.equals("HomepageScanFinishDangerStateImpl")
                        ||  this.mLastState.equals("HomepageScanCancelDangerStateImpl"))
                {
                    state = mScanpageState.new ScanPageHomepageDangerNoRiskStateImpl();
                }
                else if (this.mLastState.equals("HomepageSafeStateImpl"))
                {
                    state = mScanpageState.new ScanPageHomepageSafeNoRiskStateImpl();
                }
            }
            else if (mCurrentState instanceof TrojanHomepageController.HomepageDetailAnimaStateImpl)
            {
                // Coming from the home detail animation, a finish-page state is built instead.
                // This mapping is the same one handleFinishOncreateCmd uses, so the two must be
                // kept in step.
                this.mFinishpageState.init();
                if (this.mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
                        || this.mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
                        || this.mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanAppFinishSafeStateImpl();
                }
                else if (this.mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl")
                        || this.mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
                        || this.mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
                }
                else if (this.mLastState.equals("HomepageScanCancelDangerStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanAppCancelDangerStateImpl();
                }
                else if (this.mLastState.equals("HomepageScanFinishDangerStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
                }
                else if (this.mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanappCancelScanSDDangerStateImpl();
                }
                else if (this.mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanappFinishScanSDDangerStateImpl();
                }
                else if (this.mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanappFinishScanSDSafeStateImpl();
                }
                else if (this.mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl"))
                {
                    state = mFinishpageState.new FinishpageScanappCancelScanSDSafeStateImpl();
                }
            }
            else if (mCurrentState instanceof TrojanFinishpageController.FinishpageAdvanceScanAnimaStateImpl)
            {
                // Tested before the broader FinishpageState branch below, so the advance-scan
                // animation gets its own mapping. Only the two safe finish states and the APP
                // ignore-all state produce a scan state here; anything else leaves state null.
                this.mScanpageState.init();
                if (this.mLastState.equals("FinishpageScanAppCancelSafeStateImpl"))
                {
                    state = mScanpageState.new ScanPageScanAppCancelScanSDNoRiskStateImpl();
                }
                else if (this.mLastState.equals("FinishpageScanAppFinishSafeStateImpl")
                        || this.mLastState.equals("FinishpageAPPIgnoreOrUnInstallAllStateImpl"))
                {
                    state = mScanpageState.new ScanPageScanAppFinishScanSDNoRiskStateImpl();
                }
            }
            else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState)
            {
                // These branches handle resting states that reach scan-page creation without the
                // expected animation first. Each logs the event and picks the no-risk scan state
                // closest to the current page.
                this.mScanpageState.init();
                state = mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
                DebugLogger.e();
            }
            else if (mCurrentState instanceof TrojanHomepageController.HomepageScanStateImpl)
            {
                DebugLogger.e();
                this.mScanpageState.init();
                state = mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
            }
            else if (mCurrentState instanceof TrojanHomepageController.HomepageSafeStateImpl)
            {
                DebugLogger.e();
                this.mScanpageState.init();
                state = mScanpageState.new ScanPageHomepageSafeNoRiskStateImpl();
            }
            else if (mCurrentState instanceof TrojanHomepageController.HomepageDangerStateImpl)
            {
                DebugLogger.e();
                this.mScanpageState.init();
                state = mScanpageState.new ScanPageHomepageDangerNoRiskStateImpl();
            }
            else
            {
                DebugLogger.e();
            }
        } else {
            DebugLogger.e();
            this.mScanpageState.init();
            state = mScanpageState.new ScanPageHomepageScanNoRiskStateImpl();
        }
        // A null state here means no mapping matched, and the current state is left unchanged.
        ChangeStateToDest(state);
    }

    private void handleScanningAppHaveRiskCmd(){
        TrojanScanpageController.ScanpageState state = null;
        // Moves each no-risk scan state to its have-risk twin, for example
        // ScanPageHomepageScanNoRiskStateImpl becomes ScanPageHomepageScanHaveRiskStateImpl. A
        // state that is already have-risk matches nothing, so repeated 1302 commands change
        // nothing.
        if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageScanNoRiskStateImpl)
        {
            state = mScanpageState.new ScanPageHomepageScanHaveRiskStateImpl();
        }
        else if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageSafeNoRiskStateImpl)
        {
            state = mScanpageState.new ScanPageHomepageSafeHaveRiskStateImpl();
        }
        else if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageDangerNoRiskStateImpl)
        {
            state = mScanpageState.new ScanPageHomepageDangerHaveRiskStateImpl();
        }
        else if (mCurrentState instanceof TrojanScanpageController.ScanPageScanAppFinishScanSDNoRiskStateImpl)
        {
            state = mScanpageState.new ScanPageScanAppFinishScanSDHaveRiskStateImpl();
        }
        else if (mCurrentState instanceof TrojanScanpageController.ScanPageScanAppCancelScanSDNoRiskStateImpl)
        {
            state = mScanpageState.new ScanPageScanAppCancelScanSDHaveRiskStateImpl();
        }
        ChangeStateToDest(state);
    }

    private void handleScanningCanceledCmd(){
        TrojanScanpageController.ScanpageState state = mScanpageState.new ScanPageCancelAnimaStateImpl();
        ChangeStateToDest(state);
    }

    private void handleScanningFinishCmd(){
        TrojanScanpageController.ScanpageState state = null;

        // Scan-home and danger-home no-risk scans get their own finish animation. Every other
        // ScanpageState uses the general one, and a non-scan state gets no transition.
        if (mCurrentState instanceof TrojanScanpageController.ScanPageHomepageScanNoRiskStateImpl
            || mCurrentState instanceof TrojanScanpageController.ScanPageHomepageDangerNoRiskStateImpl)
        {
            state = mScanpageState.new ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl();
        }
        else if (mCurrentState instanceof TrojanScanpageController.ScanpageState)
        {
            state = mScanpageState.new ScanPageFinishAnimaStateImpl();
        }
        ChangeStateToDest(state);
    }

    private void handleBtnScanningBackCmd(){
        // Forwarded as is; the current state decides what a back press on the scan page does.
        mCurrentState.onScanpageBackBtnClick();
    }


    /* finishpage */

    private void handleFinishOncreateCmd(){
        TrojanFinishpageController.FinishpageState state = null;
        this.mFinishpageState.init();
        // mLastState holds the scan state left before the finish animation, because animation
        // states are never recorded. Example: no-risk scan, then 1302, then 1334 records
        // "ScanPageHomepageScanHaveRiskStateImpl", which selects
        // FinishpageScanAppFinishDangerStateImpl here.
        if (this.mLastState.equals("ScanPageHomepageScanNoRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageSafeNoRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageDangerNoRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanAppFinishSafeStateImpl();
        }
        else if (this.mLastState.equals("ScanPageHomepageScanHaveRiskStateImpl")
                 || this.mLastState.equals("ScanPageHomepageSafeHaveRiskStateImpl")
                || this.mLastState.equals("ScanPageHomepageDangerHaveRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
        }
        else if (this.mLastState.equals("HomepageScanCancelDangerStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanAppCancelDangerStateImpl();
        }
        else if (this.mLastState.equals("HomepageScanFinishDangerStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
        }
        else if (this.mLastState.equals("ScanPageScanAppCancelScanSDHaveRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanappCancelScanSDDangerStateImpl();
        }
        else if (this.mLastState.equals("ScanPageScanAppFinishScanSDHaveRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanappFinishScanSDDangerStateImpl();
        }
        else if (this.mLastState.equals("ScanPageScanAppFinishScanSDNoRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanappFinishScanSDSafeStateImpl();
        }
        else if (this.mLastState.equals("ScanPageScanAppCancelScanSDNoRiskStateImpl"))
        {
            state = mFinishpageState.new FinishpageScanappCancelScanSDSafeStateImpl();
        }

        ChangeStateToDest(state);
    }

    private void hanldeFinishOnresume(){
        if (mCurrentState instanceof TrojanFinishpageController.FinishpageState)
        {
            mCurrentState.resume();
        }
        else
        {
            DebugLogger.e();
            //TODO:能运行到这里，表示状态切换不正确 !
        }
    }

    private void handleFinishOnpauseCmd(){
        if (mCurrentState instanceof TrojanFinishpageController.FinishpageState)
        {
            mCurrentState.pause();
        }
        else
        {
            DebugLogger.e();
            //TODO:能运行到这里，表示状态切换不正确 !
        }
    }

    private void handleBtnFinishADDownloadCmd(){
        // Passes null rather than the command's obj, so the state receives no payload for this
        // button.
        mCurrentState.onADDownloadBtnClick(null);
    }

    private void handleBtnFinishIgnoreOneCmd(Object obj){
        mCurrentState.onIgonreBtnClick(obj);
    }

    private void handleFinishIgnoreAllCmd(){
        TrojanFinishpageController.FinishpageState state = null;

        // APP danger states move to the APP ignore-all state and the SD danger variants to the APK
        // one. Any other state gets null and is left unchanged.
        if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanAppFinishDangerStateImpl
            || mCurrentState instanceof TrojanFinishpageController.FinishpageScanAppCancelDangerStateImpl)
        {
            state = mFinishpageState.new FinishpageAPPIgnoreOrUnInstallAllStateImpl();
        }
        else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishScanSDDangerStateImpl
                 || mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelScanSDDangerStateImpl)
        {
            state = mFinishpageState.new FinishpageAPKIgnoreOrUnInstallAllStateImpl();
        }
        else
        {
            DebugLogger.e();
        }

        ChangeStateToDest(state);
    }

    private void handleFinishIgnoreFailCmd(){
        // Always returns to the app-finish danger state, whatever finish state is current.
        TrojanFinishpageController.FinishpageState state = mFinishpageState.new FinishpageScanAppFinishDangerStateImpl();
        ChangeStateToDest(state);
    }

    private void handleBtnFinishUndoCmd(Object obj){
        mCurrentState.onUndoBtnClick(obj);
    }

    private void handleBtnFinishRetryCmd(Object obj){
        mCurrentState.onRetryBtnClick(obj);
    }

    private void handleBtnFinishUninstallOneCmd(Object obj){
        mCurrentState.onUnInstallBtnClick(obj);
    }

    private void handleBtnFinishBackCmd(int obj){
        TrojanFinishpageController.FinishpageState nexstate = null;

        // On the scan page this command causes no transition, because nexstate stays null.
        if (mCurrentState instanceof TrojanScanpageController.ScanpageState)
        {

        }
        else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState)
        {
            // A positive count plays the plain back animation. A negative count leaves nexstate
            // null, so nothing changes.
            if (obj > 0)
            {
                nexstate = mFinishpageState.new FinishpageBackAnimaStateImpl();
            }
            else if (obj == 0)
            {
                // With a zero count, the two APP danger states use their ignore-all animations.
                // handleHomeOnNewIntentFromScanCmd later maps both to the safe home state.
                if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanAppFinishDangerStateImpl)
                {
                    nexstate = mFinishpageState.new FinishpageScanappFinishDanger_IgnoreAll_Anima_StateImpl();
                }
                else if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanAppCancelDangerStateImpl)
                {
                    nexstate = mFinishpageState.new FinishpageScanappCancelDanger_IgnoreAll_Anima_StateImpl();
                }
                else{
                    nexstate = mFinishpageState.new FinishpageBackAnimaStateImpl();
                }

            }
        }

        ChangeStateToDest(nexstate);
    }

    private void handleScanActivityBackCmd(int obj)
    {
        // The activity-level back routes scan-page states to their own handler and finish-page
        // states to the finish back logic. Any other state ignores it.
        if (mCurrentState instanceof TrojanScanpageController.ScanpageState)
        {
            mCurrentState.onScanpageBackBtnClick();
        }
        else if (mCurrentState instanceof TrojanFinishpageController.FinishpageState)
        {
            handleBtnFinishBackCmd(obj);
        }
    }

    private void handleBtnSDScanCmd(){
        TrojanStateWrapper state;
        // Set before the finish-page advance-scan animation is entered, so GetScanType returns 32
        // during it.
        mScanType = 32;
        state = mFinishpageState.new FinishpageAdvanceScanAnimaStateImpl();

        ChangeStateToDest(state);
    }

    private void handleBtnDoneCmd(){
        TrojanFinishpageController.FinishpageBackAnimaStateImpl state = null;
        // Done is accepted only from the three listed states. Any other state gets null and stays
        // unchanged.
        if (mCurrentState instanceof TrojanFinishpageController.FinishpageScanappCancelScanSDSafeStateImpl
                || mCurrentState instanceof TrojanFinishpageController.FinishpageAPKIgnoreOrUnInstallAllStateImpl
                || mCurrentState instanceof TrojanFinishpageController.FinishpageScanappFinishScanSDSafeStateImpl)

        {
            state = mFinishpageState.new FinishpageBackAnimaStateImpl();
        }
        else {
            DebugLogger.e();
            //TODO:能运行到这里，表示状态切换不正确 !
        }

        ChangeStateToDest(state);
    }

    /*state change */
    private void ChangeStateToDest(TrojanStateWrapper destState){

        // Handlers always build new instances, so in practice this mainly filters null, which
        // handlers use to mean "stay put".
        if (mCurrentState != destState && destState != null)
        {
            if (null != mCurrentState)
            {
                // exit() runs before any bookkeeping, so the old state is torn down before the new
                // one is entered.
                mCurrentState.exit();

                 /* 以下情况的状态不更新 ! */
                 if (!(mCurrentState instanceof TrojanHomepageController.HomepageScanAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanScanpageController.ScanPageCancelAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanScanpageController.ScanPageFinishAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanScanpageController.ScanpageHomepageScanOrDangerNoRiskFinishAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanHomepageController.HomepageDetailAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanFinishpageController.FinishpageBackAnimaStateImpl)
                         && !(mCurrentState instanceof TrojanFinishpageController.FinishpageAdvanceScanAnimaStateImpl)
                         )
                 {
                     // The seven excluded types are passing animation states, so mLastState keeps
                     // the last resting state across them. Because handlers compare these names as
                     // strings, renaming a state class breaks matching silently.
                     mLastState = mCurrentState.getClass().getSimpleName();
                 }

                 new StringBuilder("mCurrentState is: ").append(mCurrentState.getClass().getSimpleName());
                 DebugLogger.e();
                 new StringBuilder("mLastState is: ").append(mLastState);
                 DebugLogger.e();
            }

            new StringBuilder("mDestState is: ").append(destState.getClass().getSimpleName());
            DebugLogger.e();

            // Assigned before enter(), so any command the state triggers during entry already sees
            // it as current.
            mCurrentState = destState;
            mCurrentState.enter();
        }
    }

    /**
     * Returns -1 until a scan has been started; see mScanType for the values it can hold.
     */
    public int GetScanType(){
        return mScanType;
    }

    private void InitCmdMap(){

    }

    private String cmdIdToName(int cmd_id){
        String name = "";

        return name;
    }
}
