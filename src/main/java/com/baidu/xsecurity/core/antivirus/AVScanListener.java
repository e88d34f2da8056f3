package com.baidu.xsecurity.core.antivirus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks of one scan session.
 */
public interface AVScanListener extends IInterface {
    void onScanProgressUpdated(int sessionId, int progress) throws RemoteException;

    void onScanStatusChanged(int sessionId, int status) throws RemoteException;

    void onScanCancelled(int sessionId) throws RemoteException;

    void onScanCountChanged(int sessionId, int count) throws RemoteException;

    void onVirusFound(int sessionId, String path) throws RemoteException;

    void onScanStarted(int sessionId) throws RemoteException;

    void onScanFinished(int sessionId) throws RemoteException;

    void onRiskFound(int sessionId, Risk risk) throws RemoteException;

    void onScanError(int sessionId, String errorMessage) throws RemoteException;

    abstract class Stub extends Binder implements AVScanListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
