/*
 * Supplies the homepage screen: it names the layout to inflate, builds one presenter per known
 * view id, and turns lifecycle events into numeric commands on its own TrojanStateControl.
 * Presenters are wired together by looking up the presenter registered for another view id through
 * getPresenter and casting it to the listener interface the new presenter needs. The homepage
 * presenter is the hub that the ring, moon, beacon and header presenters report to. The context
 * comes from the global AppContext, and pageMode goes only to the homepage presenter.
 */
package com.baidu.dusecurity.module.trojan.view.homepage;

import android.content.Context;

import com.baidu.dusecurity.MvpPresenterHolder;
import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.module.trojan.TrojanStatusListener;
import com.baidu.dusecurity.module.trojan.state.TrojanStateControl;
import com.baidu.dusecurity.module.trojan.uiutils.appscanview.AppScanPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.arrowview.ArrowPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.badgeview.DismissBadgePresenter;
import com.baidu.dusecurity.module.trojan.uiutils.beaconview.BeaconPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.headerview.HeaderPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.mainmenu.MainMenuPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.mainmenuextend.MainMenuExtendPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.moonbtnview.MoonButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.ringbtnview.RingButtonPresenter;
import com.baidu.dusecurity.module.trojan.uiutils.seawaveview.WavePresenter;
import com.baidu.dusecurity.module.trojan.view.slidingmenupage.SlidingMenuPresenter;
import com.baidu.dusecurity.mvp.Screen;
import com.baidu.dusecurity.mvp.presenter.Presenter;
import com.baidu.xsecurity.common.util.AppContext;
import com.baidu.xsecurity.common.util.log.DebugLog;

public final class HomepageController extends Screen {
    /**
     * Taken from the process-wide AppContext in the constructor, not from a view, and handed to
     * the sliding menu and homepage presenters.
     */
    private Context context;

    /**
     * Created per controller; each lifecycle callback below sends it a fixed command code with a
     * null second argument.
     */
    private TrojanStateControl stateControl;

    /**
     * Stored unchanged and passed on only to HomepagePresenter.
     */
    private int pageMode;

    /**
     * Keeps the presenter built for navigation_view after createPresenter returns.
     */
    private MainMenuPresenter mainMenuPresenter;

    public HomepageController(int pageMode) {
        context = AppContext.context;

        this.pageMode = pageMode;
        stateControl = new TrojanStateControl();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.view_homepage;
    }

    @Override
    public final Presenter createPresenter(final int viewId) {
        // Stays null for any id not matched below, so unknown views get no presenter.
        Presenter presenter = null;
        DebugLog.e();
        if (viewId == R.id.main_drawer_layout) {
            // Depends on the badge presenter, which must implement MenuCloseListener or the cast
            // throws ClassCastException.
            presenter = new SlidingMenuPresenter(MvpPresenterHolder.getInstance()
                    .getPresenter(), context,
                    (SlidingMenuPresenter.MenuCloseListener) getPresenter(R.id.main_menu_badge_view));

        } else if (viewId == R.id.homepageview) {
            // The homepage presenter in turn listens to the sliding menu presenter, giving the
            // chain badge, drawer, homepage.
            presenter = new HomepagePresenter(pageMode, MvpPresenterHolder.getInstance()
                    .getPresenter(),
                    context,
                    (HomepagePresenter.HomepageListener) getPresenter(R.id.main_drawer_layout));

        } else if (viewId == R.id.ringbtn) {
            // The same homepage presenter is cast to four interfaces, so HomepagePresenter must
            // implement all of them.
            presenter = new RingButtonPresenter((RingButtonPresenter.RingButtonOwner) getPresenter(R.id.homepageview),
                    (RingButtonPresenter.RingScheduler) getPresenter(R.id.homepageview),
                    (RingButtonPresenter.PointsListener) getPresenter(R.id.homepageview),
                    (TrojanStatusListener) getPresenter(R.id.homepageview));

        } else if (viewId == R.id.floatbtn) {
            presenter = new MoonButtonPresenter((TrojanStatusListener) getPresenter(R.id.homepageview),
                    (MoonButtonPresenter.OnAnimationFinished) getPresenter(R.id.homepageview));

        } else if (viewId == R.id.beacon) {
            presenter = new BeaconPresenter((TrojanStatusListener) getPresenter(R.id.homepageview),
                    (BeaconPresenter.TurnOnListener) getPresenter(R.id.homepageview));

        } else if (viewId == R.id.seawave_first) {
            presenter = new WavePresenter();

        } else if (viewId == R.id.seawave_second) {
            presenter = new WavePresenter();

        } else if (viewId == R.id.appscan_view) {

            presenter = new AppScanPresenter();

        } else if (viewId == R.id.navigation_view) {
            // Assigned to the field as well as returned.
            presenter = mainMenuPresenter = new MainMenuPresenter(
                    (MainMenuPresenter.MainMenuPresenterCallback) getPresenter(R.id.main_drawer_layout));

        } else if (viewId == R.id.menu_extend_view) {
            presenter = new MainMenuExtendPresenter(
                    (MainMenuExtendPresenter.OnItemClickListener) getPresenter(R.id.main_drawer_layout));

        } else if (viewId == R.id.main_menu) {
            // The arrow reports to the header presenter, which itself reports to the homepage
            // presenter.
            presenter = new ArrowPresenter(
                    (ArrowPresenter.FinishListener) getPresenter(R.id.main_title_layout));

        } else if (viewId == R.id.main_title_layout) {
            presenter = new HeaderPresenter(
                    (HeaderPresenter.HeaderPresenterCallback) getPresenter(R.id.homepageview));

        } else if (viewId == R.id.main_menu_badge_view) {
            presenter = new DismissBadgePresenter();

        }
        return presenter;
    }

    @Override
    public final void onCreate() {
        new StringBuilder("onCreate ").append(getClass().getSimpleName());
    }

    @Override
    public final void onPause() {
        new StringBuilder("onResume ").append(getClass().getSimpleName());

        // Pause, destroy, resume, back and stop each send a distinct code; what each code does is
        // decided inside TrojanStateControl.
        stateControl.ChangeStateCommand(1605, null);
    }

    @Override
    public final void onDestroy() {
        stateControl.ChangeStateCommand(1607, null);
    }

    @Override
    public final void onResume() {
        stateControl.ChangeStateCommand(1628, null);
    }

    @Override
    public final boolean onBackPressed() {
        stateControl.ChangeStateCommand(1212, null);

        // Returns false on every call, after the command is sent.
        return false;
    }

    @Override
    public final void onStop() {

        stateControl.ChangeStateCommand(1214, null);
    }
}
