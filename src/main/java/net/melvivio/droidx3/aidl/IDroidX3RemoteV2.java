/*
 * Lets a client call a remote service across a binder, running actions for a package and
 * registering or removing callbacks. On the service side, Stub reads each incoming transaction,
 * checks its interface token and passes the unpacked arguments to the service's own methods. On
 * the client side, Proxy writes the same arguments in the same order and reads back the result.
 * Both sides rely on the shared descriptor and transaction codes. Default holds no-op answers that
 * can be installed with setDefaultImpl; Proxy uses it only when a transaction comes back as not
 * handled.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDroidX3RemoteV2 extends android.os.IInterface
{

	public void executeAction(String packageName, int actionType,
			net.melvivio.droidx3.aidl.DroidXActionInfoV2 actionInfo)
			throws android.os.RemoteException;

	public boolean registerCallback(
			net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback)
			throws android.os.RemoteException;

	public boolean unregisterCallback(
			net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback)
			throws android.os.RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IDroidX3RemoteV2
	{
		/**
		 * Every Proxy call writes this token first, and enforceInterface checks it on arrival. A
		 * mismatch makes enforceInterface throw a SecurityException instead of dispatching.
		 */
		private static final String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteV2";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an net.melvivio.droidx3.aidl.IDroidX3RemoteV2
		 * interface, generating a proxy if needed.
		 */
		public static net.melvivio.droidx3.aidl.IDroidX3RemoteV2 asInterface(
				IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// A binder from the same process returns the object attached in the constructor, so
			// calls skip parceling. A binder from another process returns null here and gets
			// wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof net.melvivio.droidx3.aidl.IDroidX3RemoteV2)))
			{
				return ((net.melvivio.droidx3.aidl.IDroidX3RemoteV2) iin);
			}
			return new net.melvivio.droidx3.aidl.IDroidX3RemoteV2.Stub.Proxy(obj);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			// Answers the descriptor without enforceInterface, so a caller can learn which
			// interface this binder serves.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback;
				// A null callback sent by the Proxy arrives as a null binder, and asInterface
				// turns it back into null.
				callback = net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2.Stub
						.asInterface(data.readStrongBinder());
				boolean registered = registerCallback(callback);
				reply.writeNoException();
				// Booleans travel as ints. Proxy reads any nonzero value as true.
				reply.writeInt(registered ? 1:0);
				break;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback;
				callback = net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2.Stub
						.asInterface(data.readStrongBinder());
				boolean unregistered = unregisterCallback(callback);
				reply.writeNoException();
				reply.writeInt(unregistered ? 1:0);
				break;
			}
			case TRANSACTION_executeAction:
			{
				data.enforceInterface(DESCRIPTOR);
				String packageName = data.readString();
				int actionType = data.readInt();
				DroidXActionInfoV2 actionInfo;
				// A leading int marks whether actionInfo follows. 0 means null; any other value
				// means a DroidXActionInfoV2 parcel comes next, matching the Proxy's write order.
				if ((0 != data.readInt()))
				{

					actionInfo = DroidXActionInfoV2.CREATOR.createFromParcel(data);
				}
				else
				{
					actionInfo = null;
				}
				executeAction(packageName, actionType, actionInfo);
				reply.writeNoException();
				break;
			}
			default:
			{
				// Codes not handled here go to Binder's own handling, which reports the call as
				// not handled.
				return super.onTransact(code, data, reply, flags);
			}
			}
			// Each case that breaks out of the switch ends here, telling the binder the call was
			// handled.
			return true;
		}

		private static class Proxy implements
				net.melvivio.droidx3.aidl.IDroidX3RemoteV2
		{
			/**
			 * Shared by all proxies and set at most once, through setDefaultImpl.
			 */
			public static IDroidX3RemoteV2 sDefaultImpl;
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			public IBinder asBinder()
			{
				return remote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public boolean registerCallback(
					net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback != null)) ? (callback
							.asBinder()) : (null)));
					// Falls back to the default implementation when the remote side did not handle the call
					if (!remote.transact(Stub.TRANSACTION_registerCallback, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						return Stub.getDefaultImpl().registerCallback(callback);
					}
					// Rethrows an exception the service wrote into the reply. After
					// writeNoException it returns normally, and the result int follows.
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean unregisterCallback(
					net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 callback)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback != null)) ? (callback
							.asBinder()) : (null)));
					// Falls back to the default only when transact reports the call as not handled
					// and a default has been installed.
					if (!remote.transact(Stub.TRANSACTION_unregisterCallback, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						return Stub.getDefaultImpl().unregisterCallback(callback);
					}
					_reply.readException();
					_result = (0 != _reply.readInt());
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void executeAction(String packageName, int actionType,
					net.melvivio.droidx3.aidl.DroidXActionInfoV2 actionInfo)
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeInt(actionType);
					if ((actionInfo != null))
					{
						// Writes marker 1 and then the parcel, or marker 0 alone for null, in the
						// order Stub reads them.
						_data.writeInt(1);
						actionInfo.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					if (!remote.transact(Stub.TRANSACTION_executeAction, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						// On this path the reply was never filled, so readException is skipped.
						Stub.getDefaultImpl().executeAction(packageName, actionType, actionInfo);
					}
					else
					{
						_reply.readException();
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Both sides must use the same offsets from FIRST_CALL_TRANSACTION. Reordering them sends
		 * calls to the wrong method on a peer that still uses the old values.
		 */
		public static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_executeAction = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public static boolean setDefaultImpl(IDroidX3RemoteV2 sDefaultImpl)
		{
			// Only the first non-null default is kept. For example, after one successful call, a
			// second call returns false and leaves the first default in place.
			if (Stub.Proxy.sDefaultImpl == null && sDefaultImpl != null)
			{
				Stub.Proxy.sDefaultImpl = sDefaultImpl;
				return true;
			}
			return false;
		}

		public static IDroidX3RemoteV2 getDefaultImpl()
		{
			return Stub.Proxy.sDefaultImpl;
		}
	}

	/**
	 * Answers false to both callback calls, does nothing for actions and has no binder. An
	 * instance can be passed to setDefaultImpl as the fallback.
	 */
	class Default implements IDroidX3RemoteV2{

		@Override
		public boolean registerCallback(IDroidX3RemoteCallbackV2 callback) {
			return false;
		}

		@Override
		public boolean unregisterCallback(IDroidX3RemoteCallbackV2 callback) {
			return false;
		}

		@Override
		public void executeAction(String packageName, int actionType, DroidXActionInfoV2 actionInfo) {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
