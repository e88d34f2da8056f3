/*
 * Lazily creates one instance per process that starts and binds the remote antivirus service,
 * keeps its interface in a static field and hands out sub-service binders by integer id.
 * bindAntivirusService blocks on a latch until onServiceConnected stores the interface, links a
 * death recipient, opens the latch and runs the queued ready callbacks and the connect callback.
 * When the remote binder dies, the recipient tells the death listener, clears the interface and
 * binds again. The static helpers take sub-service 0 to register or unregister risk listeners and
 * to set a filter. ServiceBinderStub is the service-side object that maps ids 0 to 3 onto new
 * stubs.
 */
package com.baidu.xsecurity.core.antivirus.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.baidu.xsecurity.common.Copyable;
import com.baidu.xsecurity.common.util.log.DebugLog;
import com.baidu.xsecurity.core.antivirus.RiskChangeListener;
import com.baidu.xsecurity.core.antivirus.RiskFilter;
import com.baidu.xsecurity.core.antivirus.ScanListenerBase;
import com.baidu.xsecurity.core.antivirus.internal.client.AntivirusClient;
import com.baidu.xsecurity.core.antivirus.internal.client.EngineClient;
import com.baidu.xsecurity.core.antivirus.internal.client.ScanClient;
import com.baidu.xsecurity.core.antivirus.internal.service.AntivirusService;
import com.baidu.xsecurity.core.antivirus.internal.service.CacheStub;
import com.baidu.xsecurity.core.antivirus.internal.service.EngineStub;
import com.baidu.xsecurity.core.antivirus.internal.service.ListenerStub;
import com.baidu.xsecurity.core.antivirus.internal.service.ScanStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 查毒引擎连接器
 * <p>
 * 可绑定到查毒引擎服务，是其他组件交互的总入口
 * <p>
 * 此类实现了单例模式
 */
public class AntivirusManager {
    
    /**
     * Volatile so the unlocked read in getInstance sees a fully built object when another thread
     * has just created it.
     */
    private static volatile AntivirusManager instance = null;
    /**
     * 查毒引擎服务
     */
    private static com.baidu.xsecurity.core.antivirus.AntivirusManager antivirusService;
    
    /**
     * 回调变量持有者
     *
     */
    public static final class CallbackHolder {
        /**
         * 连接成功回调
         */
        public ConnectCallback callback = null;
    }
    
    /**
     * Context
     */
    private static Context appContext;
    
    /**
     * 连接回调
     */
    private ConnectCallback connectCallback;
    
    /**
     * 连接回调接口
     * <p>
     * 与AntivirusManager.connect(ConnectCallback)对应
     */
    public interface ConnectCallback {
        /**
         * 连接成功
         */
        public abstract void onConnected();
    }
    
    /**
     * 死亡监听器deathListener
     */
    private DeathCallback deathListener;
    
    /**
     * 死亡回调接口
     * <p>
     * 与AntivirusManager.setDeathListener(DeathCallback)对应
     */
    public interface DeathCallback {
        /**
         * 服务死亡
         */
        public abstract void onDeath();
    }
    
    /**
     * 服务死亡回调监听器
     * <p>
     * 监听回调
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        // Android calls this on a binder thread when the remote process dies, and the rebind at
        // the end blocks that thread until a new connection arrives.
        @Override
        public void binderDied() {
            DebugLog.debug();
            // 通知死亡
            if (deathListener != null) {
                deathListener.onDeath();
            }
            // The field must be cleared before rebinding, because bindAntivirusService returns at
            // once while it is non-null, and no new bind would happen.
            antivirusService.asBinder().unlinkToDeath(this, 0);
            antivirusService = null;
            // 重新连接服务
            bindAntivirusService();
        }
    };
    
    /**
     * 服务连接器ServiceConnection
     * <p>
     * 监听:<br>
     * * 服务连接成功或断开<br>
     * * 服务死亡
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Left empty: the loss of the remote process is handled by the death recipient, so the
        // static field stays set until binderDied runs.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The interface is stored before the latch is counted down, so a thread woken in
            // bindAntivirusService already sees a non-null service.
            DebugLog.info();
            // 获取服务
            antivirusService = com.baidu.xsecurity.core.antivirus.AntivirusManager.AntivirusManagerStub.asInterface(binder);
            // 监听服务是否死亡
            try {
                // If the remote side is already gone, linkToDeath throws and only a stack trace is
                // printed; the latch and the callbacks still run.
                antivirusService.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Releases the thread blocked in bindAntivirusService on the latch created for this
            // bind attempt.
            connectedLatch.countDown();
            // 通知已连接
            if (readyCallbacks != null) {
                // The queued list is not cleared here, so every callback added before the first
                // connection runs again on each later connection, including reconnects after a
                // death.
                for (ReadyCallback callback : (List<ReadyCallback>) readyCallbacks) {
                    callback.onReady();
                }
            }
            // 回调
            if (connectCallback != null) {
                // connectCallback holds the last non-null callback given to connect, and it is
                // called again on every later connection.
                connectCallback.onConnected();
            }
        }
    };
    
    /**
     * 连接状态同步器
     * <p>
     * 阻塞同步方式，连接成功后放开
     */
    private CountDownLatch connectedLatch;
    
    /**
     * 还没连接时，用于存放待就绪回调
     */
    private List readyCallbacks = new ArrayList();
    
    /**
     * 构造
     * <p>
     * 此类实现了单例模式
     * 
     * @param context 创建实例的Context，apk进程
     */
    private AntivirusManager(Context context) {
        // Context
        appContext = context.getApplicationContext();
        // 启动查毒引擎服务
        final Intent intent = new Intent(appContext, AntivirusService.class);
        // Only starts the service. No binding happens here, so isConnected stays false until
        // connect, or fetchBinder with a context, binds.
        appContext.startService(intent);
    }
    
    /**
     * 获取实例<br>
     * <p>
     * 此类实现了单例模式，进程唯一标记
     * <p>
     * 可直接获得单例，但无法判断查毒引擎是否真正连接上服务
     * 
     * @param context 创建实例的Context，apk进程
     * @return 返回单例
     */
    public static AntivirusManager getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both saw null from each building one. Only the first
        // caller's context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (AntivirusManager.class) {
                // 线程二次检查
                if (instance == null) {
                    instance = new AntivirusManager(context);
                }
            }
        }
        // 返回单例，不一定已经绑定到查毒引擎服务
        return instance;
    }
    
    /**
     * 获取查毒引擎服务IBinder
     * <p>
     * 查毒引擎交互入口
     * 
     * @return 返回查毒引擎服务IBinder
     */
    private static IBinder getBinder() {
        DebugLog.info();
        // With a null context, fetchBinder never tries to bind, so the helpers below get null
        // while no service is connected.
        return fetchBinder(null, 0);
    }
    
    /**
     * 获取查毒引擎组件IBinder（对应Stub）
     * 
     * @param context 组件调用时的context，为null时不再尝试连接服务
     * @param servId 查毒引擎服务提供的服务类型。服务包括：监听器服务、
     *            扫描服务、引擎服务、数据服务
     * @return 返回查毒引擎组件的IBinder实例，或者如果出错返回null
     */
    public static IBinder fetchBinder(Context context, int servId) {
        // Example when nothing is connected and a context is given: the loop calls connect(null),
        // which blocks until onServiceConnected opens the latch, then breaks and calls getService.
        // The 300 ms sleeps matter only if connect returns without a service; time then runs 0,
        // 300, up to 4800, which allows 17 attempts before 5100 exceeds the 5000 cap.
        IBinder binder = null;
        try {
            // 判断查毒引擎服务
            if (antivirusService == null) {
                // 服务失效，再次绑定连接
                DebugLog.error();
                long time = 0;
                while (true) {
                    // 最多等待5000毫秒连接服务
                    if (time > 5000 || antivirusService != null) {
                        DebugLog.error();
                        break;
                    }
                    // A null context means no bind attempt: the loop exits and null is returned.
                    if (context == null)
                        break;
                    getInstance(context).connect(null);
                    if (antivirusService != null)
                        break;
                    SystemClock.sleep(300);
                    time += 300;
                }
                if (antivirusService != null) {
                    binder = antivirusService.getService(servId);
                    DebugLog.error();
                }
            } else {
                // 返回查毒引擎Binder
                DebugLog.info();
                binder = antivirusService.getService(servId);
            }
            return binder;
        } catch (RemoteException e) {
            // If getService throws, binder is still null, so the caller receives null.
            e.printStackTrace();
        }
        return binder;
    }
    
    /**
     * 注册查毒监听器
     * 
     * @param listener 查毒监听器
     */
    public static boolean handleRisk(ScanListenerBase listener) {
        // Registers the listener through sub-service 0. Returns false when not connected or when
        // the remote call fails; otherwise it returns the service's answer.
        DebugLog.error();
        final IBinder binder = getBinder();
        // 判断是否获取到服务
        if (binder != null) {
            try {
                // 将查毒监听器添加到监听器服务
                return ListenerStub.asInterface(binder).registerRiskChangeListener(listener);
            } catch (RemoteException re) {
                re.printStackTrace();
            } finally {
                DebugLog.error();
            }
        }
        // binder无效则返回
        return false;
    }
    
    /**
     * 注销风险变化监听器
     * 
     * @param listener 风险变化监听器
     */
    public static boolean processRisk(RiskChangeListener listener) {
        // Mirror of handleRisk: it unregisters the listener, with false when not connected or when
        // the remote call fails.
        DebugLog.error();
        final IBinder binder = getBinder();
        // 判断是否获取到服务
        if (binder != null) {
            try {
                // 将监听器从监听器服务中移除
                return ListenerStub.asInterface(binder).unregisterRiskChangeListener(listener);
            } catch (RemoteException re) {
                re.printStackTrace();
            } finally {
                DebugLog.error();
            }
        }
        // binder无效则返回
        return false;
    }
    
    /**
     * 设置风险过滤器
     */
    public static void notifyService(RiskFilter filter) {
        // Passes the filter to sub-service 0. It does nothing when not connected, and remote
        // failures are only printed.
        DebugLog.error();
        IBinder binder = getBinder();
        if (binder != null) {
            try {
                ListenerStub.asInterface(binder).setRiskFilter(filter);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                DebugLog.error();
            }
        }
    }
    
    /**
     * 创建查毒提供者
     * 
     * @return 返回查毒提供者实例，context为null时返回null
     */
    @SuppressWarnings("all")
    public static Copyable createScanClient(Context context) {
        // Each call builds a new ScanClient on the application context and returns the result of
        // its copy(), not the client itself.
        ScanClient client = context != null ? new ScanClient(context.getApplicationContext()) : null;
        return client != null ? client.copy() : null;
    }
    
    /**
     * getClient, getManager and getService are all aliases for createScanClient.
     */
    public static Copyable getClient(Context context) {
        return createScanClient(context);
    }

    public static Copyable getManager(Context context) {
        return createScanClient(context);
    }

    public static Copyable getService(Context context) {
        return createScanClient(context);
    }

    /**
     * Alias for createEngineClient.
     */
    public static Copyable getScanResultProvider(Context context) {
        return createEngineClient(context);
    }

    /**
     * Alias for createAntivirusClient.
     */
    public static Copyable getRiskRepository(Context context) {
        return createAntivirusClient(context);
    }

    /**
     * 创建引擎提供者
     * @param context
     * @return 返回查毒引擎提供者实例，context为null时返回null
     */
    @SuppressWarnings("all")
    public static Copyable createEngineClient(Context context) {
        // Returns whatever getInstance() gives for a newly built EngineClient; a null context
        // gives null.
        return context != null ? new EngineClient(context.getApplicationContext()).getInstance() : null;
    }

    /**
     * 创建病毒库提供者
     *
     * @return 返回病毒库提供者实例，context为null时返回null
     */
    @SuppressWarnings("all")
    public static Copyable createAntivirusClient(Context context) {
        return context != null ? new AntivirusClient(context.getApplicationContext()).getInstance() : null;
    }

    /**
     * 绑定到查毒服务，连接服务
     * <p>
     * callback为null时同步绑定，否则异步绑定并在连接成功后回调
     * 
     * @param callback 连接成功的回调
     */
    public final void connect(final ConnectCallback callback) {
        // With a null callback the calling thread blocks until bound. It must not be the main
        // thread, because Android delivers onServiceConnected there and the latch would never
        // open. A non-null callback replaces any earlier one.
        if (callback == null) {
            // 同步绑定
            bindAntivirusService();
        } else {
            // 回调方式，先记录，然后异步绑定服务
            connectCallback = callback;
            // A new thread for each call. Because bindAntivirusService is synchronized, concurrent
            // binds queue on the monitor, and the later ones return at once after the first
            // connects.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 绑定服务
                    bindAntivirusService();
                }
            }).start();
        }
    }
    
    /**
     * 绑定查毒引擎服务，阻塞直到服务连接成功
     */
    private synchronized void bindAntivirusService() {
        // Synchronized on the instance, so only one bind waits at a time; threads that queue
        // behind it see the field set and return early.
        DebugLog.info();
        // 已连接时不会再收到onServiceConnected，直接返回
        if (antivirusService != null) {
            return;
        }
        // A new latch for each attempt, since the previous one is already at zero and would not
        // block.
        connectedLatch = new CountDownLatch(1);
        // 通过Intent绑定查毒引擎服务
        final Intent intent = new Intent(appContext, AntivirusService.class);
        // 绑定服务
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        DebugLog.info();
        // An interrupt ends the wait early, and the method returns while the service may still be
        // null.
        try {
            // 等待服务调用onServiceConnected
            connectedLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        DebugLog.info();
    }
    
    /**
     * 添加服务准备回调
     * <p>
     * 如果服务已准备好，马上回调，否则等服务准备好后回调
     * 
     * @param callback ReadyCallback回调
     * @return 如果服务已准备好且回调成功，返回true
     */
    public final boolean addReadyCallback(ReadyCallback callback) {
        // 是否已经绑定到服务
        if (antivirusService != null) {
            // 服务已连接，直接回调
            callback.onReady();
            // true means the callback has already run on the caller's thread; false means it was
            // queued and will run inside onServiceConnected.
            return true;
        } else {
            // 还没连接上服务，添加到列表，待服务连接上后回调
            readyCallbacks.add(callback);
            return false;
        }
    }
    
    /**
     * 服务准备回调
     * <p>
     * 获得AntivirusService就绪后的通知
     */
    public interface ReadyCallback {
        /**
         * AntivirusService已准备就绪
         */
        public abstract void onReady();
    }
    
    /**
     * 是否已经连接到了查毒服务
     * 
     * @return 是则返回true
     */
    public static boolean isConnected() {
        // Reflects only whether the static interface is set, so it is false between a death and
        // the next onServiceConnected.
        return antivirusService != null;
    }
    
    /**
     * 设置死亡回调
     */
    public static void setDeathListener(Context context, DeathCallback callback) {
        // Creates the instance if needed. Only one death listener is held, so a later call
        // replaces the earlier one.
        getInstance(context).deathListener = callback;
    }
    
    /**
     * 查毒引擎服务
     * <p>
     * 服务提供相应服务的IBinder，是AIDL服务<br>
     * 实现了<b>AntivirusManager.Stub</b>
     */
    public final static class ServiceBinderStub extends com.baidu.xsecurity.core.antivirus.AntivirusManager.AntivirusManagerStub {
        
        /**
         * Context，进程的ApplicationContext
         */
        private Context appContext;
        
        public ServiceBinderStub(Context context) {
            // 进程的ApplicationContext
            appContext = context.getApplicationContext();
        }
        
        @Override
        public final IBinder getService(int id) {
            // Each call builds a new stub on the application context, so separate calls never
            // share a stub object. Any id outside 0 to 3 yields null, which fetchBinder passes
            // back to its caller.
            IBinder binder = null;
            switch (id) {
                case 0:
                    // 监听服务
                    binder = new ListenerStub(appContext);
                    break;
                case 1:
                    // 扫描服务
                    binder = new ScanStub(appContext);
                    break;
                case 2:
                    // 引擎服务
                    binder = new EngineStub(appContext);
                    break;
                case 3:
                    // 数据服务
                    binder = new CacheStub(appContext);
                    break;
                default:
                    break;
            }
            return binder;
        }
    }
}
