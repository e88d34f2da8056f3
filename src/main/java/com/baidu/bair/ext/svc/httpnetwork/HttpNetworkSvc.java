/*
 * Facade that forwards each call to the shared HttpNetworkImpl instance. Init must run first with
 * a non-null context, because until one is stored add returns null and cancel returns false.
 */
package com.baidu.bair.ext.svc.httpnetwork;

import android.content.Context;

import com.baidu.bair.impl.svc.httpnetwork.HttpNetworkImpl;

public class HttpNetworkSvc implements IHttpNetworkSvc {

    private Context mContext = null;

    @Override
    public String addWithFileCache(HttpRequest request) {
	return HttpNetworkImpl.getInstance().addWithFileCache(request);
    }

    @Override
    public String add(HttpRequest request) {
	if (mContext == null) {
	    return null;
	}
	return HttpNetworkImpl.getInstance().add(request);
    }

    @Override
    public boolean cancel(String tag) {
	if (mContext == null) {
	    return false;
	}
	return HttpNetworkImpl.getInstance().cancel(tag);
    }

    @Override
    public int Init(Context context) {
	mContext = context;
	HttpNetworkImpl.getInstance().Init(context);
	return 0;
    }

    @Override
    public void UnInit() {
	HttpNetworkImpl.getInstance().UnInit();
    }

}
