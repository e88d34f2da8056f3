/*
 * Keeps a list of name-to-service modules that any thread may add to or search. Registering
 * appends, and lookup is a linear scan in registration order.
 */
package com.baidu.bair.impl.svc.userknrl;

import com.baidu.bair.ext.AppRuntime;
import com.baidu.bair.ext.AppSoftInfo;
import com.baidu.bair.ext.svc.ISvc;
import com.baidu.bair.ext.svc.SvcFramework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Common part of the user-side and kernel-side frameworks: the runtime, the app identity and the
 * services registered under string keys.
 */
public abstract class SvcFrameworkBase {
    public int initCount;
    public AppRuntime runtime;
    public AppSoftInfo softInfo;
    public int mode;
    /**
     * A CopyOnWriteArrayList lets getService iterate while another thread registers, with no lock
     * and no ConcurrentModificationException.
     */
    public List modules = new CopyOnWriteArrayList();

    /**
     * Always appends, never replaces, so a second service under the same name is stored but never
     * found.
     */
    public void registerService(String name, ISvc svc) {
        SvcFramework.SvcModule module = new SvcFramework.SvcModule();
        module.name = name;
        module.svc = svc;
        modules.add(module);
    }

    /**
     * The first module whose name matches wins; no match gives null. name must be non-null,
     * because it is the receiver of equals.
     */
    public ISvc getService(String name) {
        for (Object o : modules) {
            SvcFramework.SvcModule module = (SvcFramework.SvcModule) o;
            if (module != null && name.equals(module.name)) {
                return module.svc;
            }
        }
        return null;
    }
}
