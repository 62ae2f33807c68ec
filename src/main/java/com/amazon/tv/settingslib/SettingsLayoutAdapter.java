/*
 * Feeds a RecyclerView from a list of layout rows and turns input on each row into callbacks. The
 * owner supplies four listeners, passes rows through setLayoutRows, and may turn off the fade or
 * reopen navigation. onBindViewHolder hands each row to its ViewHolder, which fills the shared
 * list-item view and forwards select keys, clicks, right-icon clicks and focus. The adapter and
 * all its holders share mAnimate and mNavigationEnabled: a header's select key clears the second,
 * and the end of any row's fade-in sets it again through mEnableNavigation.
 */
package com.amazon.tv.settingslib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds layout rows to lb_dialog_action_list_item views: title, icon, switch state, checkmark of a selection
 * item, and the right icon of a header. The select key on a row goes to Listener, a click (touch)
 * to the ClickEventListener, a click on the right icon to the right-icon listener, and focus to
 * OnFocusListener.
 *
 * Rows given by setLayoutRows fade in as they are bound, unless setNoAnimateMode follows. Once a
 * header row is selected, other header rows are ignored until the rows of the next level have
 * faded in or enableNavigation is called, so one level is entered at a time.
 */
public class SettingsLayoutAdapter extends RecyclerView.Adapter<SettingsLayoutAdapter.ViewHolder> {

    /**
     * Length of each row's fade-in; the header lock set by the select key is lifted when such a
     * fade ends.
     */
    private static final int FADE_IN_DURATION_MS = 150;

    public interface Listener {
        void onRowClicked(Layout.LayoutRow row);
    }

    public interface OnFocusListener {
        void onActionFocused(Layout.LayoutRow action);
    }

    public interface ClickEventListener {
        void onActionClickEventReceived(Layout.LayoutRow row);
    }

    private final LayoutInflater mInflater;
    private final Listener mListener;
    private final OnFocusListener mOnFocusListener;
    private final ClickEventListener mClickEventListener;
    private final ClickEventListener mRightIconClickListener;

    private ArrayList<Layout.LayoutRow> mLayoutRows = new ArrayList<>();
    /**
     * Stays NO_ID until setDetailsPaneContainerId is called; every bind passes it to
     * setAccessibilityTraversalBefore, so rows bound before the call keep the old value until they
     * are rebound.
     */
    private int mDetailsPaneContainerId = View.NO_ID;
    /**
     * True from setLayoutRows until setNoAnimateMode; while it is true, every bind starts its row
     * at alpha 0, including rebinds when the list scrolls.
     */
    private boolean mAnimate;
    /**
     * Cleared by the select key on an enabled header and set again by enableNavigation or by any
     * fade-in's end; while it is false, only header rows ignore the select key.
     */
    private boolean mNavigationEnabled = true;

    /**
     * One end action shared by every fade-in, so whichever row finishes fading first reopens
     * header navigation.
     */
    private final Runnable mEnableNavigation = new Runnable() {
        @Override
        public void run() {
            mNavigationEnabled = true;
        }
    };

    /**
     * The listeners are used without null checks when a key, click, right-icon click or focus
     * arrives, so each must be non-null for the input that reaches it.
     */
    public SettingsLayoutAdapter(Context context, Listener listener, OnFocusListener onFocusListener,
                                 ClickEventListener clickEventListener,
                                 ClickEventListener rightIconClickListener) {
        mInflater = LayoutInflater.from(context);
        mListener = listener;
        mOnFocusListener = onFocusListener;
        mClickEventListener = clickEventListener;
        mRightIconClickListener = rightIconClickListener;
    }

    /**
     * A touch click reaches every row in the MM theme; in the others headers are entered with the
     * select key only.
     */
    public static boolean isClickListenerSupported(Layout.LayoutRow row, boolean isMMThemeSupported) {
        // For example, with isMMThemeSupported false a header gives false and a plain row gives
        // true; with it true, every row gives true.
        return isMMThemeSupported || !row.isHeader();
    }

    /**
     * The container of the details pane, read by accessibility services right after a row.
     */
    public void setDetailsPaneContainerId(int detailsPaneContainerId) {
        mDetailsPaneContainerId = detailsPaneContainerId;
    }

    public void setLayoutRows(ArrayList<Layout.LayoutRow> layoutRows) {
        // The caller's list is kept by reference, and no change is notified here, so the
        // RecyclerView sees the new rows only after the caller notifies it.
        mLayoutRows = layoutRows;
        mAnimate = true;
    }

    public void setNoAnimateMode() {
        mAnimate = false;
    }

    public void enableNavigation() {
        mNavigationEnabled = true;
    }

    public Layout.LayoutRow getLayoutRow(int position) {
        return mLayoutRows.get(position);
    }

    /**
     * Title of the selection group the row at position is an item of, or null.
     */
    public String getGroupTitle(int position) {
        // A row counts as a group item when its node is a SelectionGroup; bind reads such a row's
        // checkmark from that node by the row's selection index.
        final Layout.LayoutTreeNode node = mLayoutRows.get(position).getNode();
        return node instanceof Layout.SelectionGroup ? node.mTitle : null;
    }

    @Override
    public int getItemCount() {
        return mLayoutRows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and the viewType argument is ignored; bind shows or hides
        // the parts of the view instead.
        return new ViewHolder(mInflater.inflate(R.layout.lb_dialog_action_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mLayoutRows.get(position));
    }

    /**
     * An inner class, so it reads the adapter's listeners, mAnimate, mNavigationEnabled and
     * mDetailsPaneContainerId when an event arrives, and later changes to them apply to rows
     * already bound.
     */
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener {

        private final TextView mTitle;
        private final ImageView mIcon;
        private final CompoundButton mSwitch;
        private final ImageView mCheckmark;
        private final ImageView mRightIcon;
        /**
         * The row currently bound; the listeners installed once in the constructor read it when an
         * event arrives, so a recycled view reports the row it now shows.
         */
        private Layout.LayoutRow mRow;

        ViewHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.action_title);
            mIcon = itemView.findViewById(R.id.action_icon);
            mSwitch = itemView.findViewById(R.id.action_switch);
            mCheckmark = itemView.findViewById(R.id.action_checkmark);
            mRightIcon = itemView.findViewById(R.id.right_icon);
            itemView.setOnClickListener(this);
            itemView.setOnKeyListener(this);
            itemView.setOnFocusChangeListener(this);
            // A click on the right icon goes to its own listener and not to onClick; bind shows
            // the icon only on header rows.
            mRightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRightIconClickListener.onActionClickEventReceived(mRow);
                }
            });
        }

        void bind(Layout.LayoutRow row) {
            mRow = row;
            mTitle.setText(row.getTitle());
            final Drawable icon = row.getNode().mIcon;
            mIcon.setImageDrawable(icon);
            // GONE rather than INVISIBLE, so the title takes the icon's space when a row has no
            // icon.
            mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            mSwitch.setVisibility(row.getViewType() == Layout.LayoutRow.VIEW_TYPE_SWITCH ? View.VISIBLE : View.GONE);
            if (row.isSwitch()) {
                mSwitch.setChecked(((Layout.Switch) row.getNode()).getSwitchState());
            }
            // Unchecked selection items hide the checkmark with INVISIBLE, which keeps its space,
            // so checked and unchecked items lay out alike; other rows use GONE. For example, an
            // item with selection index 2 shows the mark only when getChecked(2) is true.
            if (row.isSelectionGroup()) {
                final boolean checked = ((Layout.SelectionGroup) row.getNode()).getChecked(row.getSelectionIndex());
                mCheckmark.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            } else {
                mCheckmark.setVisibility(View.GONE);
            }
            mRightIcon.setVisibility(row.isHeader() ? View.VISIBLE : View.GONE);
            itemView.setAccessibilityTraversalBefore(mDetailsPaneContainerId);
            // The focused view now shows another row: its details are due as on a focus change.
            if (itemView.hasFocus()) {
                mOnFocusListener.onActionFocused(row);
            }

            if (mAnimate) {
                itemView.setAlpha(0f);
                itemView.animate().alpha(1f).setDuration(FADE_IN_DURATION_MS).withEndAction(mEnableNavigation);
            } else {
                // Needed because a recycled view may still be at alpha 0 or partway through an
                // earlier fade.
                itemView.setAlpha(1f);
            }
        }

        @Override
        public void onClick(View view) {
            mClickEventListener.onActionClickEventReceived(mRow);
        }

        /**
         * Both the down and the up of a select key are used, so the view does not also click.
         */
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Other keys return false, so the framework can still move focus with them or pass
            // them on.
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                return false;
            }
            // Example: navigation is enabled and the select key comes up on an enabled header, so
            // the lock is set and onRowClicked runs. A second header's select before any fade ends
            // is consumed and dropped, while a non-header row still clicks. Down events and
            // disabled rows are consumed too, with no other effect.
            if (event.getAction() == KeyEvent.ACTION_UP && mRow.isEnabled()
                    && (mNavigationEnabled || !mRow.isHeader())) {
                if (mRow.isHeader()) {
                    mNavigationEnabled = false;
                }
                mListener.onRowClicked(mRow);
            }
            return true;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus is reported; the row that gains focus reports the change.
            if (hasFocus) {
                mOnFocusListener.onActionFocused(mRow);
            }
        }
    }
}
