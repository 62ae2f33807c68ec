/*
 * Sets a NotificationCountProvider's client and data-store fields from two providers. create only
 * wraps the constructor, and injectMembers calls each provider's get once for each target it
 * injects.
 */
package com.amazon.tv.notificationcenter.count;

import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.client.SaleClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationCountProvider_MembersInjector implements MembersInjector<NotificationCountProvider> {
  private final Provider<SaleClient> clientProvider;

  private final Provider<SharedPreferences> dataStoreProvider;

  public NotificationCountProvider_MembersInjector(Provider<SaleClient> clientProvider, Provider<SharedPreferences> dataStoreProvider) {  
    this.clientProvider = clientProvider;  
    this.dataStoreProvider = dataStoreProvider;
  }

  public static MembersInjector<NotificationCountProvider> create(Provider<SaleClient> clientProvider, Provider<SharedPreferences> dataStoreProvider) {
    return new NotificationCountProvider_MembersInjector(clientProvider, dataStoreProvider);
  }

  @Override
  public void injectMembers(NotificationCountProvider instance) {  
    // A null target fails here with a clear message, before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must stay visible to this package. Each get may
    // hand back a shared instance when the provider is a DoubleCheck wrapper.
    instance.client = clientProvider.get();  
    instance.dataStore = dataStoreProvider.get();
  }
}
