/*
 * Coordinates toast display through a lazily created singleton that holds a current and a next
 * ToastRecord, each keeping only a weak reference to its ToastCallback. State changes in the shown
 * methods run under lock. Timeouts are handled by a main-looper handler, which dismisses a record
 * with event 2 when its delay ends if the record is still current or next. A timeout starts only
 * when onShown is reported for the current callback. onPaused and onResumed stop and restart the
 * timeout, and onDismissed clears the current record and promotes the next one.
 */
package com.baidu.dusecurity.commonui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 自定义Toast管理类
 * <p/>
 * 该类用于添加或移除Toast、控制是否显示Toast代码层实现的功能
 */
public final class ToastManager {

    /**
     * Toast管理对象实例
     */
    private static ToastManager instance;

    /**
     * Toast记录
     */
    static final class ToastRecord {
        /**
         * Weak, so the manager does not keep a callback reachable; once the callback is collected,
         * get() returns null.
         */
        final WeakReference callback;
        int duration;

        ToastRecord(int duration, ToastCallback callback) {
            this.callback = new WeakReference(callback);
            this.duration = duration;
        }

        /**
         * 判断是否匹配当前记录对应的Toast对象
         *
         * @param callback 待比较的Toast对象
         * @return 是否同一个Toast对象的布尔值
         */
        final boolean matches(ToastCallback callback) {
            // Identity comparison; a null argument or a collected referent never matches.
            return callback != null && this.callback.get() == callback;
        }
    }

    final Handler handler;
    final Object lock;
    /**
     * 存储正在显示的Toast对象记录
     */
    ToastRecord currentRecord;
    /**
     * 存储将要显示的Toast对象记录
     */
    ToastRecord nextRecord;

    /**
     * Toast回调接口
     */
    interface ToastCallback {
        /**
         * 撤销Toast回调
         *
         * @param event 撤销的Toast对象对应事件的返回值
         */
        void dismiss(int event);

        /**
         * 显示Toast回调
         */
        void show();

        /**
         * 暂停Toast回调
         */
        void pause();
    }

    /**
     * Created on the first call and returned on every later call.
     */
    public static ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /**
     * 管理Toast构造函数，初始化该管理类的Handler处理器
     */
    private ToastManager() {
        this.lock = new Object();
        // Message 0 carries the timed-out record in obj, which is also what lets
        // removeCallbacksAndMessages(record) target that record's pending timeouts.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                boolean handled;
                switch (message.what) {
                    case 0:
                        ToastRecord record = (ToastRecord) message.obj;
                        synchronized (lock) {
                            // The record may have been replaced while its delay ran; only a record
                            // that is still current or next is dismissed.
                            if (ToastManager.this.currentRecord == record || ToastManager.this.nextRecord == record) {
                                dismissRecord(record, 2);
                            }
                        }
                        handled = true;
                        break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });
    }

    /**
     * 若指定回调为当前记录，则清除该记录并显示下一个
     *
     * @param callback Toast的回调接口对象
     */
    public void onDismissed(ToastCallback callback) {
        synchronized (this.lock) {
            // Calls from a callback that is not current are ignored; clearing current first is
            // what allows showNext to fill the slot.
            if (this.isCurrent(callback)) {
                this.currentRecord = null;
                if (nextRecord != null) {
                    this.showNext();
                }
            }

        }
    }

    /**
     * 若指定回调为当前记录，则重新安排其超时撤销
     *
     * @param callback Toast的回调接口对象
     */
    public void onResumed(ToastCallback callback) {
        synchronized (this.lock) {
            if (this.isCurrent(callback)) {
                this.scheduleTimeout(this.currentRecord);
            }
        }
    }

    /**
     * 若指定回调为当前记录，则取消其超时撤销
     *
     * @param callback Toast的回调接口对象
     */
    public void onPaused(ToastCallback callback) {
        synchronized (this.lock) {
            if (this.isCurrent(callback)) {
                // Removes every pending message whose obj is the current record, so no dismissal
                // fires until onResumed schedules a new one.
                this.handler.removeCallbacksAndMessages(this.currentRecord);
            }
        }
    }

    /**
     * 若指定回调为当前记录，则安排其超时撤销
     *
     * @param callback Toast的回调接口对象
     */
    public void onShown(ToastCallback callback) {
        synchronized (this.lock) {
            if (this.isCurrent(callback)) {
                this.scheduleTimeout(this.currentRecord);
            }
        }
    }

    /**
     * 显示下一个Toast记录
     */
    final void showNext() {
        // Promotes next to current. If the callback has been collected, the slot is left empty and
        // nothing is shown. show() does not start a timeout here; that waits for onShown.
        if (this.nextRecord != null) {
            this.currentRecord = nextRecord;
            this.nextRecord = null;
            ToastCallback recordCallbackCache = (ToastCallback) this.currentRecord.callback.get();
            if (recordCallbackCache != null) {
                recordCallbackCache.show();
            } else {
                currentRecord = null;
            }
        }
    }

    /**
     * 撤销记录
     *
     * @param record     Toast记录对象
     * @param eventValue 撤销的Toast对应事件返回值
     * @return 撤销成功返回真
     */
    static boolean dismissRecord(ToastManager.ToastRecord record, int eventValue) {
        // Static, so it reads no manager fields; it returns false when the callback has been
        // collected.
        ToastManager.ToastCallback callback = (ToastManager.ToastCallback) record.callback.get();
        if (callback != null) {
            callback.dismiss(eventValue);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验当前的Toast回调接口对象是否与指定回调接口对象一致
     *
     * @param callback Toast的回调接口对象
     * @return 一致返回真
     */
    final boolean isCurrent(ToastCallback callback) {
        return this.currentRecord != null && this.currentRecord.matches(callback);
    }

    /**
     * 校验下一次当前的Toast回调接口对象是否与指定回调接口对象一致
     *
     * @param callback Toast的回调接口对象
     * @return 一致返回真
     */
    final boolean isNext(ToastCallback callback) {
        return this.nextRecord != null && this.nextRecord.matches(callback);
    }

    /**
     * 安排在超时后撤销该Toast记录；duration为-2时不撤销，-1为短时长
     *
     * @param record Toast记录对象
     */
    final void scheduleTimeout(ToastManager.ToastRecord record) {
        if (record.duration != -2) {
            // e.g. duration 3000 waits 3000 ms, -1 waits 1500 ms, and 0 falls back to 2750 ms.
            int timeout = 2750;
            if (record.duration > 0) {
                timeout = record.duration;
            } else if (record.duration == -1) {
                timeout = 1500;
            }
            // Any earlier timeout for this record is removed first, so rescheduling never leaves
            // two pending dismissals.
            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, 0, record), timeout);
        }
    }

    /**
     * 暂停所有Toast
     */
    public void pauseAll() {
        // pause() is requested from each callback still alive; the pending timeout itself is
        // cancelled only when onPaused is reported.
        synchronized (this.lock) {
            ToastCallback toastCallback;

            if (this.currentRecord != null) {
                toastCallback = (ToastCallback) this.currentRecord.callback.get();
                if (toastCallback != null) {
                    toastCallback.pause();
                }
            }

            if (this.nextRecord != null) {
                toastCallback = (ToastCallback) this.nextRecord.callback.get();
                if (toastCallback != null) {
                    toastCallback.pause();
                }
            }

        }
    }
}
