/*
 * Supplies the component's bindings. It gives the application context taken from the base context
 * and a shared-preferences file opened with that context. It also gives a SaleClient built from
 * both, and the PCON manager returned by its static get.
 */
package com.amazon.tv.notificationcenter.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;

import dagger.Provides;

/**
 * Module which provides the notification center's dependencies
 */
@dagger.Module(includes = {})
public class NotificationCenterModule {

    private final Context baseContext;

    public NotificationCenterModule(Context baseContext) {
        this.baseContext = baseContext;
    }

    @Provides
    public Context provideContext() {
        return baseContext.getApplicationContext();
    }

    @Provides
    public SaleClient provideNotificationCenterClient(Context context,
                                               SharedPreferences sharedPreferences) {
        return new SaleClient(context, sharedPreferences);
    }

    @Provides
    public SharedPreferences providerNotificationCenterSharedPrefs(Context context) {
        // MODE_PRIVATE keeps the file private to this app, and asking for the same name again
        // returns the same preferences file.
        SharedPreferences sharedPrefs = context.getSharedPreferences("notificationcenter.dat",
                Context.MODE_PRIVATE);
        return sharedPrefs;
    }

    @Provides
    public NotificationCenterPCONManager provideNotificationCenterPCONManager() {
        return NotificationCenterPCONManager.get();
    }
}
