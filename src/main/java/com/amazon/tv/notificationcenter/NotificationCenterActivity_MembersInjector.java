/*
 * Fills the three injectable fields of a NotificationCenterActivity from providers handed in at
 * construction. create and the constructor only store the providers. injectMembers asks each
 * provider for a value on every call and assigns it directly to the activity's fields, in the
 * order sale client, preferences, then parental-controls manager.
 */
package com.amazon.tv.notificationcenter;

import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationCenterActivity_MembersInjector
    implements MembersInjector<NotificationCenterActivity> {
  private final Provider<SaleClient> saleClientProvider;

  private final Provider<SharedPreferences> dataStoreProvider;

  private final Provider<NotificationCenterPCONManager> parentalControlsManagerProvider;

  public NotificationCenterActivity_MembersInjector(
      Provider<SaleClient> saleClientProvider,
      Provider<SharedPreferences> dataStoreProvider,
      Provider<NotificationCenterPCONManager> parentalControlsManagerProvider) {
    this.saleClientProvider = saleClientProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.parentalControlsManagerProvider = parentalControlsManagerProvider;
  }

  public static MembersInjector<NotificationCenterActivity> create(
      Provider<SaleClient> saleClientProvider,
      Provider<SharedPreferences> dataStoreProvider,
      Provider<NotificationCenterPCONManager> parentalControlsManagerProvider) {
    return new NotificationCenterActivity_MembersInjector(
        saleClientProvider, dataStoreProvider, parentalControlsManagerProvider);
  }

  @Override
  public void injectMembers(NotificationCenterActivity instance) {
    // A null activity fails fast with a NullPointerException before any provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called once per provider on every injection, so whether an activity receives a
    // shared or a fresh object depends on how each provider is scoped.
    instance.saleClient = saleClientProvider.get();
    instance.dataStore = dataStoreProvider.get();
    instance.parentalControlsManager = parentalControlsManagerProvider.get();
  }
}
