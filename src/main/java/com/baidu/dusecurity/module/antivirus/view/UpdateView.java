package com.baidu.dusecurity.module.antivirus.view;

/**
 * 各种更新界面
 */
public interface UpdateView {

    /**
     * @param id 状态文字的资源id
     */
    void setStatusText(int id);

    /**
     * 显示网络确认对话框
     */
    void showDialog();

    /**
     * @param type 更新结果
     */
    void setUpdateResult(int type);

    /**
     * 播放更新动画
     */
    void playAnimation();
}
