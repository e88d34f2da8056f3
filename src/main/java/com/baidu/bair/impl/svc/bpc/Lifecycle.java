/*
 * Pair of callbacks signalled on start and on stop.
 */
package com.baidu.bair.impl.svc.bpc;

public interface Lifecycle {
    public void onStart();
    public void onStop();
}
