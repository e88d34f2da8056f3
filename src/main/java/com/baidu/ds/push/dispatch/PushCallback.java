package com.baidu.ds.push.dispatch;

import com.baidu.ds.push.message.DispatchMessage;

/**
 * <p/>
 * Push callback, used to receive result of registration and message push.
 *
 */
public interface PushCallback {

    /**
     * callback of tags setting.
     */
    void onResult(int errorCode, String[] tags);

    /**
     * callback of tags deletion and of app unbinding.
     */
    void onUnbindResult(int errorCode, String[] tags);

    /**
     * callback of message push.
     */
    void onMessage(DispatchMessage message);

    /**
     * callback of need for rebind to push-service
     */
    void onBinderDied();

    /**
     * callback of registration result and of errors.
     *
     * @param errorCode error code, see {@link ResultCode}.
     */
    void onError(int errorCode);

}
