/*
 * Maps a page id to one of the state manager's registration methods (1 homepage, 2 finish page, 3
 * SD scan page; any other id is ignored) and passes state commands straight to the shared manager
 * singleton.
 */
package com.baidu.dusecurity.module.trojan.state;

import com.baidu.dusecurity.mvp.presenter.Presenter;

public class TrojanStateControl {
    public void RegisterPresenter(Presenter presenter, int id) {
        switch (id) {
            case 1:
                TrojanStateManager.getInstance().RegisterHomepagePresenter(presenter);
                break;
            case 2:
                TrojanStateManager.getInstance().RegisterFinishpagePresenter(presenter);
                break;
            case 3:
                TrojanStateManager.getInstance().RegisterSDScanPagePresenter(presenter);
                break;
            default:
                break;
        }
    }

    public void ChangeStateCommand(int state, Object entity) {
        TrojanStateManager.getInstance().Command(state, entity);
    }
}
