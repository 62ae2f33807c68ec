package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.content.Context;

import com.amazon.tv.jarvisuilibrary.R;

import java.util.ArrayList;

/**
 * Snapshot of a context menu's title and options,
 * kept on the menu stack so that a previous menu can be shown again.
 */
public abstract class ContextMenuSnapshot {
    protected Context mContext;

    /**
     * Every snapshot has this same title. mContext must be set before this is called.
     */
    public String getTitle() {
        return mContext.getString(R.string.context_menu_header_options);
    }

    public abstract ArrayList<ContextMenuOption> getOptions();
}
