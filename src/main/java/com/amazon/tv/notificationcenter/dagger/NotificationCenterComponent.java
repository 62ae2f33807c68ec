/*
 * Declares the injection component whose bindings come from NotificationCenterModule.
 */
package com.amazon.tv.notificationcenter.dagger;

import dagger.Component;

@Component(modules = NotificationCenterModule.class)
public interface NotificationCenterComponent {
}
