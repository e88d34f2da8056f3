/*
 * Serves the service side of IBairService as a process-wide singleton that keeps the Context it
 * was created with. getBinder hands callers the BinderService instance, which BairServiceManager
 * on the client turns into its IPC channel.
 */
package com.baidu.bair.impl.svc;

import android.content.Context;
import android.os.IBinder;

import com.baidu.bair.impl.svc.bpc.server.BinderService;

public class BairServiceStub extends IBairService.Stub {

    public Context context;

    private BairServiceStub(Context context) {
        this.context = context;
    }

    private static BairServiceStub instance;
    public static BairServiceStub getInstance(Context c) {
        if (instance == null) {
            synchronized (BairServiceStub.class) {
                instance = new BairServiceStub(c);
            }
        }
        return instance;
    }
    
    @Override
    public final void reportEvent(int appId, long contentId, boolean isCrit,
            float percentage, double severity, String info) {
        
    }
    /**
     * 获取IPC调用通道Binder
     */
    @Override
    public final IBinder getBinder() {
        return BinderService.getInstance();
    }
    
}
