/*
 * Defines the Binder contract through which a client starts and stops notification fetching and
 * registers or deregisters callback listeners. Proxy packs each call into a parcel in a fixed
 * order: the token, then an int or a listener binder. It then sends a synchronous transaction and
 * reads back an exception header and, for the two fetch calls, an int result. Stub.onTransact
 * reads the fields in that same order, calls the implementation and writes the reply. Listeners
 * travel as binders and are rebuilt with IBroadcastNotificationListener.Stub.asInterface, so
 * callbacks can reach the client in the other process.
 */
package com.amazon.sdk.broadcastnotification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface for client to implement to create communication channel from client with
 * BroadcastNotificationService
 */
public interface IBroadcastNotificationService extends IInterface {

	public static abstract class Stub extends Binder implements
			IBroadcastNotificationService {
		private static final String DESCRIPTOR = "com.amazon.sdk.broadcastnotification.IBroadcastNotificationService";
		/**
		 * The four codes are consecutive offsets from FIRST_CALL_TRANSACTION, and Proxy and Stub
		 * must agree on each one.
		 */
		static final int TRANSACTION_fetchNotifications = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_stopNotificationFetch = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_deregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/**
		 * Cast the IBinder object into IBroadcastNotificationService if possible, otherwise
		 * return a proxy object for the IBroadcastNotificationService
		 */
		public static IBroadcastNotificationService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface returnedInterface = obj.queryLocalInterface(DESCRIPTOR);
			// A same-process binder is used as is, with no Proxy.
			if (((returnedInterface != null) && (returnedInterface instanceof IBroadcastNotificationService))) {
				return ((IBroadcastNotificationService) returnedInterface);
			}
			return new Proxy(obj);
		}

		/**
		 * Dispatches incoming transactions to the service methods
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_fetchNotifications: {
				data.enforceInterface(DESCRIPTOR);
				// The int is read here in the same position where Proxy wrote it, right after the
				// token.
				int fetchInterval = data.readInt();
				int fetchNotificationResult = fetchNotifications(fetchInterval);
				reply.writeNoException();
				// The result int follows the exception header, matching Proxy, which calls
				// readException before readInt.
				reply.writeInt(fetchNotificationResult);
				return true;
			}
			case TRANSACTION_stopNotificationFetch: {
				data.enforceInterface(DESCRIPTOR);
				// The single int argument is read and passed through unchanged, and the service's
				// int result is written back.
				int stopFetchResult = stopNotificationFetch(data.readInt());
				reply.writeNoException();
				reply.writeInt(stopFetchResult);
				return true;
			}
			case TRANSACTION_registerListener: {
				data.enforceInterface(DESCRIPTOR);
				// A null binder written by Proxy for a null listener becomes a null listener here,
				// because asInterface returns null for a null binder.
				registerListener(IBroadcastNotificationListener.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_deregisterListener: {
				data.enforceInterface(DESCRIPTOR);
				// Deregistration rebuilds the listener the same way as registration, so a listener
				// from another process reaches the service as a Proxy around the received binder.
				deregisterListener(IBroadcastNotificationListener.Stub
						.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			}
			// Codes outside this set go to Binder's default handler.
			return super.onTransact(code, data, reply, flag);
		}

		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IBroadcastNotificationService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Fetch notification periodically every fetchInterval, until 
			 * stopNotificationFetch is invoked
			 * @param fetchInterval the interval of notification fetch
			 */
			@Override
			public int fetchNotifications(int fetchInterval)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				// Returned only after a successful readInt; when readException or transact throws,
				// the exception propagates after the finally block has recycled both parcels.
				int fetchNotificationResult = 0;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(fetchInterval);
					// Flag 0 means a blocking call that waits for the service's reply.
					mRemote.transact(TRANSACTION_fetchNotifications, data,
							reply, 0);
					reply.readException();
					fetchNotificationResult = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return fetchNotificationResult;
			}

			/**
			 * Stop fetching notifications
			 */
			@Override
			public int stopNotificationFetch(int uniqueID)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int stopFetchResult = 0;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The argument is sent as a single int, and the service's int result is
					// returned to the caller.
					data.writeInt(uniqueID);
					mRemote.transact(TRANSACTION_stopNotificationFetch, data,
							reply, 0);
					reply.readException();
					stopFetchResult = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return stopFetchResult;

			}

			/**
			 * Registration of callback method to the BroadcastNotificationService
			 */
			
			@Override
			public void registerListener(IBroadcastNotificationListener mListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The listener's binder is written so the service side can call it back, and a
					// null listener is written as a null binder.
					data.writeStrongBinder((mListener != null) ? (mListener
							.asBinder()) : (null));
					mRemote.transact(TRANSACTION_registerListener, data, reply,
							0);
					// Rethrows here any exception the service reported through its reply header.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Deregistration of call back method to the BroadcastNotificationService
			 */
			@Override
			public void deregisterListener(
					IBroadcastNotificationListener mListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Deregistration writes the listener's binder the same way registration does,
					// so the service receives the binder of the same listener object.
					data.writeStrongBinder((mListener != null) ? mListener
							.asBinder() : null);
					mRemote.transact(TRANSACTION_deregisterListener, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
	
	/**
	 * Fetch notification periodically every fetchInterval, until 
	 * stopNotificationFetch is invoked
	 * @param fetchInterval the interval of notification fetch
	 */
	public int fetchNotifications(int fetchInterval) throws RemoteException;
	/**
	 * Stop notification fetch
	 */
	public int stopNotificationFetch(int fetchInterval) throws RemoteException;
	/**
	 * Registration of callback methods for client to implement and use to communicate with BroadcastNotificationService
	 */
	public void registerListener(IBroadcastNotificationListener mListener) throws RemoteException;
	/**
	 * Deregistration of listener
	 */
	public void deregisterListener(IBroadcastNotificationListener mListener) throws RemoteException;

}
