/*
 * Lets a push service be started even when `Context.startService` throws, by falling back to a
 * bind. A static registry maps each service name to its live instance; `onCreate` fills it and
 * `onDestroy` clears it. A second static map keeps at most one `ServiceConnection` per name.
 * `startServiceSafely` either posts the intent to a registered instance's handler or marks the
 * bind intent, so that `onBind` replays it through `onStartCommand`. Subclasses must return a
 * stable name from `getServiceName`, because both maps are keyed by it.
 */
package com.evtanix.android.pushservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

import unnamed.IntentUtils;
import unnamed.LogUtil;

public abstract class BaseService extends Service {

	/**
	 * Live instance per service name, so a failed start can still reach an already running
	 * service; its entries are added in `onCreate` and removed in `onDestroy`.
	 */
	private static Map<String,BaseService> runningServices = new HashMap<String,BaseService>();
	/**
	 * At most one binding per service name; an entry is removed on disconnect or in `onDestroy`,
	 * which lets a later `startServiceSafely` bind again.
	 */
	private static Map<String,ServiceConnection> serviceConnections = new HashMap<String,ServiceConnection>();
	/**
	 * Created in `onCreate` on the thread running it, so posted commands run on that thread and
	 * not on the caller's.
	 */
	private Handler handler;
	
	public abstract String getServiceName();
	
	@Override
	public IBinder onBind(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		boolean startFailed = IntentUtils.getBooleanExtra(intent, "startServiceFail", false);
		LogUtil.logDebug(getServiceName(), "onBind startServiceFail : "+startFailed);
		// A bind made after a failed start carries the flag, so the start command is replayed here
		// with flags -100 and startId 100 in place of the system values; the returned `Binder`
		// exposes no interface.
		if (startFailed) {
			onStartCommand(intent, -100, 100);
		}
		return new Binder();
	}
	
	public static void startServiceSafely(Context context, Intent intent, final String serviceName) {
		boolean startFailed = false;
		try {
			context.startService(intent);
		} catch (Exception e) {
			// startService失败时改用bind服务的方式做补偿
			LogUtil.logException(serviceName, e);
			// Example: `startService` throws and no instance is registered, so `startFailed`
			// becomes true; the bind below carries that flag and the new instance runs the command
			// in `onBind`.
			final BaseService service = runningServices.get(serviceName);
			if (service == null) {
				startFailed = true;
			} else {
				final Intent fIntent = intent;
				// 服务正在运行
				service.handler.post(new Runnable() {
					@Override
					public void run() {
						service.onStartCommand(fIntent,-100,100);
					}
				});
			}
		}
		// A bind is issued only when no connection exists for this name, even if `startService`
		// succeeded (then the flag is false); with a connection already in place, a failed start
		// reaches only an instance found in the registry.
		final ServiceConnection connection = serviceConnections.get(serviceName);
		if (connection == null) {
			final Context appContext = context.getApplicationContext();
			ServiceConnection conn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					LogUtil.logDebug(serviceName, "onServiceConnected");
				}
				@Override
				public void onServiceDisconnected(ComponentName name) {
					LogUtil.logDebug(serviceName, "onServiceDisconnected");
					// Identity check so that a disconnect from an older connection does not remove
					// a newer one stored under the same name.
					if (serviceConnections.get(serviceName) == this) {
						serviceConnections.remove(serviceName);
						unbindQuietly(appContext, this);
					}
				}
			};
			// The flag is written onto the caller's own intent before the bind.
			intent.putExtra("startServiceFail",startFailed);
			serviceConnections.put(serviceName, conn);
			context.getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logDebug(getServiceName(), "onCreate");
		runningServices.put(getServiceName(), this);
		handler = new Handler();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.logDebug(getServiceName(), "onStartCommand flags:"+flags);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logDebug(getServiceName(), "onDestroy");
		runningServices.remove(getServiceName());
		ServiceConnection conn = serviceConnections.remove(getServiceName());
		if (conn != null) {
			unbindQuietly(getApplicationContext(), conn);
		}
	}
	
	private static void unbindQuietly(Context context, ServiceConnection conn) {
		try {
			// `unbindService` throws `IllegalArgumentException` for a connection that is not
			// registered, which can happen when both disconnect handling and `onDestroy` try to
			// unbind.
			context.unbindService(conn);
		} catch (IllegalArgumentException e) {
			LogUtil.logException("BaseService", e);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.logDebug(getServiceName(), "onLowMemory");
	}
	
}
