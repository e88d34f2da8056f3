/*
 * Holds the error codes passed to PushCallback as public static fields and maps the integer
 * results of the push service onto them.
 */
package com.baidu.ds.push.dispatch;

import com.baidu.ds.push.connection.ResultCodes;

/**
 * <p/>
 * Service result code with user defination.
 *
 */
public final class ResultCode {

    // error code

    public static int SUCCESS = 0x0000;
    public static int BIND_ERROR = 0x00010001;
    public static int UNBIND_ERROR = 0x00010002;
    public static int NOT_CONNECTED = 0x00010003;
    public static int REGISTER_FAILED = 0x00020001;
    public static int UNREGISTER_FAILED = 0x00020002;
    public static int SERVICE_ERROR = 0x00020003;
    public static int REMOTE_ERROR = 0x00020004;
    public static int UNKNOWN_ERROR = 0x00ff;

    /**
     * Checks the service codes in turn: RESULT_INTERRUPTED and RESULT_SEND_FAILED both become
     * UNREGISTER_FAILED, RESULT_NOT_PUSHING becomes REMOTE_ERROR, and any code not listed becomes
     * UNKNOWN_ERROR.
     */
    public static int fromServiceCode(int serviceCode) {
        if (serviceCode == ResultCodes.RESULT_OK) {
            return SUCCESS;
        } else if (serviceCode == ResultCodes.RESULT_NOT_PUSHING) {
            return REMOTE_ERROR;
        } else if (serviceCode == ResultCodes.RESULT_ERROR_PARAM) {
            return SERVICE_ERROR;
        } else if (serviceCode == ResultCodes.RESULT_INTERRUPTED) {
            return UNREGISTER_FAILED;
        } else if (serviceCode == ResultCodes.RESULT_SEND_FAILED) {
            return UNREGISTER_FAILED;
        }

        return UNKNOWN_ERROR;
    }
}
