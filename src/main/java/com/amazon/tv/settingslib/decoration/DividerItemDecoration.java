/*
 * A RecyclerView decoration: getItemOffsets makes every row's bottom inset as tall as the
 * divider's intrinsic height, and onDraw, which runs before the rows draw, fills that inset across
 * the list's width inside its padding.
 */
package com.amazon.tv.settingslib.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable under every row, in space kept below each row for it.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerItemDecoration(Context context, int dividerResId) {
        mDivider = context.getDrawable(dividerResId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No position is checked, so the last row also gets a divider.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final int top = parent.getChildAt(i).getBottom();
            // Bounds are reset for each child because one drawable is shared. Example: a list 1000
            // wide with 24 of padding on each side, a row bottom at 300 and a divider 2 high give
            // bounds 24,300 to 976,302.
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
