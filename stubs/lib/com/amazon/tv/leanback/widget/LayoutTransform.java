/*
 * Stand-in for the outside leanback library's layout-transform hook (not served by any registry):
 * a grid calls it for each child it lays out or whose selection changes.
 */
package com.amazon.tv.leanback.widget;

import android.view.View;

public interface LayoutTransform {
    /** Applies the look of a child; selected is true for the child that holds the selection. */
    void transform(View child, boolean selected);
}
