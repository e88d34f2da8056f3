/*
 * Forwards scan-progress updates to an attached AppScanContract view, turning a type code or an
 * app name into localized text first. onAttached stores the view, and each method checks it for
 * null, so calls made before attachment are dropped. setContentClickable is the exception: it
 * still stores its listener, which AppScanView reads when the type line is clicked.
 */
package com.baidu.dusecurity.module.trojan.uiutils.appscanview;

import android.text.SpannableString;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Every call is ignored until a view attaches, because the view field is null before that.
 */
public final class AppScanPresenter extends BasePresenter {

    public AppScanContract view;
    /**
     * Package-private so AppScanView's click handler can read it; it stays null until
     * setContentClickable is called, and type clicks do nothing until then.
     */
    AppScanListener listener;

    @Override
    public void onAttached(HasContext view) {
        this.view = (AppScanContract) view;
    }

    public void setType(String type) {
        if (view != null) {
            view.setScanAppType(type);
        }
    }

    public void setTypeRes(int resId) {
        if (view != null) {
            String content = "";

            // Code 1 picks the risk text and 2 the vulnerability text; any other code leaves
            // content empty, so the type line is cleared.
            switch (resId) {
                case 1: {
                    content = view.getContext().getString(R.string.scan_app_type_risk);
                    break;
                }

                case 2: {
                    content = view.getContext().getString(R.string.scan_app_type_vuln);
                    break;
                }
            }
            view.setScanAppType(content);
        }
    }

    public void setContent(String appCount) {
        if (view != null) {
            view.setScanAppContent(appCount);
        }
    }

    /**
     * 设置扫描APP的名字。
     */
    public void setScanningContent(String appName) {
        if (view != null) {
            // The app name fills the format placeholder in scanning_app_content.
            String string = view.getContext().getString(R.string.scanning_app_content, appName);
            view.setScanAppContent(string);
        }
    }

    public void setRiskCount(String count) {
        if (view != null) {
            view.setScanAppRiskCount(count);
        }
    }

    public void setStaticText(SpannableString str) {
        if (view != null) {
            view.setScanningAppStateStaticText(str);
        }
    }

    public void showWording(AppScanListener listener) {
        if (view != null) {
            view.showWording(listener);
        }
    }

    public void setContentClickable(boolean clickable, AppScanListener listener) {
        if (view != null) {
            view.setContentClickable(clickable);
        }
        // Stored whether or not a view is attached, replacing any earlier listener; passing null
        // stops type clicks from being reported.
        this.listener = listener;
    }

    public interface AppScanListener {

        void onFlyInEnd();

        void onFlyOutEnd();

        void onWordingInEnd();

        void onWordingOutEnd();

        void onPlayEnd();

        void onTypeClicked();
    }

}
