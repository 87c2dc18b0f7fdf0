/*
 * Binds to the Play services advertising-id service, waits on a one-slot queue for the binder
 * given to onServiceConnected, then makes two raw binder transactions: one reads the id string and
 * one reads the limit-ad-tracking flag. Once binding has succeeded, the connection is unbound in a
 * finally block, whether the reads worked, threw or timed out. Each transaction writes the
 * interface token first and reads the reply's exception header before its value, which is the
 * layout an AIDL stub expects.
 */
package com.solratec.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the Google advertising id from the Play services identifier service through its binder
 * interface. Without Play services (e.g. under Robolectric) getAdvertisingIdInfo throws, and
 * callers keep an empty GAID.
 */
public class GaidUtil {
	private static final String GMS_PACKAGE = "com.google.android.gms";
	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final int TRANSACTION_IS_LIMIT_AD_TRACKING = 2;

	/**
	 * Immutable pair returned to callers; the id is whatever string the reply held, which can be
	 * null.
	 */
	public static class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/**
	 * Blocks until the service answers (at most 10 s), so it must run off the main thread, where
	 * the service connection is delivered. Throws when Play services is missing or does not answer.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws Exception {
		// Waiting here on the main thread would block the very thread that has to run
		// onServiceConnected, so poll could only time out.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("getAdvertisingIdInfo called on the main thread");
		}
		// Throws NameNotFoundException when Play services is not installed.
		context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);

		// Capacity 1: offer never blocks the delivering thread, it just drops any binder after the
		// first, and poll takes that first one.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service != null) {
					binders.offer(service);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
		// Fails at once with IOException rather than waiting the full 10 seconds for a connection
		// that will not come.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("advertising id service not available");
		}
		try {
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new TimeoutException("advertising id service did not answer");
			}
			return new Info(readId(binder), readLimitAdTracking(binder));
		} finally {
			context.unbindService(connection);
		}
	}

	private static String readId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			binder.transact(TRANSACTION_GET_ID, data, reply, 0);
			// Rethrows any exception the service wrote into the reply, before the string is read.
			reply.readException();
			return reply.readString();
		} finally {
			// Both parcels go back to the pool even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean readLimitAdTracking(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_DESCRIPTOR);
			data.writeInt(1);
			binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
