/*
 * Builds the app-wide dependency graph once, when the process starts. onCreate creates the
 * component from a module that holds this Application, then registers that component globally with
 * DaggerAndroid.setGraph.
 */
package com.amazon.tv.notificationcenter;

import android.app.Application;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.tv.notificationcenter.dagger.DaggerNotificationCenterComponent;
import com.amazon.tv.notificationcenter.dagger.NotificationCenterComponent;
import com.amazon.tv.notificationcenter.dagger.NotificationCenterModule;

public class NotificationCenterApplication extends Application
{
  private NotificationCenterComponent notificationCenterComponent;

  @Override
  public void onCreate()
  {
    super.onCreate();

    notificationCenterComponent = DaggerNotificationCenterComponent.builder()
      .notificationCenterModule(new NotificationCenterModule(this))
      .build();
    DaggerAndroid.setGraph(notificationCenterComponent);
  }
}
