/*
 * Dagger factory that binds Context to the module's provideContext. The component builds it
 * through create() and then calls get() wherever a Context is injected.
 */
package com.amazon.tv.notificationcenter.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * get() asks the module each time; the module hands out the application context.
 */
public final class NotificationCenterModule_ProvideContextFactory implements Factory<Context> {
  private final NotificationCenterModule module;

  public NotificationCenterModule_ProvideContextFactory(NotificationCenterModule module) {  
    this.module = module;
  }

  @Override
  public Context get() {  
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
            module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(NotificationCenterModule module) {
    return new NotificationCenterModule_ProvideContextFactory(module);
  }
}
