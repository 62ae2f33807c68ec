/*
 * Dagger members injector for NotificationSettingsActivity that sets the activity's client field
 * from its SaleClient provider, and throws NullPointerException for a null instance instead of
 * injecting.
 */
package com.amazon.tv.notificationcenter.settings;

import com.amazon.tv.notificationcenter.client.SaleClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationSettingsActivity_MembersInjector
    implements MembersInjector<NotificationSettingsActivity> {
  private final Provider<SaleClient> clientProvider;

  public NotificationSettingsActivity_MembersInjector(Provider<SaleClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<NotificationSettingsActivity> create(
      Provider<SaleClient> clientProvider) {
    return new NotificationSettingsActivity_MembersInjector(clientProvider);
  }

  @Override
  public void injectMembers(NotificationSettingsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injectMembers call, so each injected activity gets whatever
    // that binding yields at that moment.
    instance.client = clientProvider.get();
  }
}
