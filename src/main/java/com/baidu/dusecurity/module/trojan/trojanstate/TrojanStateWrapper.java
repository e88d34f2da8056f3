/*
 * Every method body is empty, so calling any lifecycle callback (enter, resume, pause, destroy,
 * exit and so on) or any button handler on an instance does nothing. A subclass can override just
 * the callbacks it handles and inherit silent no-ops for the rest.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

public class TrojanStateWrapper implements ITrojanState {
    @Override
    public void enter() {
    }

    @Override
    public void enterWithAnima() {

    }

    @Override
    public void newIntent() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void exit() {
    }

    public void onIgonreBtnClick(Object object) {

    }

    public void onUnInstallBtnClick(Object object) {

    }

    public void onRetryBtnClick(Object object) {

    }

    public void onUndoBtnClick(Object object) {

    }

    public void onADDownloadBtnClick(Object object) {

    }

    public void onScanpageBackBtnClick() {

    }
}
