package com.baidu.dusecurity.module.trojan.state;

/**
 * No-op base for every state. Subclasses override only the hooks they handle, and any event a
 * state does not override is ignored.
 */
public class TrojanStateWrapper implements ITrojanState {
    @Override
    public void enter() {
        // do nothing
    }

    @Override
    public void enterWithAnima() {
        // do nothing
    }

    @Override
    public void newIntent() {
        // do nothing
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void destroy() {
        // do nothing
    }

    @Override
    public void exit() {
        // do nothing
    }

    /**
     * The hooks from here down are not part of ITrojanState. They exist only on the wrapper, so
     * callers need a TrojanStateWrapper reference to invoke them.
     */
    public void enterFromScanCancel() {
        // do nothing
    }

    public void onMainMenuBtnClick(Object entity) {
// do nothing	
    }    
    public void onDetailAnimaFinish() {
        // do nothing
    }

    public void onIgonreBtnClick(Object entity) {
        // do nothing
    }

    public void onUnInstallBtnClick(Object entity) {
        // do nothing
    }

    public void onRetryBtnClick(Object entity) {
        // do nothing
    }

    public void onUndoBtnClick(Object entity) {
        // do nothing
    }

    public void onADDownloadBtnClick(Object entity) {
        // do nothing
    }

    public void onHomepageBackBtnClick() {
        // do nothing
    }

    public void onScanpageBackBtnClick() {
        // do nothing
    }

    public void onFinishpageOpenDoneViewClick() {
        // do nothing
    }

    public void onHomeKeyDownClick() {
        // do nothing
    }

    public void onHomeScanningKeyDownClick() {
        // do nothing
    }

    public void onSdpageScanningKeyDownClick() {
        // do nothing
    }

    public void onHomepageNewIntent() {
        // do nothing
    }

    public void onFinishpageNewIntent() {
        // do nothing
    }
}
