/*
 * Dagger factory for SharedPreferences. get() first resolves a Context from the provider handed to
 * create(), then passes it to the module's providerNotificationCenterSharedPrefs. Because of this,
 * the context binding has to exist before this factory can produce anything.
 */
package com.amazon.tv.notificationcenter.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * get() opens the preferences on every call. The component wraps this factory in DoubleCheck so
 * only one is handed out.
 */
public final class NotificationCenterModule_ProviderNotificationCenterSharedPrefsFactory implements Factory<SharedPreferences> {
  private final NotificationCenterModule module;

  /**
   * Asked for a Context on every get(), before the module runs.
   */
  private final Provider<Context> contextProvider;

  public NotificationCenterModule_ProviderNotificationCenterSharedPrefsFactory(NotificationCenterModule module, Provider<Context> contextProvider) {  
    this.module = module;  
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {  
    // The order is fixed: resolve the context, call the module, then check the result. If the
    // module returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
            module.providerNotificationCenterSharedPrefs(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(NotificationCenterModule module, Provider<Context> contextProvider) {
    return new NotificationCenterModule_ProviderNotificationCenterSharedPrefsFactory(module, contextProvider);
  }
}
