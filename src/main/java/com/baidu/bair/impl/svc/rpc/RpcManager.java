/*
 * Hands out one IRpcController per AppSoftInfo identifier and keeps them cached while at least one
 * Init is outstanding. Init counts references and stores the context only on the first call, and
 * UnInit clears the cache when the count drops from one.
 */
package com.baidu.bair.impl.svc.rpc;

import android.content.Context;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.SvcFramework;
import com.baidu.bair.ext.svc.rpc.IRpc;
import com.baidu.bair.ext.svc.rpc.IRpcController;
import com.baidu.bair.impl.svc.framework.SvcFrameworkImpl;

import java.util.HashMap;

public final class RpcManager implements IRpc {
    private HashMap controllerMap = new HashMap();

    private Context context;

    private int refCount = 0;

    @Override
    public final int Init(final Context c) {
        if (0 == refCount) {
            context = c;
        }
        ++refCount;
        return refCount;
    }

    @Override
    public final void UnInit() {
        if (1 == refCount) {
            controllerMap.clear();
        }
        --refCount;
    }

    
    @Override
    public final synchronized IRpcController getRpcController(AppSoftInfo info) {
        if (info == null) {
            // A null info falls back to the framework's default soft info; null is returned only
            // if that is missing too.
            info = SvcFrameworkImpl.SvcFrameworkHolder.getInstance().softInfo;
        }
        if (info == null) {
            return null;
        }

        IRpcController controller = (IRpcController) controllerMap.get(info
                .getIdentifier());

        if (controller == null) {
            // New controllers take the context from the first Init, or null if Init was never
            // called.
            controller = new RpcControllerImpl(context, SvcFramework
                    .getInstance().getRuntime().getServiceUrl(), info);
            controllerMap.put(info.getIdentifier(), controller);
            LogHelper.logDebug("create IRpcController : "
                    + info.getIdentifier());
        } else {
            LogHelper.logDebug("get IRpcController from map: "
                    + info.getIdentifier());
        }

        return controller;
    }
}
