package com.baidu.bair.ext.svc.httpnetwork;

public interface ICallBack {

    /**
     * 请求开始
     */
    void onStart();

    /**
     * 请求成功
     * 
     * @param msg
     */
    void onComplete(HttpMessage msg);

    /**
     * 请求失败
     * 
     * @param msg
     */
    void onFailure(HttpMessage msg);

    /**
     * 请求取消
     * 
     * @param msg
     */
    void onCancel(HttpMessage msg);
}
