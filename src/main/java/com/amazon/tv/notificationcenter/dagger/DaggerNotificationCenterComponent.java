/*
 * Builds the notification center's object graph from one NotificationCenterModule. The Builder
 * requires that module. The constructor runs initialize once to create every provider and member
 * injector, and each inject overload passes its target to the matching injector. The shared
 * preferences, sale client and PCON manager providers are wrapped in DoubleCheck, so each object
 * is made once per component and then reused, while the context provider is not wrapped. The
 * client provider depends on the context and preferences providers, so the order of assignments in
 * initialize matters.
 */
package com.amazon.tv.notificationcenter.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.NotificationCenterActivity;
import com.amazon.tv.notificationcenter.NotificationCenterActivity_MembersInjector;
import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.notificationcenter.count.NotificationCountProvider;
import com.amazon.tv.notificationcenter.count.NotificationCountProvider_MembersInjector;
import com.amazon.tv.notificationcenter.ftue.ResetService;
import com.amazon.tv.notificationcenter.ftue.ResetService_MembersInjector;
import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;
import com.amazon.tv.notificationcenter.settings.NotificationSettingsActivity;
import com.amazon.tv.notificationcenter.settings.NotificationSettingsActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerNotificationCenterComponent implements NotificationCenterComponent {
  /**
   * Not wrapped in DoubleCheck, so every get goes back to the module's factory.
   */
  private Provider<Context> provideContextProvider;

  private Provider<SharedPreferences> providerNotificationCenterSharedPrefsProvider;

  private Provider<SaleClient> provideNotificationCenterClientProvider;

  private Provider<NotificationCenterPCONManager> provideNotificationCenterPCONManagerProvider;

  private MembersInjector<NotificationCenterActivity> notificationCenterActivityMembersInjector;

  private MembersInjector<NotificationSettingsActivity> notificationSettingsActivityMembersInjector;

  private MembersInjector<NotificationCountProvider> notificationCountProviderMembersInjector;

  private MembersInjector<ResetService> resetServiceMembersInjector;

  private DaggerNotificationCenterComponent(Builder builder) {  
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideContextProvider = NotificationCenterModule_ProvideContextFactory.create(builder.notificationCenterModule);
    // DoubleCheck memoizes: the first get calls the factory and later gets return the same object,
    // so every injector below shares one preferences instance.
    this.providerNotificationCenterSharedPrefsProvider = DoubleCheck.provider(NotificationCenterModule_ProviderNotificationCenterSharedPrefsFactory.create(builder.notificationCenterModule, provideContextProvider));
    // The client is memoized the same way and is built from the context and the shared preferences
    // above.
    this.provideNotificationCenterClientProvider = DoubleCheck.provider(NotificationCenterModule_ProvideNotificationCenterClientFactory.create(builder.notificationCenterModule, provideContextProvider, providerNotificationCenterSharedPrefsProvider));
    this.provideNotificationCenterPCONManagerProvider = DoubleCheck.provider(NotificationCenterModule_ProvideNotificationCenterPCONManagerFactory.create(builder.notificationCenterModule));
    this.notificationCenterActivityMembersInjector = NotificationCenterActivity_MembersInjector.create(provideNotificationCenterClientProvider, providerNotificationCenterSharedPrefsProvider, provideNotificationCenterPCONManagerProvider);
    this.notificationSettingsActivityMembersInjector = NotificationSettingsActivity_MembersInjector.create(provideNotificationCenterClientProvider);
    this.notificationCountProviderMembersInjector = NotificationCountProvider_MembersInjector.create(provideNotificationCenterClientProvider, providerNotificationCenterSharedPrefsProvider);
    // ResetService's injector takes preferences first and then the client, the reverse of the
    // count provider injector's argument order.
    this.resetServiceMembersInjector = ResetService_MembersInjector.create(providerNotificationCenterSharedPrefsProvider, provideNotificationCenterClientProvider);
  }

  /**
   * Each overload only delegates, so the target's fields stay null until its own code calls the
   * matching inject.
   */
  public void inject(NotificationCenterActivity activity) {
    notificationCenterActivityMembersInjector.injectMembers(activity);
  }

  public void inject(NotificationSettingsActivity activity) {
    notificationSettingsActivityMembersInjector.injectMembers(activity);
  }

  public void inject(NotificationCountProvider provider) {
    notificationCountProviderMembersInjector.injectMembers(provider);
  }

  public void inject(ResetService service) {
    resetServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private NotificationCenterModule notificationCenterModule;
  
    private Builder() {  
    }
  
    /**
     * Throws IllegalStateException naming the module class if the module setter was never called.
     * The component does not keep the builder after initialize reads it.
     */
    public NotificationCenterComponent build() {  
      if (notificationCenterModule == null) {
        throw new IllegalStateException(NotificationCenterModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNotificationCenterComponent(this);
    }
  
    public Builder notificationCenterModule(NotificationCenterModule notificationCenterModule) {  
      // A null module is rejected here with a NullPointerException, so build's check only covers
      // the case where this setter was skipped.
      this.notificationCenterModule = Preconditions.checkNotNull(notificationCenterModule);
      return this;
    }
  }
}
