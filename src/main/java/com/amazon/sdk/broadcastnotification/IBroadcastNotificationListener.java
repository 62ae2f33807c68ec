/*
 * Defines a Binder callback contract with two no-argument notifications. A remote caller uses
 * Proxy, which writes the interface token, sends a synchronous transaction with a fixed code and
 * checks the reply for a remote exception. On the receiving side, Stub.onTransact checks the
 * token, calls the implementer's method and writes an empty success reply. Both sides must agree
 * on DESCRIPTOR and the transaction codes.
 */
package com.amazon.sdk.broadcastnotification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of callback methods for client to create an implementation for communication with
 * BroadcastNotificationService
 */
public interface IBroadcastNotificationListener extends IInterface {
	public static abstract class Stub extends Binder implements
			IBroadcastNotificationListener {
		private static final String DESCRIPTOR = "com.amazon.sdk.broadcastnotification.IBroadcastNotificationListener";
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, so reordering them would send calls to
		 * the wrong method on a peer built with the old order.
		 */
		static final int TRANSACTION_onNotificationFetchSuccess = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onNotificationFetchStopSuccess = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast IBinder object into IBroadcastNotificationListener if possible, otherwise
		 * return a proxy object of an IBroadcastNotificationListener
		 */
		public static IBroadcastNotificationListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// When the binder lives in this process, the local object is returned directly, and
			// calls skip parceling.
			IInterface returnedInterface = obj.queryLocalInterface(DESCRIPTOR);
			if (returnedInterface != null
					&& returnedInterface instanceof IBroadcastNotificationListener) {
				return ((IBroadcastNotificationListener) returnedInterface);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the system's descriptor query with the interface name, not with a method
			// call.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onNotificationFetchSuccess: {
				// Rejects a parcel whose token does not match the one Proxy writes with
				// writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				onNotificationFetchSuccess();
				// Without this header, the caller's readException would misread the reply.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onNotificationFetchStopSuccess: {
				data.enforceInterface(DESCRIPTOR);
				onNotificationFetchStopSuccess();
				reply.writeNoException();
				return true;
			}

			}
			// Any code not handled above falls through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBroadcastNotificationListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Callback method for client to implement when the BroadcastNotificationService
			 * FetchNotification is successfully kicked off
			 */
			@Override
			public void onNotificationFetchSuccess() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so it blocks until the receiving side has
					// run onTransact.
					mRemote.transact(TRANSACTION_onNotificationFetchSuccess,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					// The finally block returns both pooled parcels even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Callback method for client to implement when the BroadcastNotificationService
			 * StopNotificationFetch is successfully kicked off
			 */
			
			@Override
			public void onNotificationFetchStopSuccess()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_onNotificationFetchStopSuccess,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
	
	/**
	 * Stub.onTransact calls this when the matching code arrives, and the remote proxy blocks until
	 * it returns.
	 */
	public void onNotificationFetchSuccess() throws RemoteException;
	
	public void onNotificationFetchStopSuccess() throws RemoteException;

}
