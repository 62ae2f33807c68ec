/*
 * Dagger members injector for ResetService: create wraps the two providers, and injectMembers
 * rejects a null instance, then assigns a value from each provider to the service's sharedPrefs
 * and client fields.
 */
package com.amazon.tv.notificationcenter.ftue;

import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.client.SaleClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetService_MembersInjector implements MembersInjector<ResetService> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  private final Provider<SaleClient> clientProvider;

  public ResetService_MembersInjector(
      Provider<SharedPreferences> sharedPrefsProvider, Provider<SaleClient> clientProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.clientProvider = clientProvider;
  }

  public static MembersInjector<ResetService> create(
      Provider<SharedPreferences> sharedPrefsProvider, Provider<SaleClient> clientProvider) {
    return new ResetService_MembersInjector(sharedPrefsProvider, clientProvider);
  }

  @Override
  public void injectMembers(ResetService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injectMembers call asks the providers again, so whether a service gets a shared or
    // fresh SharedPreferences and SaleClient depends on how those providers are bound.
    instance.sharedPrefs = sharedPrefsProvider.get();
    instance.client = clientProvider.get();
  }
}
