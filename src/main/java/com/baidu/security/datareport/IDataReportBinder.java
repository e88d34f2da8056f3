package com.baidu.security.datareport;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The Binder contract for reporting. Method order must match the transaction codes in the Stub.
 */
public interface IDataReportBinder extends IInterface
{
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
            String aString) throws RemoteException;

    boolean flag() throws RemoteException;

    void record(int id, String info) throws RemoteException;

    void send(int id, String info) throws RemoteException;

    void count(int period, Map attrs, int anInt, int count) throws RemoteException;

    void repeat(int id, Map attributes, int anInt, String info) throws RemoteException;

    void crash(int id, String info) throws RemoteException;

    void setConfig(Map config) throws RemoteException;

    Map getConfig() throws RemoteException;
}
