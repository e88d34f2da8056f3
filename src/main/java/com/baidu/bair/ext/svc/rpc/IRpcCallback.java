/*
 * Callback for asynchronous RPC results, carrying a URL string, one of the ErrorCode values and
 * the response bytes.
 */
package com.baidu.bair.ext.svc.rpc;

public interface IRpcCallback
{
    /**
     * Codes run from 0 to 5; RPC_SUCCESS is 0, and the other five name ways a call ends without
     * success.
     */
    class ErrorCode
    {
        public final static int RPC_SUCCESS = 0;     // rpc成功
        public final static int RPC_NET_TIMEOUT = 1; // rpc网络请求超时
        public final static int RPC_RESPONSE_ERROR = 2; // rpc返回数据错误
        public final static int RPC_NET_INTERRUPT = 3; //rpc网络中断
        public final static int RPC_USER_CANCEL = 4; //业务方取消连接
        public final static int RPC_OTHER = 5; //其他原因
    }

    void onResult(String strUrl, int iErrCode, byte[] data);
}
