package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.commons.lang3.Validate;

/**
 * This class manages showing/canceling/updating context menus and making callbacks to the ContextMenuHandler when changes occur.
 * The context menu activity is started with pending broadcast intents, and the resulting broadcasts are passed on to the handler:
 * - if the user exited the context menu, call onMenuCanceled()
 * - if the user selected an option, call onMenuOptionSelected()
 */
class ContextMenuManager {
    // logging tag
    static final String TAG = "ContextMenuManager";

    // current state of the Context Menu
    private ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;

    // context menu broadcast receiver
    private ContextMenuBroadcastReceiver mContextMenuBroadcastReceiver;

    // instance of ContextMenuManager
    private static ContextMenuManager sInstance;

    // activity that currently presents context menu
    private Activity mActivity;

    // ContextMenuHandler that is notified when context menu is interacted with.
    private IContextMenuHandler mContextMenuHandler;
    // ContextMenuEventsListener that is notified when context menu is interacted with.
    private IContextMenuEventsListener mContextMenuEventsListener;

    // Manager for keeping snapshots of previous menu
    private final Stack<ContextMenuSnapshot> mSnapshotStack = new Stack<ContextMenuSnapshot>();

    // Pending Intents created when the Context Menu is shown and is used when calling startActivity() to show the Context Menu.
    // Canceled when the Context Menu is dismissed.
    private PendingIntent mMenuItemSelectedBroadcast;
    private PendingIntent mMenuCanceledBroadcast;
    private PendingIntent mMenuBackPressedBroadcast;

    // set to true if all resources are allocated to show context menu, and set back to false at the end of onContextMenuDismiss()
    private boolean mIsMenuPrepared = false;

    private ContextMenuManager() {
        // this is a private constructor for a singleton class
    }

    /**
     * Created lazily without locking. Callers are expected on the main thread, which the show and
     * update methods enforce.
     */
    public static ContextMenuManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContextMenuManager();
        }
        return sInstance;
    }
    /**
     * Pop the latest snapshot from menu stack,
     * then show the previous snapshot; if none is left, cancel and dismiss the menu.
     */
    public void popSnapshot() {
        // An empty stack means the menu was shown without snapshots, so going back ends the menu:
        // the handler is told it was canceled and every resource is freed. This needs mActivity,
        // which is only set while a menu is shown.
        if (mSnapshotStack.empty()) {
            mContextMenuHandler.onMenuCanceled();
            onContextMenuDismissed(mActivity.getApplicationContext());
        } else {
            // The top snapshot is the one on screen. With stack [A, B] showing B, one pop shows A
            // again, and a second pop leaves the stack empty and cancels the menu.
            mSnapshotStack.pop();
            if (!mSnapshotStack.empty()) {
                updateContextMenu(mSnapshotStack.peek());
            } else {
                mContextMenuHandler.onMenuCanceled();
                onContextMenuDismissed(mActivity.getApplicationContext());
            }
        }
    }

    public void clearSnapshotStack() {
        mSnapshotStack.clear();
    }
    /**
     *
     * This method updates what is shown in the contextMenu Activity.
     * This method should not be called unless the context menu is already shown.
     */
    public void updateContextMenu(ContextMenuSnapshot snapshot) {
        // The snapshot must not be null. The checks below require a prepared menu:
        // showContextMenu() must have run, and the menu must not have been dismissed since.
        ArrayList<ContextMenuOption> contextMenu = snapshot.getOptions();

        Validate.notNull(contextMenu, "contextMenu must not be null");
        Validate.notNull(mMenuItemSelectedBroadcast, "mMenuItemSelectedBroadcast must not be null");
        Validate.notNull(mMenuCanceledBroadcast, "mMenuCanceledBroadcast must not be null");
        Validate.notNull(mMenuBackPressedBroadcast, "mMenuBackPressedBroadcast must not be null");
        Validate.notNull(mContextMenuHandler, "mContextMenuHandler must not be null");

        Validate.notNull(mContextMenuBroadcastReceiver,
                "mContextMenuBroadcastReceiver must not be null");
        Validate.isTrue(contextMenu.size() > 0,
                "ContextMenuActivity cannot be shown: number of items must be greater than zero.");
        validateUiThread();

        Context mContext = mActivity.getApplicationContext();

        //track context menu appearance again
        trackContextMenuImpressions(snapshot.getTitle(), contextMenu);

        // The same pending intents are reused, so the receiver registered by prepareToShowMenu()
        // still gets the results from the updated menu.
        Intent contextMenuIntent = ContextMenuIntentUtils.createShowContextMenuIntent(mContext,
                snapshot.getTitle(),
                contextMenu,
                mMenuItemSelectedBroadcast,
                mMenuCanceledBroadcast,
                mMenuBackPressedBroadcast);

        mActivity.startActivity(contextMenuIntent);
        mContextMenuState = ContextMenuState.SHOWN;
    }

    /**
     * Caller of showContextMenu..() should call cancelContextMenu() to cancel the menu if it was shown by the same caller.
     *
     * @param context: the context of the contextMenu back end code
     * @return false if a different handler was still set and had to be canceled, true otherwise
     */
    private boolean prepareToShowMenu(Context context, IContextMenuHandler contextMenuHandler,
            IContextMenuEventsListener contEventListener) {
        // validate param
        Validate.notNull(context, "context must not be null");
        Validate.notNull(contextMenuHandler, "contextMenuHandler must not be null");

        final String errorMessage = "Preparing to show context menu while there is an existing Context Menu Handler.  "
                + "Is someone calling showContextMenu() or showContextMenuLoading() while Context Menu is still shown?";
        // An equal handler counts as the same caller showing again, so it gets no
        // onMenuCanceled(). Only a different handler has its menu canceled.
        boolean needToCleanPreviousMenu = mContextMenuHandler != null
                && !contextMenuHandler.equals(mContextMenuHandler);
        if (needToCleanPreviousMenu) {
            Log.w(TAG, errorMessage);
            // clean up previous menu
            mContextMenuHandler.onMenuCanceled();// call previous menu listener
        } else if (mContextMenuState != ContextMenuState.NOT_SHOWN) {
            String unexpectedStateMsg = "showContextMenu() called when ContextMenuState is " + mContextMenuState + " "
                    + "This is an unexpected state and may indicate a bug.";
            Log.e(TAG, unexpectedStateMsg);
        }

        // set contextMenuHandler and listener
        setContextMenuHandler(contextMenuHandler);
        setContextMenuEventsListener(contEventListener);
        // setting the new handler and listener done

        registerBroadcastReceiver(context);
        // Runs after the receiver is registered, so every broadcast the new intents can send
        // already has a receiver.
        createPendingIntents(context);
        mIsMenuPrepared = true;
        // Returns false only when a different handler's menu had to be canceled. A same-handler
        // re-show in an unexpected state still returns true.
        return !needToCleanPreviousMenu;
    }

    public boolean showContextMenu(Activity activity, IContextMenuHandler contextMenuHandler,
            String title, ArrayList<ContextMenuOption> contextMenu, IContextMenuEventsListener contEventListener) {
        Validate.notNull(contextMenu, "contextMenu must not be null");
        Validate.isTrue(contextMenu.size() > 0,
                "ContextMenuActivity cannot be shown: number of items must be greater than zero.");

        validateUiThread();
        Context context = activity.getApplicationContext();

        // calling above will clean previous context menu resource if they were not cleaned.
        boolean prepareToShowSuccess = prepareToShowMenu(context, contextMenuHandler, contEventListener);
        // Set after preparing. updateContextMenu() and popSnapshot() rely on mActivity, so they
        // only work after this call.
        setActivity(activity);

        Intent contextMenuIntent = ContextMenuIntentUtils.createShowContextMenuIntent(context, title, contextMenu,
                mMenuItemSelectedBroadcast, mMenuCanceledBroadcast, mMenuBackPressedBroadcast);

        activity.startActivity(contextMenuIntent);
        mContextMenuState = ContextMenuState.SHOWN;

        // track Context menu appearance
        trackContextMenuImpressions(title, contextMenu);

        return prepareToShowSuccess;
    }

    /**
     * Cancels the context menu if it is shown and frees its resources.
     */
    public void cancelContextMenu(Activity activity) {
        // The cancel activity is launched only while a menu is shown. The cleanup below always
        // runs, so resources are freed even when nothing is on screen.
        if (mContextMenuState != ContextMenuState.NOT_SHOWN) {
            Intent cancelIntent = ContextMenuIntentUtils.createCancelContextMenuIntent(activity);
            activity.startActivity(cancelIntent);
        }
        onContextMenuDismissed(activity.getApplicationContext());
    }

    private void validateUiThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("This method may only be called on the UI Thread");
        }
    }

    /**
     * free up resource and unregistering any broadcast, same as cancel but don't launch canceling activity.
     * is called when the user press the option or the user go back.
     */
    private void onContextMenuDismissed(Context context) {
        // The handler is cleared first, so runnables already posted by the receiver find it null
        // and drop their event.
        mContextMenuState = ContextMenuState.NOT_SHOWN;
        setContextMenuHandler(null);
        setActivity(null);
        //clean the menu stack
        clearSnapshotStack();

        // Cancelling the pending intents stops the menu activity from sending any more results to
        // this manager.
        cancelPendingIntents();
        unregisterBroadcastReceiver(context);
        mIsMenuPrepared = false;
        // The listener is not cleared here, so it still gets onMenuDisappear() after dismissal.
        if (mContextMenuEventsListener != null) {
            mContextMenuEventsListener.onMenuDisappear();
        }
    }

    /**
     * Getters and setters in private to avoid confusion and mistakes.
     */
    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    private void setContextMenuHandler(IContextMenuHandler contextMenuHandler) {
        mContextMenuHandler = contextMenuHandler;
    }

    private void setContextMenuEventsListener(IContextMenuEventsListener contextMenuEventsListener) {
        mContextMenuEventsListener = contextMenuEventsListener;
    }

    private IContextMenuHandler getContextMenuHandler() {
        return mContextMenuHandler;
    }

    private int getSnapshotStackSize() {
        return mSnapshotStack.size();
    }

    // ********************
    // Pending intent
    // ********************
    /**
     * create pending intent to pass to contextMenuActivity
     * @param context: the context of the contextMenu back end code
     */
    private void createPendingIntents(Context context) {
        // Cancels tokens left from a previous menu before they are replaced, so they cannot be
        // sent later.
        cancelPendingIntents(); // just in case

        mMenuItemSelectedBroadcast =
                createMenuItemSelectedBroadcast(context);
        mMenuCanceledBroadcast = createMenuCanceledBroadcast(context);
        mMenuBackPressedBroadcast = createMenuBackPressedBroadcast(context);
    }

    private void cancelPendingIntents() {
        if (mMenuItemSelectedBroadcast != null) {
            mMenuItemSelectedBroadcast.cancel();
            mMenuItemSelectedBroadcast = null;
        }
        if (mMenuCanceledBroadcast != null) {
            mMenuCanceledBroadcast.cancel();
            mMenuCanceledBroadcast = null;
        }
        if (mMenuBackPressedBroadcast != null) {
            mMenuBackPressedBroadcast.cancel();
            mMenuBackPressedBroadcast = null;
        }
    }

    private PendingIntent createMenuItemSelectedBroadcast(Context context) {
        final Intent intent = new Intent("com.amazon.tv.ui.CONTEXT_MENU_ITEM_SELECTED");// action
        // All three use request code 0 but have different actions, so each gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT voids any earlier token for the same action.
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    private PendingIntent createMenuCanceledBroadcast(Context context) {
        final Intent intent = new Intent("com.amazon.tv.ui.CONTEXT_MENU_CANCELED");// action
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    private PendingIntent createMenuBackPressedBroadcast(Context context) {
        final Intent intent = new Intent("com.amazon.tv.ui.CONTEXT_MENU_BACK_PRESSED");// action
        return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

    // ********************
    // Context Menu Tracking
    // ********************

    private void trackContextMenuImpressions(String title, ArrayList<ContextMenuOption> contextMenu) {
        if (mContextMenuEventsListener != null) {
            mContextMenuEventsListener.onMenuAppear(title);
            mContextMenuEventsListener.onMenuOptionsAppear(contextMenu);
            // Each prepare creates a new receiver, so it only forwards selections to a listener
            // when one was given here.
            mContextMenuBroadcastReceiver.setEventsListener(mContextMenuEventsListener);
        }
    }

    // ********************
    // Broadcast Receiver
    // ********************

    private void registerBroadcastReceiver(Context context) {
        if (mContextMenuBroadcastReceiver != null) {
            Log.w(
                    TAG,
                    "registerBroadcastReceiver() called when mContextMenuBroadcastReceiver is already registered. This is not expected.",
                    new Exception()
            );
            // Unregisters with the context it was registered with, because unregisterReceiver()
            // ignores any other context.
            mContextMenuBroadcastReceiver.unregisterReceiver(mContextMenuBroadcastReceiver.getContext());
        }
        mContextMenuBroadcastReceiver = new ContextMenuBroadcastReceiver();

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.amazon.tv.ui.CONTEXT_MENU_ITEM_SELECTED");
        filter.addAction("com.amazon.tv.ui.CONTEXT_MENU_CANCELED");
        filter.addAction("com.amazon.tv.ui.CONTEXT_MENU_BACK_PRESSED");

        // Only broadcasts from senders holding this permission are delivered to the receiver.
        String jarvisContextMenuPermission = "com.amazon.tv.launcher.permission.RECEIVE_CARDS_INTENT";

        // A null scheduler runs onReceive() on the main thread.
        mContextMenuBroadcastReceiver.registerReceiver(context,
                filter, jarvisContextMenuPermission, null);
    }

    private void unregisterBroadcastReceiver(Context context) {
        if (mContextMenuBroadcastReceiver != null) {
            mContextMenuBroadcastReceiver.unregisterReceiver(context);
            mContextMenuBroadcastReceiver = null;
        }
    }

    private static class ContextMenuBroadcastReceiver extends BroadcastReceiver {

        /**
         * Posted runnables always run on the main thread, after onReceive() has returned.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        // Context where the broadcast receiver was registered.  Used to remove itself from the mapping of BroadcastReceivers once it is unregistered.
        private Context mContext;
        private IContextMenuEventsListener mEventsListener;

        public ContextMenuBroadcastReceiver() {
        }

        public void registerReceiver(Context context, IntentFilter filter, String broadcastPermission,
                Handler scheduler) {
            mContext = context;
            context.registerReceiver(this, filter, broadcastPermission, scheduler);
        }

        public void unregisterReceiver(Context context) {
            // The context is compared by identity. A different context does nothing and leaves the
            // receiver registered.
            if (mContext == context) {
                context.unregisterReceiver(this);
                mContext = null;
            }
        }

        public void setEventsListener(IContextMenuEventsListener contextMenuEventsListener) {
            mEventsListener = contextMenuEventsListener;
        }

        public Context getContext() {
            return mContext;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            final ContextMenuManager manager = ContextMenuManager.getInstance();
            switch (action) {
                case "com.amazon.tv.ui.CONTEXT_MENU_ITEM_SELECTED":
                    // The selected option id arrives as the broadcast result code. It is read here
                    // because it is only available during onReceive().
                    final int menuItemId = getResultCode();

                    // It is important that these events are always called on the main thread.  This is because all callbacks are expected on the
                    // main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The handler is read before a possible dismissal nulls it, so this
                            // local reference still gets the selection callback.
                            IContextMenuHandler contextMenuHandler = manager.getContextMenuHandler();
                            // Only call the onMenuOptionSelected() method if the ContextMenuHandler is no longer null.  The ContextMenuHandler can
                            // become null because there was some event that caused it to be canceled.
                            if (contextMenuHandler != null) {

                                // Without snapshots, a selection ends the menu. With snapshots,
                                // resources stay prepared so the handler can show a further menu
                                // through updateContextMenu().
                                if (manager.getSnapshotStackSize() < 1) {
                                    manager.onContextMenuDismissed(context);//free up resources if the menu stack is empty
                                }
                                contextMenuHandler.onMenuOptionSelected(menuItemId);
                                if (mEventsListener != null) {
                                    mEventsListener.onMenuOptionSelected(menuItemId);
                                }
                            }
                        }
                    });
                    break;

                case "com.amazon.tv.ui.CONTEXT_MENU_CANCELED":
                    // It is important that these events are always called on the main thread.  This is because all callbacks are expected on the
                    // main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IContextMenuHandler contextMenuHandler = manager.getContextMenuHandler();
                            if (contextMenuHandler != null) {
                                // Clearing first makes popSnapshot() take its empty-stack path,
                                // which cancels and dismisses the whole menu instead of going back
                                // one level.
                                // That path also tells the handler, once.
                                manager.clearSnapshotStack(); //make sure stack is cleared for back cancelling
                                manager.popSnapshot();
                            }
                        }
                    });
                    break;

                case "com.amazon.tv.ui.CONTEXT_MENU_BACK_PRESSED":
                    // It is important that these events are always called on the main thread.  This is because all callbacks are expected on the
                    // main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IContextMenuHandler contextMenuHandler = manager.getContextMenuHandler();
                            if (contextMenuHandler != null) {
                                // Goes back one menu level. With one snapshot or none left, the
                                // menu is canceled and dismissed.
                                manager.popSnapshot();
                            }
                        }
                    });
                    break;

                default:
                    Log.w(TAG, "Unexpected action: " + action);
                    // Dropping the handler and activity makes any runnables already posted ignore
                    // their events. The pending intents and receiver stay in place.
                    manager.setContextMenuHandler(null);
                    manager.setActivity(null);
                    break;
            }
        }

    } // end of ContextMenuBroadcastReceiver
}
