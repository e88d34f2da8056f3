/*
 * Forwards each IDataReportBinder call to another process through the wrapped IBinder. Every
 * method obtains a request and a reply Parcel, writes the same interface token and then its
 * arguments in a fixed order, calls transact with its own code from 1 to 9, and lets readException
 * rethrow any error raised on the remote side. The receiver must read arguments in the same order
 * and types, because a Parcel carries no field names. A finally block returns both parcels to the
 * pool even when transact or readException throws.
 */
package com.baidu.security.datareport;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class DataReportBinderProxy implements IDataReportBinder {
    /**
     * Remote endpoint given at construction; every transaction goes through it, and asBinder hands
     * it back unchanged.
     */
    private IBinder binder;
    DataReportBinderProxy(IBinder binder) {
        this.binder = binder;
    }
    @Override
    public IBinder asBinder() {
        return binder;
    }
    @Override
    public void basicTypes(int i, long l, boolean b, float v, double v1, String s) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(i);
            _data.writeLong(l);
            // The boolean travels as an int, true as 1 and false as 0, so the receiver must read
            // it with readInt at exactly this position.
            _data.writeInt(b ? 1 : 0);
            _data.writeFloat(v);
            _data.writeDouble(v1);
            _data.writeString(s);
            // Flag 0 makes the call synchronous: transact blocks until the remote side has filled
            // the reply, which readException then checks.
            this.binder.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            // The reply is recycled before the request; both are pooled objects and must not be
            // touched after recycle.
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public boolean flag() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            this.binder.transact(2, _data, _reply, 0);
            _reply.readException();
            // Any nonzero int counts as true, the mirror of the 1/0 encoding used when sending a
            // boolean.
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void record(int cid, String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(cid);
            _data.writeString(content);
            // Same payload layout as send; only transaction code 3 versus 4 tells the receiver
            // which operation to run.
            this.binder.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void send(int cid, String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(cid);
            _data.writeString(content);
            this.binder.transact(4, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void count(int cid, Map params, int type, int year) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(cid);
            // writeMap flattens keys and values with Parcel's generic value writer, so an entry of
            // a type Parcel cannot write makes the call fail before transact.
            _data.writeMap(params);
            _data.writeInt(type);
            _data.writeInt(year);
            this.binder.transact(5, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void repeat(int cid, Map params, int times, String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(cid);
            _data.writeMap(params);
            _data.writeInt(times);
            _data.writeString(content);
            this.binder.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void crash(int cid, String content) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeInt(cid);
            _data.writeString(content);
            this.binder.transact(7, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public void setConfig(Map map) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            _data.writeMap(map);
            this.binder.transact(8, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
    @Override
    public Map getConfig() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.baidu.security.datareport.IDataReportBinder");
            this.binder.transact(9, _data, _reply, 0);
            _reply.readException();
            // The map is rebuilt from the reply, and this class's loader resolves any Parcelable
            // or Serializable values inside it.
            return _reply.readHashMap(getClass().getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
