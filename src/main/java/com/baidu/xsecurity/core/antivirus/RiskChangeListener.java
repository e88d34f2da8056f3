package com.baidu.xsecurity.core.antivirus;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears every change of the engine's risk lists.
 */
public interface RiskChangeListener extends IInterface {
    void onRiskChanged(Risk risk) throws RemoteException;
}
