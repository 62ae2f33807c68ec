/*
 * Adds selection-group titles to a list fed by SettingsLayoutAdapter. getItemOffsets opens a gap
 * above each group's first row, and onDrawOver paints the title into that gap, or pins it to the
 * top edge for the group that the topmost visible row belongs to. Both methods call groupStart,
 * which walks back over adapter rows that share one node, and getHeader, which builds, measures
 * and caches a title view keyed by that start position. Cached views outlive row changes until
 * clearHeaderCache is called.
 */
package com.amazon.tv.settingslib.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.settingslib.R;
import com.amazon.tv.settingslib.SettingsLayoutAdapter;

/**
 * Draws the title of a selection group above its first row, and keeps the title of the group the
 * top row belongs to at the top of the list while that group is shown. Title views are built once
 * per group and cached by the group's first position; clearHeaderCache drops them when the rows
 * change.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final SettingsLayoutAdapter mAdapter;
    /**
     * Keyed by the adapter position of a group's first row, so entries no longer match once rows
     * move.
     */
    private final SparseArray<View> mHeaderCache = new SparseArray<>();

    public StickyHeaderDecoration(SettingsLayoutAdapter adapter) {
        mAdapter = adapter;
    }

    public void clearHeaderCache() {
        mHeaderCache.clear();
    }

    /**
     * First position of the group the row at position belongs to, or -1 when it is in none.
     */
    private int groupStart(int position) {
        // Rows outside any selection group return here without a walk.
        if (mAdapter.getGroupTitle(position) == null) {
            return -1;
        }
        final Layout.LayoutTreeNode node = mAdapter.getLayoutRow(position).getNode();
        // Each call is linear in the group's length. Example: rows 3 to 6 share one group node and
        // row 2's node differs, so groupStart(5) walks 5, 4, 3 and returns 3.
        while (position > 0 && mAdapter.getLayoutRow(position - 1).getNode() == node) {
            position--;
        }
        return position;
    }

    private View getHeader(RecyclerView parent, int start) {
        View header = mHeaderCache.get(start);
        if (header == null) {
            // The root of sticky_header must be a TextView, because it is cast to one on the next
            // line.
            header = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
            ((TextView) header).setText(mAdapter.getGroupTitle(start));
            // Measured at the list's full width with free height, then laid out at the origin,
            // because the view is never attached and is only drawn onto the canvas by hand.
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            mHeaderCache.put(start, header);
        }
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && groupStart(position) == position) {
            // Only a group's first row gets the gap, so the title drawn into it does not cover a
            // row.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            final int start = groupStart(position);
            // Below the top row only a group's first row has its title drawn.
            if (start < 0 || (i > 0 && start != position)) {
                continue;
            }
            final View header = getHeader(parent, start);
            int y = child.getTop() - header.getHeight();
            // The topmost child clamps its group's title to the top edge. Example: a child top of
            // 20 and a title height of 48 give y = -28, drawn at 0 instead, so the title stays
            // visible over the group's later rows.
            if (i == 0) {
                y = Math.max(0, y);
            }
            // save and restore undo the translate, so each title and any later drawing start from
            // the list's origin.
            canvas.save();
            canvas.translate(0, y);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
