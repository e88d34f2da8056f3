package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;

/**
 * Base of the app's risk listeners: a change is passed on as a found risk unless overridden.
 */
public abstract class ScanListenerBase extends Binder implements RiskChangeListener {
    @Override
    public void onRiskChanged(Risk risk) {
        onRiskFound(risk);
    }

    public void onRiskFound(Risk risk) {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
