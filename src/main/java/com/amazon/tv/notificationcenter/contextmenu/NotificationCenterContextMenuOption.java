/*
 * Lists the entries of the notification center's context menu and builds that menu. Labels come
 * from string resources and ids are ordinals, which NotificationCenterContextMenuHandler turns
 * back into constants, so the declaration order fixes the ids. generateContextMenu adds the three
 * broadcast entries only when Utils.isISDBSupported returns true, and it always adds settings.
 */
package com.amazon.tv.notificationcenter.contextmenu;

import android.app.Activity;
import android.content.Context;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu;
import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

public enum NotificationCenterContextMenuOption {
    CS1_BROADCAST_MESSAGE(R.string.cs1_message),
    CS2_BROADCAST_MESSAGE(R.string.cs2_message),
    EMM_BROADCAST_MESSAGE(R.string.emm_broadcast_message),
    SETTINGS(R.string.settings);

    /**
     * Sets the display order, which here matches the declaration order.
     */
    private static final List<NotificationCenterContextMenuOption> CARD_OPTIONS =
            ImmutableList.of(CS1_BROADCAST_MESSAGE, CS2_BROADCAST_MESSAGE, EMM_BROADCAST_MESSAGE, SETTINGS);

    private final int displayNameResources;

    NotificationCenterContextMenuOption(int displayNameResources) {
        this.displayNameResources = displayNameResources;
    }

    public String getDisplayName(Context context) {
        return context.getString(displayNameResources);
    }

    /**
     * CS1 is 0, CS2 is 1, EMM is 2 and SETTINGS is 3; the ids stay the same when entries are
     * skipped, so with ISDB off the menu holds one entry with id 3.
     */
    public int getId() {
        return this.ordinal();
    }

    public static ContextMenu generateContextMenu(Activity activity,
                                                  NotificationCenterContextMenuHandler menuHandler) {
        Preconditions.checkArgument(activity != null);
        Preconditions.checkArgument(menuHandler != null);

        final ContextMenu.Builder menuBuilder = new ContextMenu.Builder(activity);

        for (final NotificationCenterContextMenuOption option : NotificationCenterContextMenuOption.asList()) {
            // Settings is the only entry that is never filtered.
            if (isBroadcastNotificationTypeOption(option) && !shouldDisplayBroadcastMessageOptions(activity)) {
                continue;
            }

            menuBuilder.addOption(option.getDisplayName(activity), option.getId());
        }

        menuBuilder.setMenuHandler(menuHandler);

        return menuBuilder.create();
    }

    public static boolean shouldDisplayBroadcastMessageOptions(Context context) {
        return Utils.isISDBSupported(context);
    }

    private static boolean isBroadcastNotificationTypeOption(NotificationCenterContextMenuOption option) {
        return option == NotificationCenterContextMenuOption.CS1_BROADCAST_MESSAGE
                || option == NotificationCenterContextMenuOption.CS2_BROADCAST_MESSAGE
                || option == NotificationCenterContextMenuOption.EMM_BROADCAST_MESSAGE;
    }

    public static List<NotificationCenterContextMenuOption> asList() {
        return CARD_OPTIONS;
    }
}
