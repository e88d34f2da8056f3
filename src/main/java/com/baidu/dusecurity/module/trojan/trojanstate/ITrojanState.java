/*
 * Lifecycle calls that each screen state must answer.
 */
package com.baidu.dusecurity.module.trojan.trojanstate;

public interface ITrojanState
{
    void resume();
    void pause();
    void enter();
    void enterWithAnima();
    void newIntent();
    void exit();
    void destroy();
}
