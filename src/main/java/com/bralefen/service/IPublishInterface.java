package com.bralefen.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What a client (the video plug-in's process) asks of {@link PublishService}: the compose session's
 * steps, a general call with a Bundle, and (un)registering its callback. Written as the aidl tool
 * writes an interface, with its Stub and Proxy.
 */
public interface IPublishInterface extends IInterface {

    void startSession(int id) throws RemoteException;

    void reportProgress(int id) throws RemoteException;

    void reportComplete(int id, String originVideoPath, String title, int width, int height, long duration) throws RemoteException;

    void finishCompose() throws RemoteException;

    void callMethod(Bundle bundle) throws RemoteException;

    void registerCallback(IServerCallback callback) throws RemoteException;

    void unregisterCallback(IServerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPublishInterface {
        private static final String DESCRIPTOR = "com.bralefen.service.IPublishInterface";
        static final int TRANSACTION_startSession = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_reportProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reportComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_finishCompose = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_callMethod = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPublishInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPublishInterface) {
                return (IPublishInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_startSession || code > TRANSACTION_unregisterCallback) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startSession:
                    startSession(data.readInt());
                    break;
                case TRANSACTION_reportProgress:
                    reportProgress(data.readInt());
                    break;
                case TRANSACTION_reportComplete:
                    reportComplete(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readLong());
                    break;
                case TRANSACTION_finishCompose:
                    finishCompose();
                    break;
                case TRANSACTION_callMethod:
                    callMethod(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(IServerCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unregisterCallback(IServerCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPublishInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void startSession(int id) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                call(TRANSACTION_startSession, data);
            }

            @Override
            public void reportProgress(int id) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                call(TRANSACTION_reportProgress, data);
            }

            @Override
            public void reportComplete(int id, String originVideoPath, String title, int width, int height, long duration) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                data.writeString(originVideoPath);
                data.writeString(title);
                data.writeInt(width);
                data.writeInt(height);
                data.writeLong(duration);
                call(TRANSACTION_reportComplete, data);
            }

            @Override
            public void finishCompose() throws RemoteException {
                call(TRANSACTION_finishCompose, start());
            }

            @Override
            public void callMethod(Bundle bundle) throws RemoteException {
                Parcel data = start();
                if (bundle != null) {
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_callMethod, data);
            }

            @Override
            public void registerCallback(IServerCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void unregisterCallback(IServerCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_unregisterCallback, data);
            }
        }
    }
}
