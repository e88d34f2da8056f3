package com.baidu.dusecurity.module.trojan.uiutils.appscanview;

import android.text.SpannableString;

import com.baidu.dusecurity.hydrogen.R;
import com.baidu.dusecurity.mvp.presenter.BasePresenter;
import com.baidu.dusecurity.mvp.view.HasContext;

/**
 * Every call is ignored until a view attaches, because view2 is null before that.
 */
public final class AppScanPresenter extends BasePresenter {

    public AppScanContract view2;
    AppScanListener listener;

    @Override
    public void onAttached(HasContext view) {
        // The attached view must implement AppScanContract, or this cast fails.
        this.view2 = (AppScanContract) view;
    }

    public void setType(String type) {
        if (view2 != null) {
            view2.setScanAppType(type);
        }
    }

    public void setTypeRes(int resId) {
        if (view2 != null) {
            // Any id other than 1 or 2 sets an empty type.
            String content = "";

            switch (resId) {
                case 1: {
                    content = view2.getContext().getString(R.string.scan_app_type_risk);
                    break;
                }

                case 2: {
                    content = view2.getContext().getString(R.string.scan_app_type_vuln);
                    break;
                }
            }
            view2.setScanAppType(content);
        }
    }

    public void setContent(String appCount) {
        if (view2 != null) {
            view2.setScanAppContent(appCount);
        }
    }

    /**
     * 设置扫描APP的名字。
     */
    public void setScanningContent(String appName) {
        if (view2 != null) {
            // appName fills the format argument of the scanning string resource.
            String string = view2.getContext().getString(R.string.scanning_app_content, appName);
            view2.setScanAppContent(string);
        }
    }

    public void setRiskCount(String count) {
        if (view2 != null) {
            view2.setScanAppRiskCount(count);
        }
    }

    public void setStaticText(SpannableString str) {
        if (view2 != null) {
            view2.setScanningAppStateStaticText(str);
        }
    }

    public void showWording(AppScanListener listener) {
        if (view2 != null) {
            view2.showWording(listener);
        }
    }

    public void setContentClickable(boolean clickable, AppScanListener listener) {
        if (view2 != null) {
            view2.setContentClickable(clickable);
        }
        // Stored even with no view attached, so type clicks later reach this listener. Passing
        // null stops them.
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
