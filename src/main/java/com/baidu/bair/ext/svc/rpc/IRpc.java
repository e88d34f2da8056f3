/*
 * RPC service with an Init/UnInit lifecycle that gives each app its own controller for making
 * calls.
 */
package com.baidu.bair.ext.svc.rpc;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

public interface IRpc extends ISvc
{
    @Override
    int Init(Context context);

    @Override
    void UnInit();

    IRpcController getRpcController(AppSoftInfo appSoftInfo);

}
