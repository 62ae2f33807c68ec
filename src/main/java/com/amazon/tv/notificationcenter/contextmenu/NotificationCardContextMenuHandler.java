/*
 * Carries out the action a user picks from a notification card's context menu. The menu reports an
 * integer id that is the option's ordinal, so onMenuOptionSelected maps it back through values()
 * and dispatches by switch. Manage opens a settings screen for the card's package. Dismiss and
 * dismiss-all call the shared client on a background AsyncTask and then report through the two
 * protected hooks, which do nothing here so subclasses can react when the work finishes or is
 * cancelled. The three broadcast-message options only log.
 */
package com.amazon.tv.notificationcenter.contextmenu;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler;
import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.google.common.base.Preconditions;

import java.util.List;

public class NotificationCardContextMenuHandler implements IContextMenuHandler {
    private static final String TAG = NotificationCardContextMenuHandler.class.getSimpleName();

    private final NotificationCard card;
    private final List<NotificationCard> notifications;
    private final Context context;
    private final SaleClient saleClient;

    public NotificationCardContextMenuHandler(Context context,
                                              SaleClient client,
                                              NotificationCard card,
                                              List<NotificationCard> notifications) {
        // Each failed check throws IllegalArgumentException; the notifications list is not checked
        // and may be null.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(client != null);
        Preconditions.checkArgument(card != null);

        this.context = context;
        saleClient = client;
        this.card = card;
        this.notifications = notifications;
    }

    @Override
    public void onMenuOptionSelected(int optionId) {
        // Ids are expected to come from getId; with six constants, any id outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        final NotificationCardContextMenuOption option = NotificationCardContextMenuOption.values()[optionId];
        onMenuOptionSelected(option);
    }

    public void onMenuOptionSelected(NotificationCardContextMenuOption option) {
        // All six constants have a case, so the default only fires for a constant without one.
        switch (option) {
            case DISMISS:
                NotificationCardContextMenuHandler.this.onDismissSelected();
                break;
            case DISMISS_ALL:
                NotificationCardContextMenuHandler.this.onDismissAllSelected();
                break;
            case MANAGE:
                NotificationCardContextMenuHandler.this.onManageSelected();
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
                throw new IllegalArgumentException("Invalid notification card, context menu option.");
        }
    }

    @Override
    public void onMenuCanceled() {}

    /**
     * Called after manage has launched its activity, and from onPostExecute once a dismiss
     * finishes; both run on the thread that called them or on the UI thread for AsyncTask
     * callbacks.
     */
    protected void onContextMenuSelectionHandled(NotificationCardContextMenuOption handledOption) {}

    protected void onContextMenuSelectionCancelled(NotificationCardContextMenuOption cancelledOption) {}

    public void onManageSelected() {
        Log.d(TAG, "Manage selected for notification.");

        final Intent intent;
        final String packageName = card.getPackageName();
        // A package with an entry in the map opens that app's own notification settings action;
        // any other package opens the generic notification app list, with the package name passed
        // as an extra.
        if (NotificationCardContextMenuOption.SYSTEM_APP_TO_NOTIFICATIONS_SETTINGS_ACTION_FOR_MANAGE_MAP.containsKey(packageName)) {
            intent = new Intent(NotificationCardContextMenuOption
                    .SYSTEM_APP_TO_NOTIFICATIONS_SETTINGS_ACTION_FOR_MANAGE_MAP.get(packageName));
        } else {
            intent = new Intent("com.amazon.device.settings.action.OPEN_NOTIFICATION_APP_LIST");
            intent.putExtra("com.amazon.device.settings..PACKAGE_NAME", card.getPackageName());
        }

        context.startActivity(intent);

        // Reported as handled right after the activity is started, without waiting for any result
        // from the settings screen.
        onContextMenuSelectionHandled(NotificationCardContextMenuOption.MANAGE);
    }

    public void onDismissAllSelected() {
        Log.d(TAG, "Dismiss all selected");

        // dismissAll runs on a background thread; onPostExecute then runs on the UI thread, or
        // onCancelled runs instead if the task is cancelled.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                saleClient.dismissAll();
                return null;
            }

            @Override
            protected void onCancelled() {
                onContextMenuSelectionCancelled(NotificationCardContextMenuOption.DISMISS_ALL);
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                onContextMenuSelectionHandled(NotificationCardContextMenuOption.DISMISS_ALL);
            }
        }.execute();
    }

    public void onDismissSelected() {
        Log.d(TAG, "Dismiss selected for notification.");

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The card id comes from the card given to the constructor, so only that one
                // notification is dismissed.
                saleClient.dismiss(card.getCardId());
                return null;
            }

            @Override
            protected void onCancelled() {
                onContextMenuSelectionCancelled(NotificationCardContextMenuOption.DISMISS);
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                onContextMenuSelectionHandled(NotificationCardContextMenuOption.DISMISS);
            }
        }.execute();
    }

    /**
     * These three options only log; no hook is called for them.
     */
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
