/*
 * Extends the client callback contract with two more result forms: a string result for an action
 * type, and a Map of results with an action and event type. Proxy writes each call's arguments in
 * a fixed order and transacts with its own code; Stub.onTransact reads them back in that order and
 * calls the abstract method, replying with only an exception header except for getPackageName,
 * which also returns a string. asInterface, the once-only default implementation and the no-op
 * Default class behave as in IDroidX3RemoteCallback, but the descriptor differs, so
 * enforceInterface here rejects a Parcel carrying that interface's token.
 */
package net.melvivio.droidx3.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IDroidX3RemoteCallbackV2 extends IInterface {
	
	public String getPackageName() throws android.os.RemoteException;
	public void callbackAction( int actionType, int eventType ) throws android.os.RemoteException ;
	public void callbackActionStr( int actionType, String result ) throws android.os.RemoteException ;
	/**
	 * The Map is raw-typed and crosses the process through Parcel.writeMap and readHashMap, so its
	 * keys and values must be types a Parcel can write.
	 */
	public void callbackActionMap(int actionType, int eventType, Map resultMap) throws android.os.RemoteException ;
	
	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IDroidX3RemoteCallbackV2 {
		private static final String DESCRIPTOR = "net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2";

		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2
		 * interface, generating a proxy if needed.
		 */
		public static net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2 asInterface(
				IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2)))
			{
				return ((net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2) iin);
			}
			return new net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2.Stub.Proxy(obj);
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
					int actionType = data.readInt();
					int eventType = data.readInt();
					callbackAction(actionType, eventType);
					reply.writeNoException();

					break;
				}
				case TRANSACTION_callbackActionStr:
				{
					data.enforceInterface(DESCRIPTOR);
					int actionType = data.readInt();
					// This may be null, since Proxy passes result to writeString unchanged.
					String result = data.readString();
					callbackActionStr(actionType, result);
					reply.writeNoException();

					break;
				}
				case TRANSACTION_callbackActionMap:
				{
					data.enforceInterface(DESCRIPTOR);
					int actionType = data.readInt();
					int eventType = data.readInt();

					// getClass() is the concrete Stub subclass, so its class loader is used to
					// rebuild any Parcelable or Serializable values in the map; the receiver
					// always gets a HashMap, whatever Map type was sent.
					Map resultMap = data.readHashMap(getClass().getClassLoader());
					callbackActionMap(actionType, eventType, resultMap);
					reply.writeNoException();

					break;
				}
				case TRANSACTION_getPackageName:
				{
					data.enforceInterface(DESCRIPTOR);

					String packageName = getPackageName();
					reply.writeNoException();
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
				net.melvivio.droidx3.aidl.IDroidX3RemoteCallbackV2
		{
			public static IDroidX3RemoteCallbackV2 sDefaultImpl;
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
						_reply.readException();
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public void callbackActionStr( int actionType, String result ) throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt( actionType );
					_data.writeString( result );

					if (!remote.transact(Stub.TRANSACTION_callbackActionStr, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						// On this path the default handles the call locally and the reply is never
						// read.
						Stub.getDefaultImpl().callbackActionStr(actionType, result);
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

			public void callbackActionMap( int actionType, int eventType, Map result ) throws android.os.RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt( actionType );
					_data.writeInt( eventType );
					// The map goes last, after the two ints, matching the read order in
					// onTransact: actionType, eventType, then readHashMap.
					_data.writeMap( result );

					if (!remote.transact(Stub.TRANSACTION_callbackActionMap, _data,
							_reply, 0) && Stub.getDefaultImpl() != null)
					{
						Stub.getDefaultImpl().callbackActionMap(actionType, eventType, result);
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

			public String getPackageName() throws android.os.RemoteException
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
		 * The codes run 1 to 4 in the order callbackAction, callbackActionStr, callbackActionMap,
		 * getPackageName; getPackageName is 4 here but 2 in IDroidX3RemoteCallback, so the two
		 * interfaces do not share codes even for methods with the same signature.
		 */
		public static final int TRANSACTION_callbackAction = (IBinder.FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_callbackActionStr = (IBinder.FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_callbackActionMap = (IBinder.FIRST_CALL_TRANSACTION + 2);
		public static final int TRANSACTION_getPackageName = (IBinder.FIRST_CALL_TRANSACTION + 3);

		/**
		 * Keeps only the first non-null value; later calls return false and change nothing.
		 */
		public static boolean setDefaultImpl(IDroidX3RemoteCallbackV2 sDefaultImpl)
		{
			if (Stub.Proxy.sDefaultImpl == null && sDefaultImpl != null)
			{
				Stub.Proxy.sDefaultImpl = sDefaultImpl;
				return true;
			}
			return false;
		}

		public static IDroidX3RemoteCallbackV2 getDefaultImpl()
		{
			return Stub.Proxy.sDefaultImpl;
		}
	}

	/**
	 * Every method does nothing or returns null, so as the default it makes unhandled calls silent
	 * and getPackageName null.
	 */
	class Default implements IDroidX3RemoteCallbackV2{

		@Override
		public String getPackageName() {
			return null;
		}

		@Override
		public void callbackAction(int actionType, int eventType) {

		}

		@Override
		public void callbackActionStr(int actionType, String result) {

		}

		@Override
		public void callbackActionMap(int actionType, int eventType, Map resultMap) {

		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

}
