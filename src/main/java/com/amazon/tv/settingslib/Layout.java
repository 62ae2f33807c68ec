/*
 * Settings screens describe their content as a tree built with the nested builders. Each
 * NodeBuilder fills in one node, and its build() attaches the node to its parent Header, while
 * root nodes go to Layout.add. The Layout then flattens the level shown into LayoutRow objects,
 * which the list reads for titles, view types and details panes. Selection state lives in three
 * places: the Layout's selected row, each Header's remembered position in its parent, and each
 * SelectionGroup's checked item. onClickNavigate, goBack and navigateToAction each reset or
 * restore the selected row, so getSelectedIndex should be read after them.
 */
package com.amazon.tv.settingslib;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.amazon.tv.settingslib.details.TextDetailsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of settings nodes shown one level at a time. The level shown is a Header: the first one
 * added, one navigated into with onClickNavigate, or its parent again after goBack. The rows are
 * the header's children, each LayoutGetter replaced by the nodes of the Layout it returns. Rows are
 * built on first use and kept until the level changes or reloadLayoutRows is called. A refreshView
 * anywhere in the tree reaches the refresh listener of the Layout at its root.
 */
public class Layout {

    /**
     * Root nodes. Their mParent stays null; add() points them back at this Layout instead.
     */
    private final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();
    /**
     * Null until first built. navigateToAction sets it back to null so that the next getLayoutRows
     * builds rows for the new level.
     */
    private ArrayList<LayoutRow> mLayoutRows;
    /**
     * Null only while no Header has been added; in that case the rows come from the root nodes
     * themselves.
     */
    private Header mNavigationCursor;
    /** -1 while no row is selected. */
    private int mSelectedIndex = -1;
    /**
     * Set by the screen showing this Layout. While it is null, refreshes are passed on to mOwner.
     */
    private LayoutNodeRefreshListener mRefreshViewListener;
    /** The getter whose get() returned this Layout, so a refresh inside it travels up the tree. */
    private LayoutGetter mOwner;

    public interface LayoutNodeRefreshListener {
        void onRefreshView();
    }

    public interface DetailsProvider {
        Fragment createFragment(LayoutTreeNode node, int startWithChildIndex);
    }

    public Layout add(LayoutTreeNode node) {
        // Nodes of any type may be added. Only the first Header becomes the starting level; later
        // Headers stay plain roots.
        node.mLayout = this;
        mChildren.add(node);
        if (mNavigationCursor == null && node instanceof Header) {
            mNavigationCursor = (Header) node;
        }
        return this;
    }

    public ArrayList<LayoutTreeNode> getChildren() {
        return mChildren;
    }

    /**
     * The header of the level shown.
     */
    public Header getHeader() {
        return mNavigationCursor;
    }

    public ArrayList<LayoutRow> getLayoutRows() {
        // Rows are built on the first call, and later calls return the same list until the next
        // reload.
        if (mLayoutRows == null) {
            reloadLayoutRows();
        }
        return mLayoutRows;
    }

    /**
     * Builds the rows again, calling every getter of the level shown.
     */
    public void reloadLayoutRows() {
        // A new list is made instead of clearing the old one, so a list handed out earlier keeps
        // its rows.
        mLayoutRows = new ArrayList<>();
        addRows(mNavigationCursor != null ? mNavigationCursor.mChildren : mChildren);
    }

    /**
     * A selection group gives one row per item. A row that a getter's Layout selected (see
     * setSelectedByTitle) becomes the selected row here.
     */
    private void addRows(List<LayoutTreeNode> nodes) {
        for (LayoutTreeNode node : nodes) {
            if (node instanceof LayoutGetter) {
                // get() runs on every build, so a getter may return a different Layout each time,
                // and mOwner is set again on each build.
                final Layout layout = ((LayoutGetter) node).get();
                layout.mOwner = (LayoutGetter) node;
                if (layout.mSelectedIndex >= 0) {
                    // The inner Layout counts its selection among its own rows, so the index is
                    // shifted by the rows already added here. For example, with 3 rows above and
                    // an inner index of 1, row 4 is selected. A later getter with a selection
                    // overrides an earlier one.
                    mSelectedIndex = mLayoutRows.size() + layout.mSelectedIndex;
                }
                // Only the inner Layout's root nodes are added, not its navigation level, so a
                // Header among them becomes a single row.
                addRows(layout.mChildren);
            } else if (node instanceof SelectionGroup) {
                // One row per title, each carrying its item index. For example, three titles give
                // rows with indexes 0, 1 and 2.
                for (int i = 0; i < ((SelectionGroup) node).mTitles.length; i++) {
                    mLayoutRows.add(new LayoutRow(node, i));
                }
            } else {
                // Headers, switches, statuses and actions give one row each, with -1 as the
                // selection index.
                mLayoutRows.add(new LayoutRow(node, -1));
            }
        }
    }

    public int getSelectedIndex() {
        // Reports 0 while nothing is selected, so callers get a position they can use whenever
        // rows exist.
        return Math.max(mSelectedIndex, 0);
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    /**
     * Selects the first row with this title; no row is selected when none has it.
     */
    public void setSelectedByTitle(String title) {
        mSelectedIndex = findItemPosition(title);
    }

    /**
     * Position of the first row titled itemName, or -1.
     */
    public int findItemPosition(String itemName) {
        // The search may build the rows first, and with them call every getter's get().
        final ArrayList<LayoutRow> rows = getLayoutRows();
        for (int i = 0; i < rows.size(); i++) {
            // TextUtils.equals treats two nulls as equal, so a null name matches the first
            // untitled row.
            if (TextUtils.equals(rows.get(i).getTitle(), itemName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the children of the clicked header row.
     */
    public void onClickNavigate(LayoutRow row) {
        // The row must hold a Header; any other node throws ClassCastException here. The selection
        // is cleared, and the new level's rows are built straight away.
        mNavigationCursor = (Header) row.getNode();
        mSelectedIndex = -1;
        reloadLayoutRows();
    }

    /**
     * Kept in the header now shown: goBack selects this position again in its parent's rows.
     */
    public void setParentSelectedIndex(int index) {
        // Throws NullPointerException while no Header has been added.
        mNavigationCursor.mParentSelectedIndex = index;
    }

    /**
     * Shows the parent level again. False when the level shown has no parent header.
     */
    public boolean goBack() {
        // Needs a header to be shown; if none was added, this throws NullPointerException.
        final Header parent = mNavigationCursor.mParent;
        if (parent == null) {
            return false;
        }
        // A header that was never given a parent index restores row 0, the int default.
        mSelectedIndex = mNavigationCursor.mParentSelectedIndex;
        mNavigationCursor = parent;
        reloadLayoutRows();
        return true;
    }

    /**
     * Shows the header whose intent action is this one, if any; its parent's rows then select it
     * on goBack.
     */
    void navigateToAction(String action) {
        // A null action, such as an intent without one, leaves the level unchanged.
        final Header header = action == null ? null : findHeader(mChildren, action);
        if (header == null) {
            return;
        }
        if (header.mParent != null) {
            // The index counts the parent's child nodes, not its rows.
            header.mParentSelectedIndex = header.mParent.mChildren.indexOf(header);
        }
        mNavigationCursor = header;
        // Rows are dropped rather than rebuilt, so the next getLayoutRows builds them;
        // mSelectedIndex is left unchanged.
        mLayoutRows = null;
    }

    /**
     * Depth-first in the order nodes were added. A matching header wins over its descendants, and
     * only Header nodes are searched, so headers inside a getter's Layout are never found.
     */
    private static Header findHeader(List<LayoutTreeNode> nodes, String action) {
        for (LayoutTreeNode node : nodes) {
            if (node instanceof Header) {
                final Header header = (Header) node;
                final Header found = action.equals(header.mIntentAction)
                        ? header : findHeader(header.mChildren, action);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setRefreshViewListener(LayoutNodeRefreshListener listener) {
        mRefreshViewListener = listener;
    }

    public void unsetRefreshViewListener() {
        mRefreshViewListener = null;
    }

    private void refreshView() {
        // The listener comes first. Without one, the refresh moves up to the getter that produced
        // this Layout and on through its tree until some Layout has a listener. With neither a
        // listener nor an owner, it stops without effect.
        if (mRefreshViewListener != null) {
            mRefreshViewListener.onRefreshView();
        } else if (mOwner != null) {
            mOwner.refreshView();
        }
    }

    /**
     * A node of the tree. Its parent is the header it was added to; a node added to a Layout has
     * none and reaches the tree through that Layout.
     */
    public abstract static class LayoutTreeNode {
        String mTitle;
        Drawable mIcon;
        DetailsProvider mDetailsProvider;
        /**
         * Rows start enabled unless the builder turns them off.
         */
        boolean mEnabled = true;
        /**
         * Set by Header.add, while mLayout is set by Layout.add; refreshView tries the parent
         * first.
         */
        Header mParent;
        Layout mLayout;

        public String getMetricName() {
            return mTitle;
        }

        /**
         * No node built here turns its metrics events off.
         */
        public boolean isCevicheEventsEnabled() {
            return true;
        }

        /**
         * Asks the screen showing the tree to rebuild its rows.
         */
        public void refreshView() {
            // Climbs the parents to a root node, then hands over to that node's Layout.
            if (mParent != null) {
                mParent.refreshView();
            } else if (mLayout != null) {
                mLayout.refreshView();
            }
        }

        Fragment getDetailsFragment(int startWithChildIndex) {
            // Null when no details pane was set up; startWithChildIndex reaches the provider
            // unchanged.
            return mDetailsProvider == null
                    ? null : mDetailsProvider.createFragment(this, startWithChildIndex);
        }
    }

    /**
     * A node whose rows are those of the Layout get() returns, asked again whenever the rows are
     * built.
     */
    public abstract static class LayoutGetter extends LayoutTreeNode {
        public abstract Layout get();
    }

    /**
     * The state of a switch, read whenever its row is shown.
     */
    public abstract static class BooleanGetter {
        /**
         * The switch this getter reads for. It is set by Switch.Builder.switchState and is null
         * until then, and while it is null refreshView does nothing.
         */
        private LayoutTreeNode mNode;

        public abstract boolean get();

        /**
         * Rebuilds the rows of the tree holding the switch that reads this value.
         */
        public void refreshView() {
            if (mNode != null) {
                mNode.refreshView();
            }
        }
    }

    public static class Header extends LayoutTreeNode {
        final ArrayList<LayoutTreeNode> mChildren = new ArrayList<>();
        String mIntentAction;
        /**
         * The row to select in the parent's level on goBack; 0 until it is set.
         */
        int mParentSelectedIndex;

        public Header add(LayoutTreeNode node) {
            node.mParent = this;
            mChildren.add(node);
            return this;
        }

        public ArrayList<LayoutTreeNode> getChildren() {
            return mChildren;
        }

        public String getHeaderTitle() {
            return mTitle;
        }

        public Fragment getDetailsFragment() {
            return getDetailsFragment(0);
        }

        /**
         * Headers built here have no reload button.
         */
        public View.OnClickListener getReloadListener() {
            return null;
        }

        public boolean shouldShowReload() {
            return false;
        }

        public static class Builder extends NodeBuilder<Builder, Header> {
            public Builder(Resources res, Header parent) {
                super(res, parent, new Header());
            }

            /**
             * A screen started with this action opens at this header.
             */
            public Builder intentAction(String action) {
                // findHeader matches this with equals, and navigateToAction never searches for a
                // null action.
                mNode.mIntentAction = action;
                return this;
            }
        }
    }

    /**
     * Switches built here ask for no confirmation, which the alert members report.
     */
    public static class Switch extends LayoutTreeNode {
        public enum STATE { ON, OFF }

        private final int mId;
        private BooleanGetter mSwitchState;

        Switch(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public boolean getSwitchState() {
            // The getter is read on every call; a switch built without switchState throws
            // NullPointerException here.
            return mSwitchState.get();
        }

        public boolean isShowAlert() {
            return false;
        }

        public STATE getShowAlertOnState() {
            return null;
        }

        public String getAlertDescription() {
            return null;
        }

        public boolean shouldFocusAlertDialogNegativeButton() {
            return false;
        }

        public static class Builder extends NodeBuilder<Builder, Switch> {
            public Builder(Resources res, int id, Header parent) {
                super(res, parent, new Switch(id));
            }

            public Builder switchState(BooleanGetter getter) {
                // Linking both ways lets the getter's refreshView reach the tree that holds the
                // switch.
                getter.mNode = mNode;
                mNode.mSwitchState = getter;
                return this;
            }
        }
    }

    /**
     * A switch shown without its toggle.
     */
    public static class SwitchWithHiddenToggle extends Switch {
        SwitchWithHiddenToggle(int id) {
            super(id);
        }
    }

    /**
     * A row that shows a state, such as loading.
     */
    public static class Status extends LayoutTreeNode {
        public static class Builder extends NodeBuilder<Builder, Status> {
            public Builder(Resources res, Header parent) {
                super(res, parent, new Status());
            }
        }
    }

    public static class Action extends LayoutTreeNode {
    }

    /**
     * Radio items, one row each, one of them checked. Groups built here ask for no confirmation,
     * which the alert members report.
     */
    public static class SelectionGroup extends LayoutTreeNode {
        final String[] mTitles;
        final int[] mIds;
        /**
         * The checked item. It defaults to 0, so the first item is checked until setSelectedIndex
         * is called.
         */
        private int mSelectedIndex;

        SelectionGroup(String[] titles, int[] ids) {
            // Titles and ids pair up by index. The row count comes from the titles, so getRadioId
            // needs an id at every title's index.
            mTitles = titles;
            mIds = ids;
        }

        /**
         * Title of the checked item.
         */
        public String getTitle() {
            // A checked index outside the titles throws ArrayIndexOutOfBoundsException.
            return mTitles[mSelectedIndex];
        }

        public String getTitle(int index) {
            return mTitles[index];
        }

        /**
         * Index of the item with this id, or -1.
         */
        public int getItemIndex(int id) {
            // Linear search, so with duplicate ids the first match wins.
            for (int i = 0; i < mIds.length; i++) {
                if (mIds[i] == id) {
                    return i;
                }
            }
            return -1;
        }

        public boolean getChecked(int index) {
            return index == mSelectedIndex;
        }

        public void setSelectedIndex(int index) {
            // Not range-checked here; an out-of-range index only fails later, when getTitle()
            // reads it.
            mSelectedIndex = index;
        }

        public boolean isShowAlert() {
            return false;
        }

        public int getAlertItemId() {
            return -1;
        }

        public boolean shouldFocusAlertDialogNegativeButton() {
            return false;
        }

        public String getAlertTitle() {
            return null;
        }

        public String getAlertDescription() {
            return null;
        }

        public String getAlertPositiveButtonLabel() {
            return null;
        }

        public String getAlertNegativeButtonLabel() {
            return null;
        }
    }

    /**
     * One row of the list: a node, or one item of a selection group.
     */
    public static class LayoutRow {
        /**
         * The list's view types; getViewType picks exactly one per row.
         */
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ACTION = 1;
        static final int VIEW_TYPE_SELECTION = 2;
        static final int VIEW_TYPE_SWITCH = 3;
        static final int VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE = 4;
        static final int VIEW_TYPE_STATUS = 5;

        private final LayoutTreeNode mNode;
        /** Item of the selection group, -1 for other rows. */
        private final int mSelectionIndex;

        LayoutRow(LayoutTreeNode node, int selectionIndex) {
            mNode = node;
            mSelectionIndex = selectionIndex;
        }

        public LayoutTreeNode getNode() {
            return mNode;
        }

        public int getViewType() {
            // Order matters here. SwitchWithHiddenToggle is a Switch, so it is tested before
            // isSwitch; otherwise it would get VIEW_TYPE_SWITCH.
            if (isHeader()) {
                return VIEW_TYPE_HEADER;
            } else if (isSelectionGroup()) {
                return VIEW_TYPE_SELECTION;
            } else if (mNode instanceof SwitchWithHiddenToggle) {
                return VIEW_TYPE_SWITCH_WITH_HIDDEN_TOGGLE;
            } else if (isSwitch()) {
                return VIEW_TYPE_SWITCH;
            } else if (isStatus()) {
                return VIEW_TYPE_STATUS;
            }
            return VIEW_TYPE_ACTION;
        }

        public boolean isHeader() {
            return mNode instanceof Header;
        }

        public boolean isSwitch() {
            return mNode instanceof Switch;
        }

        public boolean isStatus() {
            return mNode instanceof Status;
        }

        public boolean isSelectionGroup() {
            return mNode instanceof SelectionGroup;
        }

        public Action getUserAction() {
            // Null for every row that is not an Action.
            return mNode instanceof Action ? (Action) mNode : null;
        }

        public boolean isEnabled() {
            return mNode.mEnabled;
        }

        /**
         * Status rows only tell something: a touch on them does nothing. The select key still
         * reports them to the host.
         */
        public boolean infoOnly() {
            return isStatus();
        }

        public String getTitle() {
            // A selection row shows its own item's title; every other row shows its node's title.
            return isSelectionGroup() ? ((SelectionGroup) mNode).getTitle(mSelectionIndex) : mNode.mTitle;
        }

        public int getRadioId() {
            // Only valid for selection rows; any other row throws ClassCastException.
            return ((SelectionGroup) mNode).mIds[mSelectionIndex];
        }

        public int getSelectionIndex() {
            return mSelectionIndex;
        }

        public Fragment getDetailsFragment() {
            // Rows outside a selection group have index -1, which is mapped to 0 here.
            return mNode.getDetailsFragment(Math.max(mSelectionIndex, 0));
        }
    }

    /**
     * Sets up one node; build() adds it to the parent header when one was given.
     */
    abstract static class NodeBuilder<B extends NodeBuilder<B, N>, N extends LayoutTreeNode> {
        private final Resources mRes;
        private final Header mParent;
        final N mNode;

        NodeBuilder(Resources res, Header parent, N node) {
            mRes = res;
            mParent = parent;
            mNode = node;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            // The cast holds because each concrete builder passes itself as B.
            return (B) this;
        }

        public B title(int resId) {
            return title(mRes.getString(resId));
        }

        public B title(String title) {
            mNode.mTitle = title;
            return self();
        }

        public B icon(int resId) {
            // Loads the drawable with a null theme.
            return icon(mRes.getDrawable(resId, null));
        }

        public B icon(Drawable icon) {
            mNode.mIcon = icon;
            return self();
        }

        public B detailsPane(int resId) {
            return detailsPane(mRes.getString(resId));
        }

        public B detailsPane(final String text) {
            // The text is captured, and each createFragment call makes a new TextDetailsFragment
            // showing it.
            return detailsPane(new DetailsProvider() {
                @Override
                public Fragment createFragment(LayoutTreeNode node, int startWithChildIndex) {
                    return TextDetailsFragment.newInstance(text);
                }
            });
        }

        public B detailsPane(DetailsProvider provider) {
            mNode.mDetailsProvider = provider;
            return self();
        }

        public B enabled(boolean enabled) {
            mNode.mEnabled = enabled;
            return self();
        }

        public N build() {
            // Without a parent, the node is only returned; the caller has to pass it to Layout.add
            // for it to be shown.
            if (mParent != null) {
                mParent.add(mNode);
            }
            return mNode;
        }
    }
}
