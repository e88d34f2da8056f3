/*
 * Hook that ServiceDeathRecipient calls on each live registered callback when the service dies.
 */
package com.baidu.bair.impl.svc;

public interface ServiceCallback {
    void onChanged();
}
