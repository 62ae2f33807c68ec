/*
 * Stand-in for the outside leanback library's HorizontalGridView (not served by any registry): a
 * BaseGridView that scrolls sideways, inflatable from layouts.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HorizontalGridView extends BaseGridView {

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs, HORIZONTAL);
    }

    /** Makes the grid one row at least rowHeight high; clip says whether items are clipped to it. */
    public void styleAsRow(boolean clip, int rowHeight) {
        setClipChildren(clip);
        setClipToPadding(clip);
        setMinimumHeight(rowHeight);
    }
}
