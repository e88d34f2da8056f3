/*
 * Single callback that receives one BpcRequest.
 */
package com.baidu.bair.impl.svc.bpc;

public interface RequestListener {
    public void onRequest(BpcRequest res);
}
