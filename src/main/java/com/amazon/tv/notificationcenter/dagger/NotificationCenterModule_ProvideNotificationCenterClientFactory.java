/*
 * Builds a SaleClient on each get by taking a context and shared preferences from their providers
 * and passing them to the module's method, then rejecting a null result. The component wraps this
 * factory in DoubleCheck, so get runs once per component there. create is a static shortcut for
 * the constructor that the component uses in initialize.
 */
package com.amazon.tv.notificationcenter.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.client.SaleClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationCenterModule_ProvideNotificationCenterClientFactory implements Factory<SaleClient> {
  private final NotificationCenterModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public NotificationCenterModule_ProvideNotificationCenterClientFactory(NotificationCenterModule module, Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider) {  
    this.module = module;  
    this.contextProvider = contextProvider;  
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public SaleClient get() {  
    // Both providers are resolved on every call. If the module returns null, a
    // NullPointerException carrying this message is thrown instead of injecting null.
    return Preconditions.checkNotNull(
            module.provideNotificationCenterClient(contextProvider.get(), sharedPreferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SaleClient> create(NotificationCenterModule module, Provider<Context> contextProvider, Provider<SharedPreferences> sharedPreferencesProvider) {
    return new NotificationCenterModule_ProvideNotificationCenterClientFactory(module, contextProvider, sharedPreferencesProvider);
  }
}
