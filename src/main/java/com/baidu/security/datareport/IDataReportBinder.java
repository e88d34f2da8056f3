/*
 * A Binder IPC contract for a data-report service. On the service side, Stub reads each incoming
 * Parcel by transaction code and calls the matching abstract method. asInterface gives callers the
 * local object when it lives in the same process, and otherwise wraps the binder in
 * DataReportBinderProxy. Each call checks the descriptor token before reading arguments, and each
 * writes a no-exception header before any result.
 */
package com.baidu.security.datareport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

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

    public static abstract class Stub extends Binder implements IDataReportBinder
    {
        /**
         * Serves both as the key for queryLocalInterface and as the token checked by
         * enforceInterface. The calling side must send the same string.
         */
        private static final String DESCRIPTOR = "com.baidu.security.datareport.IDataReportBinder";

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. Reordering or inserting one
         * shifts the codes after it, and callers that still use the earlier numbers would reach
         * the wrong method.
         */
        private static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_flag = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_record = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_count = (IBinder.FIRST_CALL_TRANSACTION + 4);
        private static final int TRANSACTION_repeat = (IBinder.FIRST_CALL_TRANSACTION + 5);
        private static final int TRANSACTION_crash = (IBinder.FIRST_CALL_TRANSACTION + 6);
        private static final int TRANSACTION_setConfig = (IBinder.FIRST_CALL_TRANSACTION + 7);
        private static final int TRANSACTION_getConfig = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registers this object so that queryLocalInterface in the same process returns it
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.baidu.security.datareport.IDataReportBinder interface,
         * generating a proxy if needed.
         */
        public static IDataReportBinder asInterface(IBinder obj)
        {
            // A null binder yields null instead of a proxy.
            if (obj == null)
            {
                return null;
            }
            // Returns a non-null result only when a Stub with this descriptor lives in this
            // process, so no Parcel round trip is needed.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && (iin instanceof IDataReportBinder))
            {
                return ((IDataReportBinder) iin);
            }
            return new DataReportBinderProxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            // Answers the descriptor query without enforceInterface, since this request carries no
            // token.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_basicTypes:
            {
                // Arguments must be read in exactly the order the caller wrote them: int, long,
                // boolean as int, float, double, String.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                long _arg1;
                _arg1 = data.readLong();
                boolean _arg2;
                // Booleans travel as ints; any nonzero value reads as true.
                _arg2 = (0 != data.readInt());
                float _arg3;
                _arg3 = data.readFloat();
                double _arg4;
                _arg4 = data.readDouble();
                String _arg5;
                _arg5 = data.readString();
                this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_flag:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = this.flag();
                reply.writeNoException();
                // The result goes back as 1 or 0 after the exception header.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_record:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.record(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_send:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.send(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_count:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                java.util.Map _arg1;
                // Map values are unpacked with the class loader of the object's runtime class.
                _arg1 = data.readHashMap(this.getClass().getClassLoader());
                int _arg2;
                _arg2 = data.readInt();
                int _arg3;
                _arg3 = data.readInt();
                this.count(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_repeat:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                java.util.Map _arg1;
                _arg1 = data.readHashMap(this.getClass().getClassLoader());
                int _arg2;
                _arg2 = data.readInt();
                String _arg3;
                _arg3 = data.readString();
                this.repeat(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_crash:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                String _arg1;
                _arg1 = data.readString();
                this.crash(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setConfig:
            {
                data.enforceInterface(DESCRIPTOR);
                java.util.Map _arg0;
                _arg0 = data.readHashMap(this.getClass().getClassLoader());
                this.setConfig(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getConfig:
            {
                data.enforceInterface(DESCRIPTOR);
                Map _result = this.getConfig();
                reply.writeNoException();
                // Written after the no-exception header, so the caller must read that header
                // before the map.
                reply.writeMap(_result);
                return true;
            }
            }
            // Unknown codes fall through to Binder, which reports them as not handled.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
