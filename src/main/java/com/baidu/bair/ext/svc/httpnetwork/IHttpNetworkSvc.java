package com.baidu.bair.ext.svc.httpnetwork;

import com.baidu.bair.ext.svc.ISvc;

public interface IHttpNetworkSvc extends ISvc {

    /**
     * 把新请求插入请求队列（带文件缓存）
     * 
     * @param request
     */
    public String addWithFileCache(HttpRequest request);

    /**
     * 把新请求插入请求队列
     * 
     * @param request
     */
    public String add(HttpRequest request);

    /**
     * 
     * @param tag
     *            请求唯一的标记
     */
    public boolean cancel(String tag);

}
