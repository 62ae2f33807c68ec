/*
 * Builds the explicit intents that start or redirect ContextMenuActivity. A show intent carries
 * the client's three PendingIntents, the title, the option names and ids as two parallel lists in
 * the options' order, and the option count. The activity reads all of these by the package-private
 * keys declared here. A cancel intent carries only its action.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * The key strings are package-private, so only classes in this package, such as the activity, read
 * or write them.
 */
public final class ContextMenuIntentUtils {
    /* package */ static final String ACTION_CONTEXT_MENU_SHOW = "ACTION_CONTEXT_MENU_SHOW";
    /* package */ static final String ACTION_CONTEXT_MENU_CANCEL = "ACTION_CONTEXT_MENU_CANCEL";
    /* package */ static final String ACTION_CONTEXT_MENU_LOADING = "ACTION_CONTEXT_MENU_LOADING";
    /* package */ static final String ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING =
            "ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING";

    /* package */ static final String BROADCAST_MENU_ITEM_SELECTED = "BROADCAST_MENU_ITEM_SELECTED";
    /* package */ static final String BROADCAST_MENU_CANCELED = "BROADCAST_MENU_CANCELED";
    /* package */ static final String BROADCAST_MENU_BACK_PRESSED = "BROADCAST_MENU_BACK_PRESSED";

    /* package */ static final String MENU_TITLE_EXTRA = "MENU_TITLE_EXTRA";
    /* package */ static final String MENU_ITEM_NAMES_EXTRA = "MENU_ITEM_NAMES_EXTRA";
    /* package */ static final String MENU_ITEM_IDS_EXTRA = "MENU_ITEM_IDS_EXTRA";
    /* package */ static final String MENU_NUM_ITEMS_EXTRA = "MENU_NUM_ITEMS_EXTRA";


    private static Intent createIntent(final Context context) {
        // Targets ContextMenuActivity by class, so every intent built here reaches it whatever its
        // action.
        return new Intent(context, ContextMenuActivity.class);
    }

    private static Intent createIntentWithBroadcasts(final Context context,
                                             PendingIntent menuItemSelectedBroadcast,
                                             PendingIntent menuCanceledBroadcast,
                                             PendingIntent menuBackPressedBroadcast) {
        final Intent intent = createIntent(context);
        // Null arguments are stored as null extras. The activity checks the canceled and
        // back-pressed ones for null before sending them.
        intent.putExtra(BROADCAST_MENU_ITEM_SELECTED, menuItemSelectedBroadcast);
        intent.putExtra(BROADCAST_MENU_CANCELED, menuCanceledBroadcast);
        intent.putExtra(BROADCAST_MENU_BACK_PRESSED, menuBackPressedBroadcast);
        return intent;
    }

    public static Intent createShowContextMenuIntent(final Context context,
                                               final String menuTitle,
                                               final ArrayList<ContextMenuOption> menuOptions,
                                               final PendingIntent menuItemSelectedBroadcast,
                                               final PendingIntent menuCanceledBroadcast,
                                               final PendingIntent menuBackPressedBroadcast) {
        final Intent contextMenuIntent = createIntentWithBroadcasts(context, menuItemSelectedBroadcast,
                menuCanceledBroadcast, menuBackPressedBroadcast);
        contextMenuIntent.setAction(ACTION_CONTEXT_MENU_SHOW);
        contextMenuIntent.putExtra(MENU_TITLE_EXTRA, menuTitle);
        contextMenuIntent.putStringArrayListExtra(MENU_ITEM_NAMES_EXTRA, getOptionNameList(menuOptions));
        contextMenuIntent.putIntegerArrayListExtra(MENU_ITEM_IDS_EXTRA, getOptionIdList(menuOptions));
        // The count is sent separately, and the activity rejects the menu unless the count is
        // above zero and equals both list sizes. An empty options list therefore yields a menu
        // that finishes at once.
        contextMenuIntent.putExtra(MENU_NUM_ITEMS_EXTRA, menuOptions.size());
        return contextMenuIntent;
    }

    public static Intent createCancelContextMenuIntent(final Context context) {
        // No PendingIntents or options are attached; the activity handles this action by finishing
        // without reporting a cancel.
        return createIntent(context).setAction(ACTION_CONTEXT_MENU_CANCEL);
    }

    /**
     * Names and ids are collected by two loops over the same list, so index i in each list refers
     * to the same option.
     */
    private static ArrayList<String> getOptionNameList(final ArrayList<ContextMenuOption> options) {
        final ArrayList<String> optionNames = new ArrayList<>();
        for (final ContextMenuOption option : options) {
            optionNames.add(option.getName());
        }
        return optionNames;
    }

    private static ArrayList<Integer> getOptionIdList(final ArrayList<ContextMenuOption> options) {
        final ArrayList<Integer> optionIds = new ArrayList<>();
        for (final ContextMenuOption option : options) {
            optionIds.add(option.getId());
        }
        return optionIds;
    }
}
