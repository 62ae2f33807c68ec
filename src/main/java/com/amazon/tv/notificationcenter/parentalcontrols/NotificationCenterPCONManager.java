/*
 * Eager singleton. The one instance is made when the class loads, and the private constructor
 * leaves get() as the only way to reach it.
 */
package com.amazon.tv.notificationcenter.parentalcontrols;

/**
 * Parental controls for the notification center. One instance per process.
 */
public final class NotificationCenterPCONManager {
    private static final NotificationCenterPCONManager INSTANCE = new NotificationCenterPCONManager();

    private NotificationCenterPCONManager() {
    }

    public static NotificationCenterPCONManager get() {
        return INSTANCE;
    }
}
