/*
 * Contract for a startable service that answers BpcRequest values with strings and reports a
 * version.
 */
package com.baidu.bair.impl.svc.bpc;

public interface BpcService {
    public void setLifecycle(Lifecycle lifecycle);
    public void setListener(RequestListener listener);
    public void start();
    public String handle(BpcRequest srcRes);
    public String getVersion();
}
