/*
 * Lifecycle contract for a trojan-screen state: hooks run as the state is entered, with or without
 * animation, left, paused, resumed, re-delivered an intent or destroyed.
 */
package com.baidu.dusecurity.module.trojan.state;

public interface ITrojanState {
    void destroy();

    /**
     * enter 进入对应的状态时的行为。
     */
    void enter();

    /**
     * 带动画
     */
    void enterWithAnima();

    /**
     * exit 退出当前状态时的行为。
     */
    void exit();

    void pause();

    void resume();

    void newIntent();



}
