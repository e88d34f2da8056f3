/*
 * Controller for RPC calls: a synchronous call returns its error code and response bytes together,
 * and an asynchronous call returns a url id that cancel accepts.
 */
package com.baidu.bair.ext.svc.rpc;

public interface IRpcController
{
    class RpcData
    {
        /**
         * Public, mutable holder for a synchronous call's result, which stores the array it is
         * given.
         */
        public RpcData(int errCode, byte[] data)
        {
            this.data = data;
            this.errCode = errCode;
        }

        public int errCode;
        public byte[] data;
    }

    RpcData RpcSyncCall(String strRpcName,
            byte[] data,
            int flag,
            long seq);

    String RpcAsyncCall(String strRpcName,
            byte[] data,
            int flag,
            IRpcCallback rasc,
            long seq);//返回一个urlid

    boolean cancel(String strUrlId);
}
