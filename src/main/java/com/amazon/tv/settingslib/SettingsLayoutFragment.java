/*
 * Hosts a settings screen: a vertical list of rows built from a Layout, a header strip with
 * optional details pane and reload control, a left pane with icon and title, and a details pane
 * that follows the focused row. Construction data comes from the Builder's arguments, but
 * setLayout and mOnViewCreatedListener must be assigned before the view is created, because
 * setActionView and onViewCreated use them directly. Row clicks and focus arrive through adapter
 * listeners, pass through alert checks in processRowClicked, and are sent to the host activity
 * through the Listener interface. Layout refresh requests are coalesced onto a Handler and rebuild
 * the adapter rows.
 */
package com.amazon.tv.settingslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.settingslib.decoration.DividerItemDecoration;
import com.amazon.tv.settingslib.decoration.StickyHeaderDecoration;
import com.amazon.tv.settingslib.details.NoOpDetailsFragment;
import com.amazon.tv.settingslib.util.Debouncer;
import com.amazon.tv.settingslib.util.SettingsLayoutNodeColorTransform;
import com.amazon.tv.settingslib.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingsLayoutFragment extends Fragment implements Layout.LayoutNodeRefreshListener {

    private static final String TAG = SettingsLayoutFragment.class.getSimpleName();

    /**
     * Child-fragment container inside the header layout; updateHeader loads the header's details
     * fragment here.
     */
    private static final int HEADER_DETAILS_PANE_CONTAINER_ID = R.id.header_details_pane_fragment;
    /**
     * Container id handed to the adapter and used by setLayoutRowDetailsPane for the per-row
     * details fragment.
     */
    private static final int DETAILS_PANE_CONTAINER_ID = R.id.detail_fragment;

    /**
     * Package-private, unlike its neighbours; saved and restored under the "title" key and shown
     * in the left pane title view.
     */
    String mTitle;
    private String mBreadcrumb;
    private String mDescription;
    private String mName;
    private Uri mIconUri;
    /**
     * Set directly by Builder.build rather than through the Bundle, since a Drawable cannot be
     * stored there; a fragment recreated from saved state therefore starts with this null and
     * falls back to the bitmap, the URI or no icon.
     */
    Drawable mIcon;
    private Bitmap mIconBitmap;
    private int mIconBackgroundColor = Color.TRANSPARENT;

    private Fragment mDetailsFragment;

    private Layout mLayout;
    private SettingsLayoutAdapter mAdapter;
    private VerticalGridView mListView;
    private StickyHeaderDecoration mStickyHeaderDecoration;
    private boolean mIsMMThemeSupported;

    private Context mContext;

    /**
     * Selection restored from arguments or saved state; -1 means none, and setActionView uses it
     * only when it indexes an existing row.
     */
    private int mSelectedIndex = -1;

    /**
     * Last loading state accepted by showLoading, so updateHeader can reapply it after the header
     * views are rebuilt.
     */
    private boolean mShowLoading;

    /**
     * Bound to the looper of the thread that constructs the fragment; onRefreshView posts
     * mRefreshViewRunnable to it.
     */
    private final Handler refreshViewHandler = new Handler();
    private final Debouncer mDetailsPaneDebouncer = new Debouncer();

    /**
     * Rebuilds the list after the Layout reports a change. The current list selection is copied
     * into the Layout first so that reloadLayoutRows can keep it, then the adapter gets the new
     * rows without animation and the list scrolls to whatever index the Layout now reports.
     */
    private final Runnable mRefreshViewRunnable = new Runnable() {
        @Override
        public void run() {
            // A refresh can be posted and run after the fragment pauses; skipping it here avoids
            // touching a list that may be torn down.
            if (!isResumed()) {
                return;
            }

            mLayout.setSelectedIndex(mListView.getSelectedPosition());
            mLayout.reloadLayoutRows(); // rebuild the layout rows
            mAdapter.setLayoutRows(mLayout.getLayoutRows());
            mAdapter.setNoAnimateMode(); // no transition when transitioning to refreshed view
            mAdapter.notifyDataSetChanged();

            mListView.setSelectedPositionSmooth(mLayout.getSelectedIndex());
        }
    };

    private final SettingsLayoutAdapter.Listener mLayoutViewRowClicked = new SettingsLayoutAdapter.Listener() {
        @Override
        public void onRowClicked(final Layout.LayoutRow row) {
            processRowClicked(row);
        }
    };

    /**
     * Focus changes go through the debouncer with 200 as its delay argument, so the details pane
     * is replaced from the deferred runnable rather than on every focus event.
     */
    private final SettingsLayoutAdapter.OnFocusListener mLayoutViewOnFocus = new SettingsLayoutAdapter.OnFocusListener() {
        @Override
        public void onActionFocused(final Layout.LayoutRow action) {
            mDetailsPaneDebouncer.debounce(new Runnable() {
                @Override
                public void run() {
                    // The deferred run can land after pausing; onStop also cancels pending work,
                    // but this check covers the window between pause and stop.
                    if (!isResumed()) {
                        return;
                    }
                    setLayoutRowDetailsPane(action);
                    if (getActivity() instanceof SettingsLayoutAdapter.OnFocusListener) {
                        ((SettingsLayoutAdapter.OnFocusListener) getActivity()).onActionFocused(action);
                    }
                }
            }, 200);
        }
    };

    /**
     * Direct click events from the adapter. Disabled and info-only rows are ignored. For rows the
     * adapter accepts, the MM theme handles the click here through processRowClicked, while other
     * themes only forward it to the activity when it implements ClickEventListener.
     */
    private final SettingsLayoutAdapter.ClickEventListener mOnClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        @Override
        public void onActionClickEventReceived(Layout.LayoutRow row) {
            if (!row.isEnabled()) {
                return;
            }
            if (row.infoOnly()) {
                return;
            }

            if (SettingsLayoutAdapter.isClickListenerSupported(row, mIsMMThemeSupported)) {
                if (mIsMMThemeSupported) {
                    processRowClicked(row);
                } else {
                    if (getActivity() instanceof SettingsLayoutAdapter.ClickEventListener) {
                        ((SettingsLayoutAdapter.ClickEventListener) getActivity()).onActionClickEventReceived(row);
                    }
                }
            }
        }
    };

    /**
     * Right-icon clicks do nothing unless the activity implements Listener; when its
     * onRightIconClicked returns false, the click is treated as a row click, including any alert
     * dialog.
     */
    private final SettingsLayoutAdapter.ClickEventListener mRightIconClickListener = new SettingsLayoutAdapter.ClickEventListener() {
        @Override
        public void onActionClickEventReceived(Layout.LayoutRow row) {

            if (getActivity() instanceof Listener) {
                // allow host activity to override action on click
                if (((Listener) getActivity()).onRightIconClicked(row) == false) {
                    // if the host activity return false, row click will take action
                    processRowClicked(row);
                }
            }
        }
    };

    /**
     * Listener for different activity events
     */
    public interface Listener {

        /**
         * Called before the layout navigates into the header; onHeaderClicked is the call made
         * after the views are updated.
         */
        void onHeaderClick(Layout.Header header);

        void onActionClicked(Layout.Action action);

        /**
         * Called only when the clicked item is not already checked, before the group's selected
         * index changes.
         */
        void onSelectionItemClicked(Layout.SelectionGroup selectionGroup, int selectionItemId);

        void onSwitchClicked(Layout.Switch switchItem);

        /**
         * Separate overload for rows of the hidden-toggle switch view type; processSwitchClick
         * picks the overload by view type.
         */
        void onSwitchClicked(Layout.SwitchWithHiddenToggle switchItem);

        void onHeaderClicked(Layout.Header header);

        void onStatusClicked(Layout.Status status);

        /**
         * Called when the user clicks a right icon
         *
         * @param row
         *            The row associated with the right icon.
         * @return true  - user key off the click event
         * false - user does not key off the click event, the host class will key off it by itself
         */
        public boolean onRightIconClicked(Layout.LayoutRow row);
    }

    /**
     * Replaces the content area with the fragment under a fixed tag. The first settings fragment
     * is committed without a back-stack entry, so Back leaves it, and every later one is pushed,
     * so Back returns to the previous screen.
     */
    public static void add(FragmentManager fragmentManager,
                           SettingsLayoutFragment fragment) {
        boolean transactionExecuted =
                fragmentManager.findFragmentByTag("leanBackSettingsLayoutFragment") != null;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transactionExecuted) {
            transaction.addToBackStack(null);
        }
        transaction.replace(android.R.id.content,
                fragment,
                "leanBackSettingsLayoutFragment")
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        mIsMMThemeSupported = DeviceCapability.isMMThemeSupported(mContext);

        // Saved state wins over arguments, so a recreated fragment keeps the selection saved in
        // onSaveInstanceState rather than the -1 default from the Builder.
        final Bundle bundle = savedInstanceState == null ? getArguments() : savedInstanceState;

        mTitle = bundle.getString("title");
        mBreadcrumb = bundle.getString("breadcrumb");
        mDescription = bundle.getString("description");
        mIconUri = bundle.getParcelable("iconUri");
        mIconBitmap = bundle.getParcelable("iconBitmap");
        mIconBackgroundColor = bundle.getInt("iconBackground", Color.TRANSPARENT);
        mName = bundle.getString("name");
        mSelectedIndex = bundle.getInt("selectedIndex", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout resource comes from a theme attribute, so each theme can supply its own
        // screen structure.
        final int layout = ThemeUtils.getResourceFromAttr(mContext, R.attr.fragment_settings);
        View rootView = inflater.inflate(layout, container, false);

        View headerLayout = rootView.findViewById(R.id.header_layout);
        // The header, content and action views are stored as tags on the root so later methods can
        // find them again through getView without holding fields.
        rootView.setTag(R.id.header_layout, headerLayout);

        initializeHeaderLayout(headerLayout);

        final View contentView = rootView.findViewById(R.id.content_fragment);
        // Must run after onCreate has filled the icon and title fields from the bundle.
        initializeContentView(contentView);
        rootView.setTag(R.id.content_fragment, contentView);

        final View actionView = rootView.findViewById(R.id.action_fragment);
        // Builds the adapter and list; mLayout must already be set by setLayout at this point.
        setActionView(actionView);
        rootView.setTag(R.id.action_fragment, actionView);

        return rootView;
    }

    private void initializeHeaderLayout(View headerLayout) {

        // Layouts without a header section are allowed and simply get no back button.
        if (headerLayout == null) {
            return;
        }

        final ImageButton headerIcon =
                headerLayout.findViewById(R.id.sl_header_layout_icon);
        // The header icon acts as a Back button by delegating to the activity's back handling.
        headerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header is filled only once the view exists, because updateHeader reads it back
        // through getView.
        updateHeader();
        // Assumes the host has assigned mOnViewCreatedListener before the view is created.
        mOnViewCreatedListener.onViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putString("title", mTitle);
        outState.putString("breadcrumb", mBreadcrumb);
        outState.putString("description", mDescription);
        outState.putParcelable("iconUri", mIconUri);
        outState.putParcelable("iconBitmap", mIconBitmap);
        outState.putInt("iconBackground", mIconBackgroundColor);
        // Saves the list's live selection, not mSelectedIndex; -1 when the view was never created,
        // which setActionView later treats as no saved selection.
        outState.putInt("selectedIndex", mListView != null ? mListView.getSelectedPosition() : -1);
        outState.putString("name", mName);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any focus-driven details pane update still waiting in the debouncer.
        mDetailsPaneDebouncer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the details pane for the current row, since focus-driven updates are ignored
        // while the fragment is not resumed.
        refreshDetailsPane();
    }

    /**
     * Manages the layout object of this fragment
     *
     * @param layout
     */
    public void setLayout(Layout layout) {
        mLayout = layout;
        mLayout.setRefreshViewListener(this);
    }

    public void unsetLayout() {
        mLayout.unsetRefreshViewListener();
        mLayout = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the list when the view is destroyed.
        mListView.setAdapter(null);
    }

    private void updateHeader() {

        View rootView = this.getView();
        if (rootView == null) {
            return;
        }

        View headerLayout = (View) rootView.getTag(R.id.header_layout);
        if (headerLayout == null) {
            return;
        }

        // mLayout must have a header here; its title, details fragment and reload listener
        // configure the header views.
        Layout.Header header = mLayout.getHeader();

        TextView headerText = headerLayout.findViewById(R.id.sl_header_layout_text);
        headerText.setText(header.getHeaderTitle());

        View detailsPaneContainer = headerLayout.findViewById(HEADER_DETAILS_PANE_CONTAINER_ID);
        Fragment detailsFragment = header.getDetailsFragment();
        // The container's parent is hidden as a whole, so no empty frame is left when the header
        // has no details fragment.
        if (detailsFragment == null) {
            ((View) detailsPaneContainer.getParent()).setVisibility(View.GONE);
        } else {
            ((View) detailsPaneContainer.getParent()).setVisibility(View.VISIBLE);
            loadDetailsPane(detailsFragment, HEADER_DETAILS_PANE_CONTAINER_ID);
        }

        final View.OnClickListener reloadClickListener = header.getReloadListener();
        View headerReloadBtn = headerLayout.findViewById(R.id.sl_header_reload_btn);
        headerReloadBtn.setOnClickListener(reloadClickListener);

        // Reapplies the remembered loading state because the reload button and dots may have just
        // been reconfigured.
        showLoading(mShowLoading);
    }

    /**
     * Used after navigation changes the layout's current level: cached sticky headers from the old
     * level are dropped, the header is refreshed, and the list is repopulated and jumped, without
     * smooth scrolling, to the layout's selected index.
     */
    private void updateViews() {
        mStickyHeaderDecoration.clearHeaderCache();

        updateHeader();
        mAdapter.setLayoutRows(mLayout.getLayoutRows());
        mAdapter.notifyDataSetChanged();
        mListView.setSelectedPosition(mLayout.getSelectedIndex());

        // announce the updated list
        mListView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Sets the fragment title in the left pane.
     *
     * @param titleResourceId
     */
    public void setLeftPaneTitle(int titleResourceId) {
        TextView leftPaneTitleTextView = getLeftPaneTitleTextView();
        if (null == leftPaneTitleTextView) {
            Log.e(TAG, "setLeftPaneTitle - failed to get left pane title text view");
            return;
        }

        leftPaneTitleTextView.setText(titleResourceId);
    }

    /**
     * Each lookup step logs a distinct message and returns null, so callers only need one null
     * check.
     */
    private TextView getLeftPaneTitleTextView() {
        View rootView = this.getView();
        if (null == rootView) {
            Log.e(TAG, "setLeftPaneTitle - getView() returned null");
            return null;
        }

        Object contentFragment = rootView.getTag(R.id.content_fragment);
        if (null == contentFragment) {
            Log.e(TAG, "setLeftPaneTitle - getTag(R.id.content_fragment) returned null");
            return null;
        }
        View contentView = (View) contentFragment;

        TextView titleTextView = contentView.findViewById(R.id.left_pane_title);
        if (null == titleTextView) {
            Log.e(TAG, "setLeftPaneTitle - findViewById(R.id.left_pane_title) returned null");
            return null;
        }

        return titleTextView;
    }

    /**
     * Toggles between loading dots and the reload button. When the header has no reload control
     * both are hidden and the requested state is not stored, so mShowLoading keeps its previous
     * value.
     */
    void showLoading(boolean loading) {

    	if (mLayout == null) {
            return;
        }

        View rootView = this.getView();
        if (rootView == null) {
            return;
        }

        View headerLayout = (View) rootView.getTag(R.id.header_layout);
        if (headerLayout == null) {
            return;
        }

        View loadingDots = headerLayout.findViewById(R.id.sl_header_loading_dots);
        View reloadBtn = headerLayout.findViewById(R.id.sl_header_reload_btn);

        if (!mLayout.getHeader().shouldShowReload()) {
            loadingDots.setVisibility(View.GONE);
            reloadBtn.setVisibility(View.GONE);
            return;
        }

        mShowLoading = loading;

        loadingDots.setVisibility(loading ? View.VISIBLE : View.GONE);
        reloadBtn.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Removing before posting collapses several refresh requests made before the handler runs into
     * one rebuild.
     */
    @Override
    public void onRefreshView() {
        refreshViewHandler.removeCallbacks(mRefreshViewRunnable);
        refreshViewHandler.post(mRefreshViewRunnable);
    }

    /**
     * Decides whether a click needs confirmation. A selection group row asks first when the
     * clicked item is the group's alert item; a switch asks when the click would move it into its
     * alert state. For example, a switch that is on with alert state OFF shows the dialog, and
     * only the dialog's positive button performs the click.
     */
    private void processRowClicked(Layout.LayoutRow row) {
        if(row.isSelectionGroup()){
            Layout.SelectionGroup selectionGroup = (Layout.SelectionGroup) row.getNode();
            int selectionItemId = row.getRadioId();
            if (selectionGroup.isShowAlert()) {
                if (selectionGroup.getAlertItemId() == selectionItemId) {
                    showAlertDialog(row, selectionGroup.shouldFocusAlertDialogNegativeButton(),
                            selectionGroup.getAlertTitle(), selectionGroup.getAlertDescription(),
                            selectionGroup.getAlertPositiveButtonLabel(), selectionGroup.getAlertNegativeButtonLabel());
                    return;
                }
            }
        }

        // Non-switch rows, including selection group rows that passed the alert check, go straight
        // to dispatch.
        if (row.getViewType() != Layout.LayoutRow.VIEW_TYPE_SWITCH) {
            onRowViewClicked(row);
        } else {
            Layout.Switch theSwitch = (Layout.Switch) row.getNode();
            if (theSwitch.isShowAlert()) {
                boolean currentState = theSwitch.getSwitchState();
                if ((currentState && theSwitch.getShowAlertOnState() == Layout.Switch.STATE.OFF)
                        || (!currentState && theSwitch.getShowAlertOnState() == Layout.Switch.STATE.ON)) {
                    showAlertDialog(row, currentState);
                    return;
                }
            }
            onRowViewClicked(row);
        }
    }

    /**
     * Confirmation for a switch: the positive label reads turn off or turn on from the current
     * state, confirming dispatches the click, and cancelling leaves the switch untouched.
     */
    private void showAlertDialog(final Layout.LayoutRow layoutRow, boolean currentState) {

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(layoutRow.getTitle())
                .setMessage(((Layout.Switch) layoutRow.getNode()).getAlertDescription())
                .setPositiveButton(getString(currentState ? R.string.turn_off : R.string.turn_on),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                onRowViewClicked(layoutRow);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Layout.Switch alertDialogSwitch = (Layout.Switch) layoutRow.getNode();
            }
        });
        dialog.show();

        // Focus moves to Cancel only after show, since dialog buttons exist only once the dialog
        // is shown.
        if (((Layout.Switch) layoutRow.getNode()).shouldFocusAlertDialogNegativeButton()) {
            Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btn.requestFocus();
        }
        return;
    }

    /**
     * Confirmation for a selection item with caller-supplied title, message and labels; the
     * boolean chooses whether Cancel takes focus.
     */
    private void showAlertDialog(final Layout.LayoutRow layoutRow,boolean selectionGroup, String title,
                                 String message, String positiveButtonLabel, String negativeButtonLabel){

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                onRowViewClicked(layoutRow);
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.show();

        if (selectionGroup) {
            Button btn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btn.requestFocus();
        }
        return;

    }


    /**
     * Sends a click to the handler for the row's kind, checked in this order: header, selection
     * group, switch, status, then anything else as an action. The host activity is the listener;
     * with no activity the listener is null and each handler skips its callbacks.
     */
    void onRowViewClicked(final Layout.LayoutRow row) {

        final Listener listener = (Listener) getActivity();
        if (row.isHeader()) {
            processHeaderClick(listener, row);
        } else if (row.isSelectionGroup()) {
            processSelectionGroupClick(listener, row);
        } else if (row.isSwitch()) {
            processSwitchClick(listener, row);
        } else if (row.isStatus()) {
            processStatusClick(listener, row);
        } else {
            processActionClick(listener, row);
        }
    }

    /**
     * The parent index is taken from the list before updateViews moves the selection to the new
     * level, so Back can later restore it.
     */
    void processHeaderClick(Listener listener, final Layout.LayoutRow row){
        Layout.Header header = (Layout.Header) row.getNode();
        if (listener != null) {
            listener.onHeaderClick(header);
        }
        mLayout.onClickNavigate(row);
        mLayout.setParentSelectedIndex(mListView.getSelectedPosition());
        updateViews();
        if (listener != null) {
            listener.onHeaderClicked(header);
        }
    }

    private void processSelectionGroupClick(Listener listener, final Layout.LayoutRow row) {
        Layout.SelectionGroup selection = (Layout.SelectionGroup) row.getNode();
        int selectionItemId = row.getRadioId();
        // Clicking the already-checked item does nothing; the group's index changes only when a
        // listener exists to be told.
        if ((!selection.getChecked(row.getSelectionIndex())) && (listener != null)) {
            listener.onSelectionItemClicked(selection, selectionItemId);
            selection.setSelectedIndex(row.getSelectionIndex());
            // Asks the group to refresh, which reaches onRefreshView and rebuilds the rows so the
            // new check mark shows.
            selection.refreshView();
        }
    }

    private void processStatusClick(Listener listener, final Layout.LayoutRow row) {
        final Layout.Status status = (Layout.Status) row.getNode();
        if (listener != null) {
            listener.onStatusClicked(status);
        }
    }

    /**
     * The two switch view types are tested separately; a switch row of any other view type gets no
     * callback.
     */
    private void processSwitchClick(Listener listener, final Layout.LayoutRow row) {
        if (row.getViewType() == Layout.LayoutRow.VIEW_TYPE_SWITCH) {
            Layout.Switch theSwitch = (Layout.Switch) row.getNode();
            if (listener != null) {
                listener.onSwitchClicked(theSwitch);
            }
        }

        if (row.getViewType() == Layout.LayoutRow.VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE) {
            Layout.SwitchWithHiddenToggle theSwitch = (Layout.SwitchWithHiddenToggle) row.getNode();
            if (listener != null) {
                listener.onSwitchClicked(theSwitch);
            }
        }
    }

    private void processActionClick(Listener listener, final Layout.LayoutRow row) {
        // Rows without a user action are ignored.
        final Layout.Action action = row.getUserAction();
        if (action != null) {
            if (listener != null) {
                listener.onActionClicked(action);
            }
        }
    }

    /**
     * Navigates up one level inside the layout; returns false at the top level so the caller can
     * apply its own back handling.
     */
    public boolean onBackPressed() {

        if (mLayout.goBack()) {
            mAdapter.enableNavigation();
            updateViews();

            return true;
        }

        return false;
    }

    private void initializeContentView(View contentView) {
        ImageView iconImageView = contentView.findViewById(R.id.icon);
        iconImageView.setBackgroundColor(mIconBackgroundColor);

        // Icon source priority: drawable, then bitmap, then URI. A URI only reserves the space
        // (INVISIBLE), while no source removes the view (GONE).
        if (mIcon != null) {
            iconImageView.setImageDrawable(mIcon);
        } else if (mIconBitmap != null) {
            iconImageView.setImageBitmap(mIconBitmap);
        } else if (mIconUri != null) {
            iconImageView.setVisibility(View.INVISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }
        contentView.setTag(R.id.icon, iconImageView);

        TextView titleTextView = contentView.findViewById(R.id.left_pane_title);
        titleTextView.setText(mTitle);
        contentView.setTag(R.id.left_pane_title, titleTextView);
    }

    /**
     * Builds the adapter and list. actionView may be the grid itself or a container holding it as
     * R.id.list, plus an optional selector view that drives selection while touch scrolling.
     */
    private void setActionView(View actionView) {
        // Set up action view adapter
        mAdapter = new SettingsLayoutAdapter(mContext,
                                             mLayoutViewRowClicked,
                                             mLayoutViewOnFocus,
                                             mOnClickListener,
                                             mRightIconClickListener);
        mAdapter.setDetailsPaneContainerId(DETAILS_PANE_CONTAINER_ID);
        mAdapter.setLayoutRows(mLayout.getLayoutRows());

        // Set up list view
        if (actionView instanceof VerticalGridView) {
            mListView = (VerticalGridView) actionView;
        } else {
            mListView = actionView.findViewById(R.id.list);
            if (mListView == null) {
                throw new IllegalArgumentException("No ListView exists.");
            }

            // Outside the MM theme the list is aligned to a fixed offset of 128 dp converted to
            // pixels; at density 2.0 that is 256 px, which SelectorScrollListener also uses to
            // find the row under the selector.
            if (!mIsMMThemeSupported) {
                final int leftPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics());
                mListView.setWindowAlignmentOffset(leftPadding);
                mListView.setWindowAlignmentOffsetPercent(-1);
                mListView.setWindowAlignment(0);
                mListView.setItemAlignmentOffsetPercent(-1);
            }
            final View selector = actionView.findViewById(R.id.selector);
            if (selector != null) {
                mListView.addOnScrollListener(new SelectorScrollListener(this, selector, mListView));
            }
        }
        mListView.requestFocusFromTouch();
        mListView.setAdapter(mAdapter);

        final Resources resources = getResources();
        int normalTextColor = ThemeUtils.getDataFromAttr(mContext, R.attr.sl_text_color);
        int selectedTextColor = ThemeUtils.getDataFromAttr(mContext, R.attr.sl_selection_color);
        // Theme-specific transforms recolor the listed child views when rows gain or lose
        // selection; other themes get no transform.
        if (DeviceCapability.isJarvisThemeSupported(mContext)) {
            int [] colorChangeIds = {
                    R.id.action_title,
                    R.id.action_description,
                    R.id.action_switch};

            int [] imageChangeIds = {
                    R.id.right_icon,
                    R.id.action_checkmark};

            mListView.setLayoutTransform(new SettingsLayoutNodeColorTransform(normalTextColor,
                    selectedTextColor, colorChangeIds,
                    resources.getColor(R.color.sl_unfocused_list_image_color),
                    resources.getColor(R.color.sl_focused_list_image_color),
                    imageChangeIds));
        } else if (DeviceCapability.isCaltrainThemeSupported(mContext)) {
            int [] colorChangeIds = {R.id.action_title};

            mListView.setLayoutTransform(new SettingsLayoutNodeColorTransform(normalTextColor,
                    selectedTextColor, colorChangeIds, 0, 0, null));
        }

        // Always created because updateViews clears its cache, but only attached when the MM
        // divider decoration is not used.
        mStickyHeaderDecoration = new StickyHeaderDecoration(mAdapter);
        if (mIsMMThemeSupported) {
            int dividerDrawable = ThemeUtils.getResourceFromAttr(mContext, R.attr.list_divider);
            mListView.addItemDecoration(new DividerItemDecoration(mContext, dividerDrawable));
        } else {
            mListView.addItemDecoration(mStickyHeaderDecoration);
        }

        int selectedPosition = -1;
        // A restored index must fall inside the current rows; for example, 5 with three rows falls
        // back to the layout's own selected index.
        if (mSelectedIndex >= 0 && mSelectedIndex < mLayout.getLayoutRows().size()) {
            selectedPosition = mSelectedIndex;
        } else {
            selectedPosition = mLayout.getSelectedIndex();
        }
        mListView.setSelectedPositionSmooth(selectedPosition);

        mListView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                final Context context = host.getContext();
                if (context != null) {
                    final Resources resources = context.getResources();
                    if (resources != null) {
                        // Adds a usage hint for remote control navigation as a node extra, read by
                        // accessibility services that look for this key.
                        info.getExtras().putString("com.amazon.accessibility.usageHint.remote",
                                resources.getString(R.string.settings_vertical_list_usage_hint_remote_text));
                    }
                }

                info.setContentDescription(mLayout.getHeader().getHeaderTitle());
                // Reports the list as a single-column collection with one entry per adapter row,
                // not hierarchical.
                info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(mAdapter.getItemCount(), 1, false));
            }
        });

        actionView.setTag(R.id.list, (VerticalGridView) mListView);
        actionView.setTag(R.id.selector, actionView.findViewById(R.id.selector));
    }

    Layout.Header getHeader() {
        return mLayout.getHeader();
    }

    /**
     * Shows the details fragment for the row currently selected in the list; out-of-range
     * positions, such as -1 on an empty list, and null rows are ignored.
     */
    void refreshDetailsPane() {
        if (!isResumed()) {
            Log.w(TAG, "not in resumed state; ignoring details pane refresh");
            return;
        }

        final int curSelectedPosition = mListView.getSelectedPosition();
        ArrayList<Layout.LayoutRow> layoutRows = mLayout.getLayoutRows();
        if (curSelectedPosition < 0 || curSelectedPosition >= layoutRows.size()) {
            return;
        }
        final Layout.LayoutRow row = layoutRows.get(curSelectedPosition);
        if (row == null) {
            return;
        }
        setLayoutRowDetailsPane(row);
    }

    /**
     * scroll to specified position
     * @param position
     */
    void scrollToPosition(int position) {
        mListView.setSelectedPositionSmooth(position);
    }

    /**
     * scroll to specified itemName
     * @param itemName
     */
    void scrollToItem(String itemName) {
        // The position comes from the layout's lookup of the item name and is passed to the list
        // unchanged.
        scrollToPosition(mLayout.findItemPosition(itemName));
    }

    /**
     * In touch mode, snaps selection to the row lying under the selector once scrolling stops. The
     * fragment is held weakly so the list's listener does not keep it alive.
     */
    private static class SelectorScrollListener extends RecyclerView.OnScrollListener {

        private final WeakReference<SettingsLayoutFragment> mSettingsLayoutFragmentRef;
        private final View mSelectorView;
        private final ViewGroup mParentView;

        SelectorScrollListener(SettingsLayoutFragment f, View selectorView, ViewGroup parentView) {
            mSettingsLayoutFragmentRef = new WeakReference<SettingsLayoutFragment>(f);
            mSelectorView = selectorView;
            mParentView = parentView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only applies to touch scrolling on a visible list; key navigation already selects
            // rows itself.
            if (!recyclerView.isInTouchMode() || !recyclerView.isShown()) {
                return;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                final VerticalGridView parentView = (VerticalGridView) mParentView;
                // The probe point sits at the window alignment offset, the same line the selector
                // marks.
                final View childInSelector = parentView.findChildViewUnder(
                        parentView.getX(),
                        parentView.getWindowAlignmentOffset());
                if (childInSelector != null) {
                    parentView.setSelectedPositionSmooth(
                            parentView.getChildAdapterPosition(childInSelector));
                    final SettingsLayoutFragment f = mSettingsLayoutFragmentRef.get();
                    if (f != null) {
                        f.refreshDetailsPane();
                    }
                }
            }
        }
    }

    /**
     * Replaces the container's content in the child fragment manager, with an enter animation and
     * no exit animation.
     */
    private void loadDetailsPane(Fragment detailsFragment, int detailsPaneContainerId) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.details_pane_in, 0);
        transaction.replace(detailsPaneContainerId, detailsFragment).commit();
    }

    private void setLayoutRowDetailsPane(Layout.LayoutRow row) {
        // A placeholder fragment replaces a missing one so the pane is cleared instead of keeping
        // the previous row's details.
        mDetailsFragment = row.getDetailsFragment();
        if (mDetailsFragment == null) {
            mDetailsFragment = new NoOpDetailsFragment();
        }

        // The MM theme keeps the chosen fragment but does not load it into the container.
        if (mIsMMThemeSupported) {
            return;
        }

        loadDetailsPane(mDetailsFragment, DETAILS_PANE_CONTAINER_ID);
    }

    /**
     * Only title and icon have setters, so the other fields keep their defaults (null, or
     * transparent for the background) when build runs.
     */
    public static class Builder {

        private String mContentTitle;
        private String mContentBreadcrumb;
        private String mContentDescription;
        private String mName;
        private Uri mIconUri;
        private Drawable mIcon;
        private Bitmap mIconBitmap;
        private int mIconBackgroundColor = Color.TRANSPARENT;

        public Builder() {
        }

        /**
         * Puts the values into the arguments Bundle read by onCreate; selectedIndex is not
         * included, so a fresh fragment starts with -1.
         */
        public SettingsLayoutFragment build() {
            final SettingsLayoutFragment fragment = new SettingsLayoutFragment();

            final Bundle bundle = new Bundle();
            bundle.putString("title", mContentTitle);
            bundle.putString("breadcrumb", mContentBreadcrumb);
            bundle.putString("description", mContentDescription);
            fragment.mIcon = mIcon;
            bundle.putParcelable("iconUri", mIconUri);
            bundle.putParcelable("iconBitmap", mIconBitmap);
            bundle.putInt("iconBackground", mIconBackgroundColor);
            bundle.putString("name", mName);
            fragment.setArguments(bundle);

            return fragment;
        }

        public Builder title(String title) {
            mContentTitle = title;
            return this;
        }

        public Builder icon(Drawable icon) {
            mIcon = icon;
            return this;
        }
    }

    /**
     * Callback fired from onViewCreated after the header is filled.
     */
    public interface OnViewCreatedListener {
        void onViewCreated();
    }

    /**
     * Package-private and never assigned here; the host must set it before the fragment's view is
     * created.
     */
    OnViewCreatedListener mOnViewCreatedListener;
}
