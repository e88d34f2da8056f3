/*
 * Contract for a Context-attached handler that answers BpcRequest values with strings and can be
 * released.
 */
package com.baidu.bair.impl.svc.bpc;

import android.content.Context;

public interface BpcController {
    public void attach(Context context);
    public void setListener(RequestListener listener);
    public String handle(BpcRequest srcRes);
    public void release();
}
