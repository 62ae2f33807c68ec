/*
 * IntentService that wipes notification-center state. onCreate injects the preferences and the
 * store client; after that, each queued intent clears the shared preferences and calls the
 * client's reset, whatever the intent holds.
 */
package com.amazon.tv.notificationcenter.ftue;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.tv.notificationcenter.NotificationCenterSharedPrefs;
import com.amazon.tv.notificationcenter.client.SaleClient;

import javax.inject.Inject;

/**
 * Started by ResetReceiver. Each start clears the preferences and the store's blocked packages on
 * the service's worker thread.
 */
public class ResetService extends IntentService {

    @Inject
    SharedPreferences sharedPrefs;

    @Inject
    SaleClient client;

    public ResetService() {
        // IntentService uses this name for its worker thread.
        super("ResetService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to finish before any intent is handled; otherwise onHandleIntent would
        // find both fields null.
        DaggerAndroid.inject(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        NotificationCenterSharedPrefs.clear(sharedPrefs);
        // Runs after the preferences are cleared, on the same worker thread, one intent at a time.
        client.reset();
    }
}
