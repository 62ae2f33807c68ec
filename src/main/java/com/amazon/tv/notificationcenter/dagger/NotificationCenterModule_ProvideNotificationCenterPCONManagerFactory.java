/*
 * Returns the PCON manager from the module's provider method on each get, and rejects a null
 * result with a NullPointerException.
 */
package com.amazon.tv.notificationcenter.dagger;

import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotificationCenterModule_ProvideNotificationCenterPCONManagerFactory implements Factory<NotificationCenterPCONManager> {
  private final NotificationCenterModule module;

  public NotificationCenterModule_ProvideNotificationCenterPCONManagerFactory(NotificationCenterModule module) {  
    this.module = module;
  }

  @Override
  public NotificationCenterPCONManager get() {  
    // Needs no inputs. Any reuse comes from the DoubleCheck wrapper the component puts around this
    // factory, not from here.
    return Preconditions.checkNotNull(
            module.provideNotificationCenterPCONManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NotificationCenterPCONManager> create(NotificationCenterModule module) {
    return new NotificationCenterModule_ProvideNotificationCenterPCONManagerFactory(module);
  }
}
