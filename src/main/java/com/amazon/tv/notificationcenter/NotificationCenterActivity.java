/*
 * Shows a horizontal row of notification cards read through saleClient, or an empty message when
 * there are none, and lets the remote open, dismiss or act on each card. onResume calls thaw,
 * which registers a content observer and starts a GetNotificationsTask; its result goes into the
 * adapter, whose change callbacks call updateUI to switch between the spinner, the grid and the
 * empty message. freeze undoes thaw and runs on pause and before a card dialog or card menu opens.
 * While the broadcast service is connected, menu options start a fetch for a mail type, and the
 * listener's success callback stops it. A one-minute timer rebinds the cards, and onPause and
 * onStop store the last read timestamp and the exit time in shared preferences.
 */
package com.amazon.tv.notificationcenter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.sdk.broadcastnotification.IBroadcastNotificationListener;
import com.amazon.sdk.broadcastnotification.IBroadcastNotificationService;
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuKeyListener;
import com.amazon.tv.leanback.widget.HorizontalGridView;
import com.amazon.tv.leanback.widget.OnChildViewHolderSelectedListener;
import com.amazon.tv.notificationcenter.adapter.NotificationCardList;
import com.amazon.tv.notificationcenter.adapter.NotificationsAdapter;
import com.amazon.tv.notificationcenter.client.SaleClient;
import com.amazon.tv.notificationcenter.client.sale.SaleContract;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCardContextMenuHandler;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCardContextMenuOption;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCenterContextMenuHandler;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCenterContextMenuOption;
import com.amazon.tv.notificationcenter.dialog.NoPendingIntentNotificationDialog;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.amazon.tv.notificationcenter.parentalcontrols.NotificationCenterPCONManager;
import com.amazon.tv.notificationcenter.utils.PendingIntentLauncher;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.amazon.tv.notificationcenter.utils.WordCaseConverter;
import com.amazon.venezia.ui.contextmenu.ContextMenuHint;
import com.amazon.venezia.ui.dialog.VeneziaDialogFragment;
import com.amazon.venezia.ui.widget.progressbar.AnimatedProgressCircle;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class NotificationCenterActivity extends Activity {

    private static final String TAG = "NC:" + NotificationCenterActivity.class.getSimpleName();

    /**
     * Used as both the first delay and the period of the refresh task, so the first refresh comes
     * one minute after scheduling and then once each minute.
     */
    private static final long UPDATE_TIME_STAMP_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * Filled by DaggerAndroid.inject in onCreate, as are the next two fields, and handed only to
     * the menu shown when there are no cards.
     */
    @Inject
    NotificationCenterPCONManager parentalControlsManager;

    /**
     * Called on background threads for getNotifications and dismiss, and handed to each card's
     * context menu handler.
     */
    @Inject
    SaleClient saleClient;

    /**
     * Holds the last exit time and the last read timestamp, read and written only through
     * NotificationCenterSharedPrefs.
     */
    @Inject
    SharedPreferences dataStore;

    /**
     * The Handler is made on the thread that constructs the activity, so onChange is posted to
     * that thread's looper and refreshNotifications runs there.
     */
    private final SALEChangeObserver observer = new SALEChangeObserver(new Handler());

    private HorizontalGridView notificationsGridView;

    private AnimatedProgressCircle progressCircle;

    private LinearLayout emptyLibraryMessageContainer;

    /**
     * True until the adapter's first full change callback, and then false for the rest of the
     * activity's life.
     */
    private boolean firstLoad = true;

    /**
     * Latest fetch started; it is not cleared when the task ends, so cancelFetch may cancel a task
     * that has already finished, which AsyncTask treats as a no-op.
     */
    private GetNotificationsTask currentFetchTask;

    private long startTime;

    private NotificationsAdapter notificationsAdapter;

    /**
     * One Timer for the activity's life: created in onCreate and cancelled in onDestroy.
     */
    private Timer timer;

    private ContextMenuHint contextMenuHint;

    private Context mContext;

    private IBroadcastNotificationService broadcastNotificationService;

    /**
     * Tracks that bindService was called, so onStop unbinds once per bind.
     */
    private boolean broadcastNotificationServiceBound;

    private LinearLayout checkForBroadcastContainer;

    /**
     * Zero means no broadcast fetch is pending; otherwise it holds the mail type passed to
     * fetchNotifications. updateUI and onResume skip the overlay and hint changes while it is
     * nonzero, and onPause stops the pending fetch.
     */
    private int broadcastMessageType = 0;

    /**
     * Non-null only while a refresh task is scheduled; it stops onResume from scheduling a second
     * one.
     */
    private TimerTask currTimestampRefreshTask;

    /**
     * Gets every key up and down from the activity. It consumes the menu key only when the row is
     * empty; otherwise it returns false so the per-card listener handles the key.
     */
    private final ContextMenuKeyListener globalContextMenuKeyListener = new ContextMenuKeyListener() {
        @Override
        protected boolean onMenuButtonUp(final Context context) {
            if (notificationsAdapter.getItemCount() != 0) {
                Log.d(TAG, "Not invoking global context menu because there are notifications.");

                return false;
            }

            Log.d(TAG, "Invoking global context menu because there are no notifications.");

            // The hint is hidden first so it does not sit over the menu.
            hideContextMenuHint();
            NotificationCenterContextMenuOption
                    .generateContextMenu(
                            NotificationCenterActivity.this,
                            getNotificationCenterContextMenuHandler())
                    .show();
            return true;
        }
    };


    /**
     * Builds the views, the adapter listeners and the timer only; the first fetch starts later,
     * when onResume calls thaw.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup DI
        DaggerAndroid.inject(this);

        setContentView(R.layout.activity_main);
        // Application context used for the service lookups in onStart.
        mContext = getApplicationContext();

        final TextView noNotificationsTitle = findViewById(R.id.app_loading_primary_message);
        noNotificationsTitle.setText(WordCaseConverter
                .convertToTitleCase(getString(R.string.no_new_notifications_msg)));

        // main container for overlaid menu button hint
        contextMenuHint = new ContextMenuHint();
        // The hint fragment is placed in the contextmenu_hint container; commit is asynchronous,
        // so the fragment is attached on a later pass of the main thread.
        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.contextmenu_hint, contextMenuHint);
        fragmentTransaction.commit();

        notificationsGridView = findViewById(R.id.notifications_list);
        // Keeps up to 100 offscreen card views bound so scrolling back does not rebind them.
        notificationsGridView.setItemViewCacheSize(100);
        notificationsGridView.styleAsRow(
                false,
                getResources().getDimensionPixelSize(R.dimen.card_height));
        notificationsGridView.setItemMargin(
                getResources().getDimensionPixelSize(R.dimen.notification_card_margin));
        notificationsGridView.setLayoutTransform(null);
        // Adds orientation and usage hint strings to the grid's accessibility node on every node
        // initialisation.
        notificationsGridView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putString("com.amazon.accessibility.orientationText",
                        getString(R.string.accessibility_nc_orientation_text));
                info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                        getString(R.string.accessibility_nc_usage_hint_text));
            }
        });

        emptyLibraryMessageContainer = findViewById(R.id.empty_message_container);
        checkForBroadcastContainer = findViewById(R.id.check_for_broadcast_notification);

        progressCircle = findViewById(R.id.loading_progress);
        progressCircle.setIndeterminate(true);
        progressCircle.setTrackAndBarColors(
                getResources().getColor(R.color.spinner_progress_bar_track_color),
                getResources().getColor(R.color.spinner_progress_bar_color));
        // Draws the spinning circle in a hardware layer.
        progressCircle.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        notificationsGridView.setItemAnimator(new DefaultItemAnimator());

        notificationsGridView.setGravity(Gravity.CENTER_VERTICAL);

        notificationsAdapter = new NotificationsAdapter(this);
        notificationsAdapter
                .setNotificationCardEventListener(
                        new NotificationsAdapter.NotificationCardEventListener() {
                            @Override
                            public void onClick(final NotificationCard card, final int position, final View view) {
                                Log.d(TAG, "Notification clicked");

                                if (card.getContentIntent() != null) {
                                    Log.d(TAG, "Sending content pending intent on click.");
                                    sendIntent(card.getContentIntent(), card.getPackageName());
                                } else if (!card.isAutoCancel()) {
                                    Log.d(TAG, "Notification has no content intent, launching secondary dialog!");
                                    // Stops refreshes and the observer so the list, and thus the
                                    // position given to the dialog's handler, does not change
                                    // while the dialog is up.
                                    freeze();
                                    final NoPendingIntentNotificationDialog noPendingIntentDialog =
                                            NoPendingIntentNotificationDialog
                                                    .newInstance(
                                                            card,
                                                            getNotificationContextMenuHandler(card, position));
                                    noPendingIntentDialog.setListener(new VeneziaDialogFragment.DialogListener() {
                                        @Override
                                        public void onDialogDismiss() {
                                            // The hint is hidden while the dialog is shown and
                                            // shown again when it is dismissed.
                                            showContextMenuHint();
                                        }

                                        @Override
                                        public void onDialogShown() {
                                            hideContextMenuHint();
                                        }
                                    });
                                    noPendingIntentDialog.show(getFragmentManager());
                                }

                                if (card.isAutoCancel()) {
                                    Log.d(TAG, "Dismissing notification on click.");

                                    // The dismiss goes to saleClient off the main thread, while
                                    // the card is removed from the adapter at once without waiting
                                    // for it.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            saleClient.dismiss(card.getCardId());

                                            return null;
                                        }
                                    }.execute();

                                    // Removal notifies the adapter observer registered below,
                                    // which calls updateUI and shows the empty message if this was
                                    // the last card.
                                    notificationsAdapter.remove(position);
                                }

                            }

                            @Override
                            protected void onContextMenuKeyPressed(final NotificationCard card,
                                                                   final int position) {
                                Log.d(TAG, "Context menu button clicked on notification.");

                                // Freezes before building the menu so the position and list
                                // snapshot given to its handler stay in step with the adapter.
                                freeze();

                                hideContextMenuHint();

                                NotificationCardContextMenuOption
                                        .generateContextMenu(
                                                NotificationCenterActivity.this,
                                                card, getNotificationContextMenuHandler(card,
                                                        position))
                                        .show();
                            }
                        });

        // Only full changes and removals call updateUI; inserts and moves do not. Full changes
        // come from setItems and from the timer's notifyDataSetChanged.
        notificationsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (firstLoad) {

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }
                    }.execute();

                    firstLoad = false;
                }

                updateUI();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateUI();
            }
        });
        notificationsGridView.setAdapter(notificationsAdapter);
        notificationsGridView
                .setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                    // Last position seen, so repeated callbacks for the same position are ignored.
                    private int selectedPos = RecyclerView.NO_POSITION;

                    @Override
                    public void onChildViewHolderSelected(
                            final RecyclerView parent,
                            final RecyclerView.ViewHolder child,
                            final int position,
                            final int subposition) {
                        super.onChildViewHolderSelected(parent, child, position, subposition);

                        // Reset on an empty row, so the first card selected after items come back
                        // is not taken for a repeat.
                        if (notificationsAdapter.getItemCount() == 0) {
                            // We have run out of items.
                            selectedPos = RecyclerView.NO_POSITION;
                            return;
                        }

                        if (selectedPos == position) {
                            return;
                        }

                        selectedPos = position;

                        final NotificationCard card = notificationsAdapter.getItemAt(position);

                        // getItemAt can return null for a position it has no card for; the
                        // callback then ends.
                        if (card == null) {
                            return;
                        }
                    }
                });

        timer = new Timer();

        // Captured on the main thread before the task starts, so it marks when onCreate ran rather
        // than when the task ran.
        final long entryTime = System.currentTimeMillis();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final long lastExitTime =
                        NotificationCenterSharedPrefs.getLastExitTime(dataStore);

                final long timeSinceLastExit = entryTime - lastExitTime;

                if (lastExitTime == 0 || timeSinceLastExit < 0) {
                    return null;
                } else {
                    return null;
                }
            }
        }.execute();
    }

    /**
     * Called from onResume. onPause does not cancel the task, so refreshes continue while paused
     * until onStop calls cancelTimestampRefreshTask.
     */
    private void scheduleTimestampRefreshTaskIfNecessary() {
        if (currTimestampRefreshTask != null) {
            return;
        }

        currTimestampRefreshTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the adapter call is posted
                // to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fires the adapter's onChanged, so every refresh also passes through
                        // updateUI.
                        notificationsAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        timer.scheduleAtFixedRate(
                currTimestampRefreshTask,
                UPDATE_TIME_STAMP_TIMEOUT_MILLIS,
                UPDATE_TIME_STAMP_TIMEOUT_MILLIS);
    }

    private void cancelTimestampRefreshTask() {
        if (currTimestampRefreshTask != null) {
            // A cancelled TimerTask cannot be scheduled again, so the field is cleared and the
            // next resume builds a fresh task.
            currTimestampRefreshTask.cancel();
            currTimestampRefreshTask = null;
        }
    }

    /**
     * The overlay and the hint are never shown together: showing one hides the other.
     */
    private void showCheckingForMessageOverlay() {
        hideContextMenuHint();
        checkForBroadcastContainer.setVisibility(View.VISIBLE);
    }

    private void hideCheckingForMessageOverlay() {
        // INVISIBLE keeps the overlay's layout space, unlike the GONE used for the other views.
        checkForBroadcastContainer.setVisibility(View.INVISIBLE);
        showContextMenuHint();
    }

    /**
     * The spinner is hidden here and in showGrid, so it is visible only until the first updateUI.
     */
    private void showEmptyMessage() {
        progressCircle.setVisibility(View.GONE);
        emptyLibraryMessageContainer.setVisibility(View.VISIBLE);
        notificationsGridView.setVisibility(View.GONE);
    }

    private void showGrid() {
        progressCircle.setVisibility(View.GONE);
        emptyLibraryMessageContainer.setVisibility(View.GONE);
        notificationsGridView.setVisibility(View.VISIBLE);
    }

    /**
     * With no fetch pending it hides the overlay and shows the hint. An empty row resets the
     * selection to 0 and shows the message; otherwise the grid is shown, and if it lacks focus it
     * takes focus and scrolls to the first card.
     */
    private void updateUI() {
        if(broadcastMessageType == 0)
            hideCheckingForMessageOverlay();

        if (notificationsAdapter.getItemCount() == 0) {
            notificationsGridView.setSelectedPosition(0);
            showEmptyMessage();
        } else {
            showGrid();

            if (!notificationsGridView.hasFocus()) {
                notificationsGridView.requestFocus();
                notificationsGridView.setSelectedPositionSmooth(0);
            }
        }
    }

    private void showContextMenuHint() {
        // Only shows when not already showing, so repeated calls from onResume and dialog
        // dismissal do not show it twice.
        if (!contextMenuHint.isShowing()) {
            contextMenuHint.show();
        }
    }

    private void hideContextMenuHint() {
        // Cancels the hint's pending task before hiding it.
        contextMenuHint.cancelTask();
        contextMenuHint.hide();
    }

    @Override
    public void onStart() {
        super.onStart();

        startTime = System.currentTimeMillis();

        // Binding happens only when Utils.isISDBSupported returns true and a service is found for
        // the metadata key; otherwise broadcast checks stay inert because the service reference
        // stays null.
        if (Utils.isISDBSupported(mContext)) {
            Log.i(TAG, "Bind to broadcast notification service");
            final Optional<Intent> optionalIntent = Utils.getServiceIntentByMetadataKey(getApplicationContext(), "com.amazon.tv.broadcastnotification");
            if (optionalIntent.isPresent()) {
                Log.d(TAG, "Binding to broadcast notification service");
                bindService(optionalIntent.get(), mBroadcastNotificationServiceConnection, Context.BIND_AUTO_CREATE);
                broadcastNotificationServiceBound = true;
            } else {
                Log.e(TAG, "Could not find broadcast notification service to bind");
            }
        }
    }

    /**
     * The hint is shown only when no broadcast fetch is pending. thaw then registers the observer
     * and starts a fetch, so each resume reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(broadcastMessageType == 0)
            showContextMenuHint();
        thaw();
        scheduleTimestampRefreshTaskIfNecessary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending broadcast fetch first; on success this resets broadcastMessageType to 0.
        if(broadcastMessageType != 0)
            stopGetBroadcastMessage();
        freeze();
        hideContextMenuHint();

        // Stores the first card's timestamp only if it is newer, so the stored value never goes
        // down: with a stored 1000, a first card at 1500 stores 1500, and one at 900 leaves 1000.
        if (notificationsAdapter.getItemCount() > 0) {
            final NotificationCard firstItem = notificationsAdapter.getItemAt(0);

            if (firstItem != null) {
                final long lastReadTimestamp =
                        NotificationCenterSharedPrefs.getLastReadTimestamp(dataStore);

                final long firstItemTimestamp = firstItem.getTimeStamp();

                if (firstItemTimestamp > lastReadTimestamp) {
                    Log.d(TAG, "Updating last read timestamp with: " + firstItemTimestamp);

                    NotificationCenterSharedPrefs
                            .setLastReadTimestamp(dataStore, firstItemTimestamp);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Deregistering happens only while a service reference is held, unbinding after every
        // bind, as a failed bind holds its connection too. The pending mail type is cleared in the
        // same step, so onResume shows the hint again.
        if (broadcastNotificationService != null) {
            Log.d(TAG, "Unbind from broadcast notification service, Deregister listener");
            try {
                broadcastMessageType = 0;
                broadcastNotificationService.deregisterListener(mListener);
            } catch (RemoteException e) {
                Log.e(TAG, "Remote exception while trying to deregister listener", e);
            }
        }
        if (broadcastNotificationServiceBound) {
            broadcastNotificationServiceBound = false;
            unbindService(mBroadcastNotificationServiceConnection);
        }

        // Cancels only the refresh task; the Timer stays alive for the next onResume.
        cancelTimestampRefreshTask();

        // Recorded at every stop so the next onCreate can read it as the last exit time.
        NotificationCenterSharedPrefs.setLastExitTime(dataStore, System.currentTimeMillis());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread; no task can be scheduled on it afterwards, which is fine because
        // the activity does not resume after destroy.
        timer.cancel();
    }

    private void unregisterContentObserver() {
        getContentResolver().unregisterContentObserver(observer);
    }

    private void registerContentObserver() {
        // notifyForDescendants is true, so a change to any URI under CONTENT_URI also triggers
        // onChange.
        getContentResolver().registerContentObserver(
                SaleContract.Notifications.CONTENT_URI,
                true,
                observer);
    }

    private void refreshNotifications() {
        fetchNotifications();
    }

    private void cancelRefresh() {
        cancelFetch();
    }

    /**
     * The adapter is frozen first, then the observer is removed and any fetch is cancelled, so no
     * new list reaches the adapter until thaw. Callers are onPause, the no-intent card dialog and
     * the card context menu.
     */
    private void freeze() {
        Log.d(TAG, "Freezing adapter!");

        notificationsAdapter.freeze();

        unregisterContentObserver();

        cancelRefresh();
    }

    /**
     * Reverses freeze in the same order; onResume is its only caller, so it always ends with a
     * fresh fetch.
     */
    private void thaw() {
        Log.d(TAG, "Thawing adapter!");

        notificationsAdapter.thaw();

        registerContentObserver();

        refreshNotifications();
    }

    private void fetchNotifications() {
        Log.d(TAG, "Fetching notifications.");

        // Cancelling with interrupt means the earlier task's onPostExecute is skipped, so only the
        // newest fetch can call setItems.
        cancelFetch();

        currentFetchTask = new GetNotificationsTask();
        currentFetchTask.execute();
    }

    private void cancelFetch() {
        if (currentFetchTask != null) {
            Log.d(TAG, "Cancelling existing notification fetch operation!");
            currentFetchTask.cancel(true);
        }
    }

    /**
     * The card, its index and the adapter list from toList are captured when the menu or dialog is
     * built; dismiss removes by that captured index.
     */
    private NotificationCardContextMenuHandler getNotificationContextMenuHandler(
            final NotificationCard card,
            final int index) {
        return new NotificationCardContextMenuHandler(this, saleClient, card, notificationsAdapter.toList()) {
            @Override
            public void onDismissAllSelected() {
                super.onDismissAllSelected();
                notificationsAdapter.removeAll();
            }

            @Override
            public void onDismissSelected() {
                super.onDismissSelected();
                notificationsAdapter.remove(index);
            }

            @Override
            public void onCheckForCS1MessageSelected() {
                super.onCheckForCS1MessageSelected();
                // The card menu maps its options to mail types: CS1 to 2, CS2 to 3, EMM to 1, the
                // same as the empty-row menu below.
                getBroadcastMessage(2);
            }

            @Override
            public void onCheckForCS2MessageSelected() {
                super.onCheckForCS2MessageSelected();
                getBroadcastMessage(3);
            }

            @Override
            public void onCheckForEMMBroadcastMessageSelected() {
                super.onCheckForEMMBroadcastMessageSelected();
                getBroadcastMessage(1);
            }
        };
    }

    /**
     * broadcastMessageType is set before the remote call and stays set even if the call throws. A
     * nonzero value keeps the checking overlay and the menu hint state tied to a pending fetch
     * until stopGetBroadcastMessage or onStop resets it to 0.
     * Without a connected service nothing is shown or fetched.
     */
    private void getBroadcastMessage(int mailType) {
        if (broadcastNotificationService == null)
            return;
        showCheckingForMessageOverlay();
        // The result is only logged; the overlay stays up until updateUI runs with
        // broadcastMessageType back at 0.
        int result = -1;
        try {
            broadcastMessageType = mailType;
            result = broadcastNotificationService.fetchNotifications(mailType);
            Log.i(TAG, "Get Broadcast notification for mailType="+mailType + " returned="+result);
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get broadcast notification for mailType="+mailType, e);
        }
    }

    /**
     * Used only through the global key listener, so only when the row is empty.
     */
    private NotificationCenterContextMenuHandler getNotificationCenterContextMenuHandler() {
        return new NotificationCenterContextMenuHandler(this, parentalControlsManager) {
            @Override
            public void onCheckForCS1MessageSelected() {
                super.onCheckForCS1MessageSelected();
                getBroadcastMessage(2);
            }

            @Override
            public void onCheckForCS2MessageSelected() {
                super.onCheckForCS2MessageSelected();
                getBroadcastMessage(3);
            }

            @Override
            public void onCheckForEMMBroadcastMessageSelected() {
                super.onCheckForEMMBroadcastMessageSelected();
                getBroadcastMessage(1);
            }
        };
    }

    /**
     * broadcastMessageType is reset to 0 only after the remote call returns. On RemoteException it
     * keeps the mail type that was being fetched.
     * Without a connected service it is only reset.
     */
    private void stopGetBroadcastMessage() {
        int result = -1;
        try {
            if (broadcastNotificationService != null)
                result = broadcastNotificationService.stopNotificationFetch(broadcastMessageType);
            broadcastMessageType = 0;
            Log.d(TAG, "Stop Get Broadcast notification returned="+result);

        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to call stop broadcast notification for mailType="+broadcastMessageType, e);
        }
    }

    /**
     * Launches the given pending intent, logging any failure.
     *
     * @param intent The {@link PendingIntent} to be run.
     * @param packageName The package the notification belongs to.
     */
    private void sendIntent(final PendingIntent intent, final String packageName) {

        // Any exception from the launch is caught and logged, so a failed launch leaves the
        // activity running; an auto-cancel card is still dismissed by onClick.
        try {
            PendingIntentLauncher.launchPendingIntent(this, intent, packageName);
        } catch (final Exception e) {
            Log.e(TAG, "Failed to launch pending intent!", e);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The global listener goes first; it consumes the menu key only on an empty row, so other
        // keys and a nonempty row fall through.
        if (globalContextMenuKeyListener.onKey(
                emptyLibraryMessageContainer,
                keyCode,
                event)) {
            return true;
        }

        // Back with a card other than the first selected scrolls to the first card and is
        // consumed. For example, Back at position 3 goes to 0, and a second Back goes to default
        // handling.
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                notificationsAdapter.getItemCount() > 0 &&
                notificationsGridView.getSelectedPosition() > 0) {

            notificationsGridView.setSelectedPositionSmooth(0);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key down passes through the same listener as key up, so both halves of a menu key press
        // reach it.
        if (globalContextMenuKeyListener.onKey(
                emptyLibraryMessageContainer,
                keyCode,
                event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the notifications off the main thread, wraps them in a NotificationCardList, and hands
     * them to the adapter on the main thread; a cancelled task never reaches onPostExecute.
     */
    private class GetNotificationsTask extends AsyncTask<Void, Void, NotificationCardList> {

        @Override
        protected NotificationCardList doInBackground(Void... voids) {
            final List<NotificationCard> notifications = saleClient.getNotifications();
            return new NotificationCardList(notifications);
        }

        @Override
        protected void onPostExecute(final NotificationCardList notificationCards) {
            notificationsAdapter.setItems(notificationCards);
        }
    }

    /**
     * Both onChange overloads start a new fetch, which cancels any fetch in progress, so a burst
     * of changes ends with the list from the last fetch.
     */
    private class SALEChangeObserver extends ContentObserver {
        public SALEChangeObserver(final Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(final boolean selfChange) {
            refreshNotifications();
        }

        @Override
        public void onChange(final boolean selfChange, final Uri uri) {
            refreshNotifications();
        }
    }

    private final ServiceConnection mBroadcastNotificationServiceConnection = new ServiceConnection() {
        @Override
		public void onServiceConnected(final ComponentName componentName,
				final IBinder service) {
			// ServiceConnection callbacks arrive on the main thread, so this reference is set
			// there.
			broadcastNotificationService = IBroadcastNotificationService.Stub
					.asInterface(service);
			try {
				Log.i(TAG, "Connected to broadcast notification service, Register listener");
				// Registers mListener so fetch results come back through its success callbacks.
				broadcastNotificationService.registerListener(mListener);
			} catch (final RemoteException  e) {
                Log.e(TAG, "Remote exception while trying to register broadcast notification listener", e);
				// Dropping the reference on a failed registration makes onStop skip deregistering.
				// Later broadcast checks then do nothing.
				broadcastNotificationService = null;
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName componentName) {
			Log.i(TAG, "Disconnected from broadcast notification service");
            // Dropping the reference makes getBroadcastMessage return early; the bound flag is
            // left set so onStop still unbinds.
            broadcastNotificationService = null;
		}
	};

    /**
     * Receives callbacks from the broadcast notification service after registration in
     * onServiceConnected.
     */
    private final IBroadcastNotificationListener mListener = new IBroadcastNotificationListener.Stub() {
        @Override
        public void onNotificationFetchSuccess() {
            Log.i(TAG, "Received Success callback: Get Broadcast notification");
            // A successful fetch is stopped at once, which sends stopNotificationFetch for the
            // pending mail type and resets it to 0.
            stopGetBroadcastMessage();
        }

        @Override
        public void onNotificationFetchStopSuccess() {
            // Only logged; the stop's result is not used.
            Log.d(TAG, "Received Success callback: Stop broadcast notification");
        }
    };
}
