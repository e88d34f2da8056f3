/*
 * Gives the kernel side its own member names over SvcFrameworkBase: registerSvc and getSvc pass
 * straight through to registerService and getService, so both names share one module list.
 */
package com.baidu.bair.impl.svc.userknrl;

import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;

/**
 * Kernel-side name of the framework base, with the kernel's member names.
 */
public abstract class A_SvcFramework extends SvcFrameworkBase {
    /**
     * This field is separate from the inherited softInfo; setting one does not set the other.
     */
    public AppSoftInfo appSoftInfo;

    public void registerSvc(String name, ISvc svc) {
        registerService(name, svc);
    }

    public ISvc getSvc(String name) {
        return getService(name);
    }
}
