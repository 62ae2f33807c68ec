/*
 * Stand-in for the outside leanback library's OnChildViewHolderSelectedListener (not served by any
 * registry): a grid calls it when its selected position or the view holder there changes.
 */
package com.amazon.tv.leanback.widget;

import android.support.v7.widget.RecyclerView;

public abstract class OnChildViewHolderSelectedListener {

    /** child is null while the selected position has no laid-out view. */
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
            int position, int subposition) {
    }
}
