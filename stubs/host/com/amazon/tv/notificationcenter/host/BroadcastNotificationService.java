/*
 * Stand-in for the host's broadcast notification service of an ISDB tuner device, which this
 * machine lacks: keeps the registered listeners, runs one fetch at a time and reports its success,
 * and reports a stopped fetch. install() sets the device up the way the app looks for it.
 */
package com.amazon.tv.notificationcenter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.sdk.broadcastnotification.IBroadcastNotificationListener;
import com.amazon.sdk.broadcastnotification.IBroadcastNotificationService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BroadcastNotificationService extends Service {

    private static final String TAG = "BroadcastHost";

    public static final String HOST_PACKAGE = "com.amazon.tv.isdb.host";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<IBinder, IBroadcastNotificationListener> listeners = new LinkedHashMap<>();

    /** Mail type of the fetch under way, 0 for none. */
    private int fetchType;

    private final Runnable fetchDone = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "fetch of type " + fetchType + " done");
            for (IBroadcastNotificationListener listener : listenersNow()) {
                try {
                    listener.onNotificationFetchSuccess();
                } catch (RemoteException e) {
                    Log.e(TAG, "listener failed", e);
                }
            }
        }
    };

    private final IBroadcastNotificationService.Stub binder = new IBroadcastNotificationService.Stub() {
        /** Starts a fetch; its success is reported from the main looper. */
        @Override
        public int fetchNotifications(int type) {
            fetchType = type;
            handler.removeCallbacks(fetchDone);
            handler.post(fetchDone);
            return 0;
        }

        @Override
        public int stopNotificationFetch(int type) {
            handler.removeCallbacks(fetchDone);
            fetchType = 0;
            for (IBroadcastNotificationListener listener : listenersNow()) {
                try {
                    listener.onNotificationFetchStopSuccess();
                } catch (RemoteException e) {
                    Log.e(TAG, "listener failed", e);
                }
            }
            return 0;
        }

        @Override
        public void registerListener(IBroadcastNotificationListener listener) {
            synchronized (listeners) {
                listeners.put(listener.asBinder(), listener);
            }
        }

        @Override
        public void deregisterListener(IBroadcastNotificationListener listener) {
            synchronized (listeners) {
                listeners.remove(listener.asBinder());
            }
        }
    };

    /**
     * Makes the device an ISDB one: the system feature, an installed package whose metadata names
     * this service, and this service's binder handed to bindService for it. Returns the service.
     */
    public static BroadcastNotificationService install(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature("com.amazon.isdb.supported", true);
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = HOST_PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = HOST_PACKAGE;
        packageInfo.applicationInfo.metaData = new Bundle();
        packageInfo.applicationInfo.metaData.putString("com.amazon.tv.broadcastnotification",
                BroadcastNotificationService.class.getName());
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        final BroadcastNotificationService service = Robolectric.setupService(BroadcastNotificationService.class);
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(HOST_PACKAGE, BroadcastNotificationService.class.getName()), service.binder);
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** How many listeners are registered. */
    public int getListenerCount() {
        return listenersNow().size();
    }

    /** Mail type of the fetch under way, 0 when none is. */
    public int getFetchType() {
        return fetchType;
    }

    private ArrayList<IBroadcastNotificationListener> listenersNow() {
        synchronized (listeners) {
            return new ArrayList<>(listeners.values());
        }
    }
}
