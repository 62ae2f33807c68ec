/*
 * Shows a context menu whose title, option names and ids arrive as intent extras, and reports the
 * outcome back to the client through PendingIntents carried in the same intents. onCreate and
 * onNewIntent both pass the intent to handleIntent, which dispatches on its action and drives the
 * state in mContextMenuState: NOT_SHOWN moves to SHOWN or LOADING, and LOADING moves to
 * SHOWN_AFTER_LOADING. A request that arrives in the wrong state is logged and the activity
 * finishes. A selection sends the item-selected PendingIntent with the option id, and a back press
 * sends the back-pressed one. Any other stop not caused by finishWithoutCancel sends the canceled
 * one.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;

public class ContextMenuActivity extends Activity {

    private static final String TAG = ContextMenuActivity.class.getSimpleName();
    private PendingIntent mMenuItemSelectedBroadcast;
    private PendingIntent mMenuCanceledBroadcast;
    private PendingIntent mMenuBackPressedBroadcast;
    /**
     * Starts as NOT_SHOWN, the only state in which show and loading requests are accepted. onStop
     * resets it to NOT_SHOWN unless the stop followed a back press.
     */
    private ContextMenuState mContextMenuState = ContextMenuState.NOT_SHOWN;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    /**
     * Set only by finishWithoutCancel, which runs before a selection or a client cancel finishes
     * the activity, so that onStop does not also send the canceled PendingIntent.
     */
    private boolean mFinishedSelf = false;
    /**
     * Parallel to mMenuItemNames: index i holds the id for the name at index i, and adapter
     * positions map to the same index.
     */
    private ArrayList<Integer> mMenuItemIds;
    private ArrayList<String> mMenuItemNames;
    /**
     * Set by onBackPressed and cleared by the next onStop, so a back press reports only the
     * back-pressed PendingIntent and never the canceled one.
     */
    private boolean mBackPressed = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jarvis_activity_context_menu);
        final ListView listView = findViewById(R.id.menu_item_list);
        // One adapter is reused across intents; populating and loading each clear it before it is
        // refilled.
        mAdapter = new ArrayAdapter<String>(this, R.layout.jarvis_context_menu_list_item);
        // Only the launching intent is handled here; later intents delivered to this instance
        // arrive through onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBackPressed) {
            // The back press was already reported to the client; only reset the flag and
            // keep the current menu state.
            mBackPressed = false;
        } else {
            // A finish caused by the menu key, a state mismatch or invalid item counts leaves
            // mFinishedSelf false, so the client is told the menu was canceled.
            if (!mFinishedSelf && mMenuCanceledBroadcast != null) {
                try {
                    mMenuCanceledBroadcast.send();
                } catch (CanceledException e) {
                    Log.e(TAG, "User pressed BACK but the mMenuCancelBroadcast PendingIntent "
                            + "has been canceled, so Context Menu cannot inform client the user "
                            + "canceled the menu.", e);
                }
            }
            // After this reset, the next show or loading request delivered to this instance passes
            // the NOT_SHOWN check.
            mContextMenuState = ContextMenuState.NOT_SHOWN;
        }
    }

    @Override
    public void onBackPressed() {
        if (mMenuBackPressedBroadcast != null) {
            try {
                mMenuBackPressedBroadcast.send();
            } catch (CanceledException e) {
                Log.e(TAG, "User pressed BACK but the mMenuBackPressedBroadcast PendingIntent "
                                + "has been canceled, so Context Menu cannot go back to previous "
                                + "state.", e);
            }
        }
        // Set before super.onBackPressed so that the stop which follows skips the cancel report.
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the menu key closes the menu. Because mFinishedSelf stays false, onStop then
        // sends the canceled PendingIntent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void handleIntent(final Intent intent) {
        final String action = intent.getAction();
        // Each action maps to one handler. The cancel action finishes without reading
        // PendingIntents from its intent, and onStop does not report a cancel for it.
        switch(action) {
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW:
                handleContextMenuShowAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_LOADING:
                handleContextMenuLoadingAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING:
                handleContextMenuShowAfterLoadingAction(intent);
                break;
            case ContextMenuIntentUtils.ACTION_CONTEXT_MENU_CANCEL:
                finishWithoutCancel();
                break;
            default:
                // Unknown action, ignore.
                break;
        }
    }

    private void handleContextMenuShowAction(final Intent intent) {
        // PendingIntents are read from every show, loading and show-after-loading intent, even one
        // that the state check then rejects.
        getPendingIntents(intent);
        if (verifyMenuState(ContextMenuState.NOT_SHOWN,
                ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW)) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN;
        }
    }

    private void handleContextMenuLoadingAction(final Intent intent) {
        getPendingIntents(intent);
        if (verifyMenuState(ContextMenuState.NOT_SHOWN,
                ContextMenuIntentUtils.ACTION_CONTEXT_MENU_LOADING)) {
            showContextMenuLoading(intent);
            mContextMenuState = ContextMenuState.LOADING;
        }
    }

    private void handleContextMenuShowAfterLoadingAction(final Intent intent) {
        getPendingIntents(intent);
        // Example: a loading request moves NOT_SHOWN to LOADING, this request then fills the list
        // and moves the state to SHOWN_AFTER_LOADING, and a second such request finishes the
        // activity.
        if (mContextMenuState == ContextMenuState.LOADING) {
            populateContextMenu(intent);
            mContextMenuState = ContextMenuState.SHOWN_AFTER_LOADING;
        } else if (mContextMenuState == ContextMenuState.SHOWN_AFTER_LOADING) {
            // The loaded menu is already shown, so a second request is treated as a client
            // error. Finish the activity.
            Log.e(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when it is "
                                + "already in the SHOWN_AFTER_LOADING state. Is client calling "
                                + "ContextMenuManger.showMenuAfterLoading() more than once?");
            finish();
        } else if (mContextMenuState == ContextMenuState.NOT_SHOWN) {
            // The menu was already dismissed and put in the NOT_SHOWN state, for example because
            // the user closed the Loading menu before the loaded menu arrived. However, this may
            // also indicate a client is incorrectly calling
            // ContextMenuManager.showContextMenuAfterLoading() without previously calling
            // ContextMenuManager.showContextMenuLoading().
            Log.w(TAG, "Context Menu received ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING when "
                             + "in NOT_SHOWN state. Dismissing menu since this can happen if a "
                             + "menu handler's data load completes right after user cancels "
                             + "Loading menu. However, this may also indicate a client is called "
                             + "ContextMenuManager.showContextMenuAfterLoading() without previously"
                             + " calling ContextMenuManager.showContextMenuLoading().");
            finish();
        } else {
            // Reached for any other state, such as SHOWN. The check against LOADING fails, so it
            // logs and finishes.
            verifyMenuState(ContextMenuState.LOADING,
                    ContextMenuIntentUtils.ACTION_CONTEXT_MENU_SHOW_AFTER_LOADING);
        }
    }

    private void finishWithoutCancel() {
        mFinishedSelf = true;
        finish();
    }

    /**
     * Returns true only when the current state equals the required one. Otherwise it finishes the
     * activity and returns false, and the caller then skips its state change.
     */
    private boolean verifyMenuState(
            final ContextMenuState requiredState, final String action) {
        if (requiredState == mContextMenuState) {
            return true;
        }

        // Required menu state does not match current state. This means the client is incorrectly
        // calling ContextMenuManager, so dismiss the context menu.
        Log.e(TAG, "Context Menu unable to perform requested " + action + " because "
                + "it is in state " + mContextMenuState + " (required state is: " + requiredState
                + "). DISMISSING CONTEXT MENU!");
        finish();
        return false;
    }

    private void getPendingIntents(final Intent intent) {
        mMenuItemSelectedBroadcast = intent.getParcelableExtra(
                ContextMenuIntentUtils.BROADCAST_MENU_ITEM_SELECTED);
        mMenuCanceledBroadcast = intent.getParcelableExtra(
                ContextMenuIntentUtils.BROADCAST_MENU_CANCELED);
        mMenuBackPressedBroadcast = intent.getParcelableExtra(
                ContextMenuIntentUtils.BROADCAST_MENU_BACK_PRESSED);
    }

    private void populateContextMenu(final Intent intent) {
        // -1 is the default when the extra is missing, so the first check below tells an absent
        // count apart from zero.
        final int numItems = intent.getIntExtra(ContextMenuIntentUtils.MENU_NUM_ITEMS_EXTRA, -1);
        final String menuTitle = intent.getStringExtra(ContextMenuIntentUtils.MENU_TITLE_EXTRA);
        mMenuItemNames = new ArrayList<>(intent.getStringArrayListExtra(ContextMenuIntentUtils
                .MENU_ITEM_NAMES_EXTRA));
        mMenuItemIds = new ArrayList<>(intent.getIntegerArrayListExtra(ContextMenuIntentUtils
                .MENU_ITEM_IDS_EXTRA));

        // Verify if client has specified a valid number of items
        if (isInvalid(numItems != -1, "ContextMenuActivity cannot be shown: number of items is "
                        + "not specified.") ||
            isInvalid(numItems > 0, "ContextMenuActivity cannot be shown: number of items must be "
                        + "greater than zero.") ||
            isInvalid(mMenuItemNames.size() == numItems, "ContextMenuActivity cannot be shown: "
                        + "number of menu item name (" + mMenuItemNames.size() + ") does not "
                        + "match number of items (" + numItems +")") ||
            isInvalid(mMenuItemIds.size() == numItems, "ContextMenuActivity cannot be shown: "
                        + "number of menu item Ids (" + mMenuItemIds.size() + ") does not "
                        + "match number of items (" + numItems +")")) {
            finish();
        } else {
            final TextView titleTextView = findViewById(R.id.menu_title);
            titleTextView.setText(menuTitle);
            mAdapter.clear();
            // Iterates numItems, which the checks above have proven equals the size of the names
            // list.
            for (int i = 0; i < numItems; i++) {
                mAdapter.add(mMenuItemNames.get(i));
            }
            mListView = findViewById(R.id.menu_item_list);
            mListView.setOnItemClickListener(new OnMenuItemClickListener());
            mListView.setAdapter(mAdapter);
            // Focus and selection start on the first option so a D-pad user lands on it.
            mListView.requestFocus();
            mListView.setSelection(0);
            // The usage-hint extra is added only for lists of two or more options.
            if (numItems > 1) {
                mListView.setAccessibilityDelegate(new View.AccessibilityDelegate(){
                    @Override
                    public void onInitializeAccessibilityNodeInfo(final View host,
                                                                  final AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.getExtras().putString(
                                "com.amazon.accessibility.usageHint.remote",
                                getString(R.string.settings_vertical_list_usage_hint_remote_text));
                    }
                });
            }
        }
    }

    /**
     * Logs the message when the condition fails and returns its negation, so a chain of these
     * calls turns true at the first invalid input.
     */
    private boolean isInvalid(boolean condition, String errorMessage) {
        if (!condition) {
            Log.e(TAG, errorMessage);
        }
        return !condition;
    }

    /**
     * The title becomes the loading header and the list is emptied. The options come later with
     * the show-after-loading request.
     */
    private void showContextMenuLoading(final Intent intent) {
        final TextView titleTextView = findViewById(R.id.menu_title);
        titleTextView.setText(getString(R.string.context_menu_header_loading));
        mAdapter.clear();
    }

    private class OnMenuItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {
            // The position indexes both parallel lists because the adapter was filled from
            // mMenuItemNames in order.
            final Integer selectedItemId = mMenuItemIds.get(position);
            final String selectedItemName = mMenuItemNames.get(position);
            try {
                // The option id is passed as the PendingIntent send code, which is how the client
                // learns which option was picked.
                mMenuItemSelectedBroadcast.send(selectedItemId);
            } catch (CanceledException e) {
                Log.e(TAG, "ContextMenu item " + selectedItemName +"(id " + selectedItemId +") "
                        + "selected but the item selected PendingIntent has been canceled. Unable "
                        + "to deliver menu item selection to client.", e);
            }
            // Finishing through finishWithoutCancel keeps onStop from also sending the canceled
            // PendingIntent, even if the delivery above failed.
            finishWithoutCancel();
        }
    }
}
