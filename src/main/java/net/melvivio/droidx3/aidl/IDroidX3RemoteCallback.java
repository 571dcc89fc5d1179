/*
 * Defines the Binder contract the service uses to reach back into a client: it can ask the client
 * for its package name and report an action type with an event type. It follows the same pattern
 * as IDroidX3Remote: asInterface picks the local Stub or a Proxy, Proxy parcels the arguments and
 * transacts, and Stub.onTransact unparcels them in the same order and calls the abstract method.
 * Its interface token differs from IDroidX3Remote's, so enforceInterface throws for a Parcel
 * tagged with the other interface's token.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDroidX3RemoteCallback extends IInterface {
	
	public String getPackageName() throws android.os.RemoteException ;
	public void callbackAction( int actionType, int eventType ) throws android.os.RemoteException ;
	
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IDroidX3RemoteCallback {
		private static final String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}


		/**
		 * Cast an IBinder object into an net.melvivio.droidx3.aidl.IDroidX3RemoteCallback
		 * interface, generating a proxy if needed.
		 */
		public static net.melvivio.droidx3.aidl.IDroidX3RemoteCallback asInterface(
				IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof net.melvivio.droidx3.aidl.IDroidX3RemoteCallback)))
			{
				return ((net.melvivio.droidx3.aidl.IDroidX3RemoteCallback) iin);
			}
			return new net.melvivio.droidx3.aidl.IDroidX3RemoteCallback.Stub.Proxy(obj);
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
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_callbackAction:
			{
				data.enforceInterface(DESCRIPTOR);
				// actionType is read before eventType, matching the order in which
				// Proxy.callbackAction writes them.
				int actionType = data.readInt();
				int eventType = data.readInt();
				callbackAction(actionType, eventType);
				reply.writeNoException();
				
				break;
			}
			case TRANSACTION_getPackageName:
			{
				data.enforceInterface(DESCRIPTOR);

				String packageName = getPackageName();
				reply.writeNoException();
				// The exception header is written before the string, which is the order
				// Proxy.getPackageName reads them: readException, then readString.
				reply.writeString(packageName);
				
				break;
			}
			default:
			{
				return super.onTransact(code, data, reply, flags);
			}
			}
			return true;
		}

		private static class Proxy implements
				net.melvivio.droidx3.aidl.IDroidX3RemoteCallback
		{
			public static IDroidX3RemoteCallback sDefaultImpl;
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
			
			public void callbackAction( int actionType, int eventType ) throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt( actionType );
					_data.writeInt( eventType );
				
					// Falls back to the default implementation when the remote side did not handle the call
					if (!remote.transact(Stub.TRANSACTION_callbackAction, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						Stub.getDefaultImpl().callbackAction(actionType, eventType);
					}
					else
					{
						// The reply is checked for a remote exception only when the remote side
						// handled the call or no default is set.
						_reply.readException();
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
			
			public String getPackageName()
					throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!remote.transact(Stub.TRANSACTION_getPackageName, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						// With a default set and the transaction unhandled, the result comes from
						// that default, which is null if it is a Default instance.
						_result = Stub.getDefaultImpl().getPackageName();
					}
					else
					{
						_reply.readException();
						_result = (_reply.readString());
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}


		}

		/**
		 * Codes 1 and 2 here overlap IDroidX3Remote's numbers; the descriptor check is what keeps
		 * the two interfaces apart.
		 */
		public static final int TRANSACTION_callbackAction = (IBinder.FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_getPackageName = (IBinder.FIRST_CALL_TRANSACTION + 1);

		/**
		 * Same rule as IDroidX3Remote.Stub.setDefaultImpl: only the first non-null value is kept,
		 * in a static slot of its own for this interface.
		 */
		public static boolean setDefaultImpl(IDroidX3RemoteCallback sDefaultImpl)
		{
			if (Stub.Proxy.sDefaultImpl == null && sDefaultImpl != null)
			{
				Stub.Proxy.sDefaultImpl = sDefaultImpl;
				return true;
			}
			return false;
		}

		public static IDroidX3RemoteCallback getDefaultImpl()
		{
			return Stub.Proxy.sDefaultImpl;
		}
	}

	/**
	 * Empty implementation whose getPackageName and asBinder both return null.
	 */
	class Default implements IDroidX3RemoteCallback{
		@Override
		public String getPackageName() {
			return null;
		}

		@Override
		public void callbackAction(int actionType, int eventType) {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

}
