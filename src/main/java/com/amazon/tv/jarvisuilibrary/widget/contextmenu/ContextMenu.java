package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.app.Activity;

import com.amazon.tv.jarvisuilibrary.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.Validate;

/**
 * A menu request. show() and close() go through the ContextMenuManager singleton, keyed by the
 * activity. Being Closeable, it can be cancelled by try-with-resources.
 */
public class ContextMenu implements Closeable {
    private static final String TAG = "ContextMenu";

    private final Activity mActivity;
    private final IContextMenuHandler mMenuHandler;
    private final ArrayList<ContextMenuOption> mMenuOptions;
    private String mMenuTitle;
    private IContextMenuEventsListener mEventsListener;

    /**
     * Creates a context menu with the default menu title.
     * @param activity The activity to show the context menu activity over.
     * @param menuHandler The menu handler for this context menu.
     * @param menuOptions The list of menu options defined for this context menu.
     */
    public ContextMenu(final Activity activity, final IContextMenuHandler menuHandler,
                       final ArrayList<ContextMenuOption> menuOptions) {
        // The title is read from the activity before validation runs. A null activity therefore
        // throws here, not with the Validate message.
        this(activity, menuHandler, activity.getString(R.string.context_menu_header_options),
                menuOptions);
    }

    /**
     * Creates a context menu.
     * @param activity The activity to show the context menu activity over.
     * @param menuHandler The menu handler for this context menu.
     * @param menuTitle The title of the context menu.
     * @param menuOptions The list of menu options defined for this context menu.
     */
    public ContextMenu(final Activity activity, final IContextMenuHandler menuHandler,
                       final String menuTitle, final ArrayList<ContextMenuOption> menuOptions) {
        Validate.notNull(activity, "activity must not be null");
        Validate.notNull(menuHandler, "menuHandler must not be null");
        Validate.notNull(menuOptions, "menuOptions must not be null");

        mActivity = activity;
        mMenuHandler = menuHandler;
        // The title is not validated and may be null.
        mMenuTitle = menuTitle;
        // This copy keeps later changes to the caller's list out of the menu.
        mMenuOptions = new ArrayList<>(menuOptions);
    }

    /**
     * Sets the events listener to receive events about the context menu.
     * @param eventsListener The events listener.
     */
    public void setEventsListener(final IContextMenuEventsListener eventsListener) {
        mEventsListener = eventsListener;
    }

    /**
     * Shows the context menu.
     * @return {@code true} if the context menu is shown successfully. {@code false} if the context
     * menu is not shown successfully, such as when the menu option list is empty.
     */
    public boolean show() {
        // With an empty option list nothing reaches the manager, and false is returned.
        if (mMenuOptions.size() == 0) {
            return false;
        }

        ContextMenuManager.getInstance().showContextMenu(mActivity, mMenuHandler, mMenuTitle,
                mMenuOptions, mEventsListener);
        return true;
    }

    /**
     * Closes the context menu by cancelling it through the context menu manager.
     */
    @Override
    public void close() throws IOException {
        // Cancels through the manager for this activity, whether or not show() succeeded.
        ContextMenuManager.getInstance().cancelContextMenu(mActivity);
    }

    /**
     * A builder class for context menu.
     */
    public static class Builder {
        /**
         * The builder always uses the default title. setMenuHandler must be called before
         * create(), or the constructor's Validate throws NullPointerException.
         */
        private final Activity mActivity;
        private final ArrayList<ContextMenuOption> mMenuOptions;
        private IContextMenuHandler mMenuHandler;
        private IContextMenuEventsListener mEventsListener;

        /**
         * Creates the builder.
         * @param activity The activity to show the context menu activity over.
         */
        public Builder(final Activity activity) {
            mActivity = activity;
            mMenuOptions = new ArrayList<>();
        }

        /**
         * Sets the menu handler.
         * @param menuHandler The menu handler.
         * @return The builder object to allow for chaining.
         */
        public Builder setMenuHandler(final IContextMenuHandler menuHandler) {
            mMenuHandler = menuHandler;
            return this;
        }

        /**
         * Add a menu option.
         * @param name The name of the option.
         * @param id The id of the option.
         * @return The builder object to allow for chaining.
         */
        public Builder addOption(final String name, final int id) {
            // Insertion order is the display order. Duplicate names or ids are not rejected.
            mMenuOptions.add(new ContextMenuOption(name, id));
            return this;
        }

        /**
         * Creates the context menu.
         * @return The context menu.
         */
        public ContextMenu create() {
            // Each call builds a new menu with its own copy of the options added so far.
            final ContextMenu menu = new ContextMenu(mActivity, mMenuHandler, mMenuOptions);
            menu.setEventsListener(mEventsListener);
            return menu;
        }
    }
}
