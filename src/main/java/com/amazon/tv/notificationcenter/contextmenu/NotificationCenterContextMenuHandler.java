/*
 * Carries out the choice made in the notification center's own context menu, as opposed to a
 * single card's menu. The integer id is the ordinal of NotificationCenterContextMenuOption, which
 * is mapped back through values() and dispatched by a switch. Settings launches the system
 * notification settings screen, and the three broadcast-message entries only log.
 */
package com.amazon.tv.notificationcenter.contextmenu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler;
import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;
import com.google.common.base.Preconditions;

public class NotificationCenterContextMenuHandler implements IContextMenuHandler {
    private static final String TAG = NotificationCenterContextMenuHandler.class.getSimpleName();

    private final Context context;
    private final NotificationCenterPCONManager parentalControlsManager;

    public NotificationCenterContextMenuHandler(Context context,
                                                NotificationCenterPCONManager parentalControlsManager) {
        // Only the context is checked; the parental-controls manager may be null.
        Preconditions.checkArgument(context != null);

        this.context = context;
        this.parentalControlsManager = parentalControlsManager;
    }

    @Override
    public void onMenuOptionSelected(int optionId) {
        // Ids are the four ordinals 0 to 3, with 3 being SETTINGS; any other value throws
        // ArrayIndexOutOfBoundsException.
        final NotificationCenterContextMenuOption option = NotificationCenterContextMenuOption.values()[optionId];
        onMenuOptionSelected(option);
    }

    public void onMenuOptionSelected(NotificationCenterContextMenuOption option) {
        switch (option) {
            case SETTINGS:
                onSettingsSelected();
                break;
            case CS1_BROADCAST_MESSAGE:
                onCheckForCS1MessageSelected();
                break;
            case CS2_BROADCAST_MESSAGE:
                onCheckForCS2MessageSelected();
                break;
            case EMM_BROADCAST_MESSAGE:
                onCheckForEMMBroadcastMessageSelected();
                break;

            default:
                // All four constants have a case, so this only fires for a constant without one.
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onMenuCanceled() {}

    /**
     * Unlike the card handler, this runs synchronously and reports through no hook.
     */
    public void onSettingsSelected() {
        final Intent intent = new Intent("com.amazon.device.settings.action.NOTIFICATION_SETTING");

        context.startActivity(intent);
    }

    public void onCheckForCS1MessageSelected() {
        Log.d(TAG, "Check for CS1 broadcast message option selected");
    }

    public void onCheckForCS2MessageSelected() {
        Log.d(TAG, "Check for CS2 broadcast message option selected");
    }

    public void onCheckForEMMBroadcastMessageSelected() {
        Log.d(TAG, "Check for EMM broadcast message option selected");
    }
}
