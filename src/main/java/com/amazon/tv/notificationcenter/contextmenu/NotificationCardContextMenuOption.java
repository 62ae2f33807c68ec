/*
 * Lists the entries of a notification card's context menu and builds that menu for one card. Each
 * constant holds a string resource for its label and uses its ordinal as its menu id, which the
 * card handler maps back through values(), so reordering the constants changes the ids.
 * generateContextMenu walks CARD_OPTIONS in order. It drops manage for system apps outside the
 * whitelist, dismiss for cards that are not dismissible, and the three broadcast entries unless
 * Utils.isISDBSupported is true, then attaches the handler. The handler's manage action also reads
 * the static map.
 */
package com.amazon.tv.notificationcenter.contextmenu;

import android.app.Activity;
import android.content.Context;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu;
import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.amazon.tv.notificationcenter.utils.PackageManagerUtils;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

public enum NotificationCardContextMenuOption {
    DISMISS(R.string.dismiss),
    DISMISS_ALL(R.string.dismiss_all),
    CS1_BROADCAST_MESSAGE(R.string.cs1_message),
    CS2_BROADCAST_MESSAGE(R.string.cs2_message),
    EMM_BROADCAST_MESSAGE(R.string.emm_broadcast_message),
    MANAGE(R.string.manage);

    /**
     * Sets the order in which entries appear in the menu; it matches the declaration order but not
     * the ids, which come from ordinals.
     */
    private static final List<NotificationCardContextMenuOption> CARD_OPTIONS =
            ImmutableList.of(DISMISS, DISMISS_ALL, CS1_BROADCAST_MESSAGE, CS2_BROADCAST_MESSAGE, EMM_BROADCAST_MESSAGE, MANAGE);

    /**
     * A map of system apps to the settings screen to see the notifications they send.
     * If an item in this map does not exist for a given system app, the default action
     * to open the notification app list will be used to open the app's notification settings.
     */
    public static final Map<String, String> SYSTEM_APP_TO_NOTIFICATIONS_SETTINGS_ACTION_FOR_MANAGE_MAP =
            ImmutableMap.of("com.amazon.venezia", "com.amazon.venezia.settings.action.NOTIFICATION_SETTINGS");

    /**
     * Whitelist of system apps that users are allowed to manage via the manage option.
     */
    public static final Set<String> WHITELISTED_SYSTEM_APPS =
            ImmutableSet.of("com.amazon.venezia", "com.amazon.tv.alexanotifications");

    private final int displayNameResources;

    NotificationCardContextMenuOption(int displayNameResources) {
        this.displayNameResources = displayNameResources;
    }

    public String getDisplayName(Context context) {
        return context.getString(displayNameResources);
    }

    /**
     * DISMISS is 0 and MANAGE is 5; the handler relies on this being the ordinal.
     */
    public int getId() {
        return this.ordinal();
    }

    public static ContextMenu generateContextMenu(Activity activity,
                                                  NotificationCard card,
                                                  NotificationCardContextMenuHandler menuHandler) {
        Preconditions.checkArgument(activity != null);
        Preconditions.checkArgument(card != null);
        Preconditions.checkArgument(menuHandler != null);

        final ContextMenu.Builder menuBuilder = new ContextMenu.Builder(activity);

        for (final NotificationCardContextMenuOption option : NotificationCardContextMenuOption.asList()) {
            // Only these two options depend on the card: manage on its package and dismiss on its
            // dismissible flag; every other option passes this check.
            if ((option == MANAGE && !NotificationCardContextMenuOption.shouldDisplayManage(activity, card.getPackageName())) ||
                    (option == DISMISS && !NotificationCardContextMenuOption.shouldDisplayDismiss(card))) {
                continue;
            }

            // Evaluated for each broadcast option, so the ISDB check runs up to three times per
            // menu.
            if (isBroadcastNotificationTypeOption(option) && !shouldDisplayBroadcastMessageOptions(activity)) {
                continue;
            }

            menuBuilder.addOption(option.getDisplayName(activity), option.getId());
        }

        menuBuilder.setMenuHandler(menuHandler);

        return menuBuilder.create();
    }

    /**
     * Any non-system app gets manage; a system app gets it only if it is in
     * WHITELISTED_SYSTEM_APPS, so an unlisted system package returns false.
     */
    public static boolean shouldDisplayManage(Context context, String packageName) {
        if (!PackageManagerUtils.isSystemApp(context.getPackageManager(), packageName)) {
            return true;
        }
        return WHITELISTED_SYSTEM_APPS.contains(packageName);
    }

    public static boolean shouldDisplayDismiss(NotificationCard card) {
        return card.isDismissible();
    }

    /**
     * Stricter than shouldDisplayManage: a whitelisted system app qualifies only if it has no
     * entry in the manage-action map, so of the two whitelisted packages only the one missing from
     * the map returns true.
     */
    public static boolean shouldDisplayInSettings(Context context, String packageName) {
        if (!PackageManagerUtils.isSystemApp(context.getPackageManager(), packageName)) {
            return true;
        }
        return WHITELISTED_SYSTEM_APPS.contains(packageName)
                && !SYSTEM_APP_TO_NOTIFICATIONS_SETTINGS_ACTION_FOR_MANAGE_MAP.containsKey(packageName);
    }

    public static boolean shouldDisplayBroadcastMessageOptions(Context context) {
        return Utils.isISDBSupported(context);
    }

    private static boolean isBroadcastNotificationTypeOption(NotificationCardContextMenuOption option) {
        return option == NotificationCardContextMenuOption.CS1_BROADCAST_MESSAGE
                || option == NotificationCardContextMenuOption.CS2_BROADCAST_MESSAGE
                || option == NotificationCardContextMenuOption.EMM_BROADCAST_MESSAGE;
    }

    public static List<NotificationCardContextMenuOption> asList() {
        return CARD_OPTIONS;
    }
}
