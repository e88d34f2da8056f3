/*
 * Turns every Binder risk-change callback into onRiskFound, which ignores the risk unless a
 * subclass overrides it.
 */
package com.baidu.xsecurity.core.antivirus;

/**
 * Base of the app's risk listeners: a change is passed on as a found risk unless overridden.
 */
public abstract class ScanListenerBase extends RiskChangeListener.Stub {
    @Override
    public void onRiskChanged(Risk risk) {
        onRiskFound(risk);
    }

    public void onRiskFound(Risk risk) {
    }
}
