/*
 * Stand-in for the outside leanback library's VerticalGridView (not served by any registry): a
 * BaseGridView that scrolls up and down, inflatable from layouts.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalGridView extends BaseGridView {

    public VerticalGridView(Context context) {
        this(context, null);
    }

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs, VERTICAL);
    }
}
