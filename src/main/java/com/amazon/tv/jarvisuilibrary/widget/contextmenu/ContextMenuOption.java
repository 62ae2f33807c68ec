/*
 * Holds a fixed pair of a display name and an integer id. Both are set once in the constructor and
 * are only read afterwards.
 */
package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

/**
 * One option of a context menu: the name shown and the id reported when it is selected.
 */
public class ContextMenuOption {
    private final String mName;
    private final int mId;

    public ContextMenuOption(final String name, final int id) {
        mName = name;
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }
}
