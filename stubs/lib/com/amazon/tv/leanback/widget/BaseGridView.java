/*
 * Stand-in for the outside leanback library's grid base (not served by any registry): a
 * RecyclerView on a LinearLayoutManager that keeps one selected position, moves it and the focus
 * with the D-pad, aligns the selected item to the window keyline and tells the
 * OnChildViewHolderSelectedListener and the LayoutTransform about it.
 */
package com.amazon.tv.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseGridView extends RecyclerView {

    private final LinearLayoutManager mLayoutManager;

    private int mSelectedPosition = 0;

    /** The position and view holder the listener last heard of. */
    private int mReportedPosition = NO_POSITION;
    private ViewHolder mReportedHolder;

    /** Set when the selected item must be aligned once it is laid out. */
    private boolean mAlignPending;

    private int mItemMargin;
    private int mGravity = Gravity.TOP | Gravity.START;
    private LayoutTransform mLayoutTransform;
    private OnChildViewHolderSelectedListener mListener;

    private int mWindowAlignmentOffset;
    private float mWindowAlignmentOffsetPercent = 50f;
    private float mItemAlignmentOffsetPercent = 50f;

    BaseGridView(Context context, AttributeSet attrs, int orientation) {
        super(context, attrs);
        mLayoutManager = new LinearLayoutManager(context, orientation, false) {
            @Override
            public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
                // Places the child in the other axis by the grid's gravity.
                final Rect box = new Rect(getPaddingLeft(), getPaddingTop(),
                        getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                final Rect out = new Rect();
                Gravity.apply(mGravity, right - left, bottom - top, box, out);
                if (isHorizontal()) {
                    top = out.top;
                    bottom = out.bottom;
                } else {
                    left = out.left;
                    right = out.right;
                }
                super.layoutDecoratedWithMargins(child, left, top, right, bottom);
                transform(child);
            }
        };
        setLayoutManager(mLayoutManager);
        // After a data change the focus goes back to the selected item (showSelection), not to the
        // first item as RecyclerView's own focus recovery would have it.
        setPreserveFocusAfterLayout(false);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildLayoutPosition(view) > 0) {
                    if (isHorizontal()) {
                        outRect.left = mItemMargin;
                    } else {
                        outRect.top = mItemMargin;
                    }
                }
            }
        });
    }

    private boolean isHorizontal() {
        return mLayoutManager.getOrientation() == HORIZONTAL;
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
        invalidateItemDecorations();
    }

    /** Gravity of the items in the axis the grid does not scroll. */
    public void setGravity(int gravity) {
        mGravity = gravity;
        requestLayout();
    }

    public void setLayoutTransform(LayoutTransform transform) {
        mLayoutTransform = transform;
        for (int i = 0; i < getChildCount(); i++) {
            transform(getChildAt(i));
        }
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        mListener = listener;
    }

    public void setWindowAlignment(int windowAlignment) {
        // RecyclerView never scrolls past either end, so every mode acts as aligning to both edges.
    }

    public void setWindowAlignmentOffset(int offset) {
        mWindowAlignmentOffset = offset;
    }

    public int getWindowAlignmentOffset() {
        return mWindowAlignmentOffset;
    }

    /** Percent of the grid's size added to the offset; negative for none. */
    public void setWindowAlignmentOffsetPercent(float percent) {
        mWindowAlignmentOffsetPercent = percent;
    }

    /** Point of the item put on the keyline, in percent of its size; negative for its start. */
    public void setItemAlignmentOffsetPercent(float percent) {
        mItemAlignmentOffsetPercent = percent;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        select(position);
        mAlignPending = true;
        mLayoutManager.scrollToPosition(position);
    }

    public void setSelectedPositionSmooth(int position) {
        if (getChildCount() == 0) {
            setSelectedPosition(position);
            return;
        }
        select(position);
        final LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snap) {
                return alignmentDelta(viewStart, viewEnd);
            }
        };
        scroller.setTargetPosition(position);
        mLayoutManager.startSmoothScroll(scroller);
    }

    /** Distance the item spanning viewStart..viewEnd must move to sit on the window keyline. */
    private int alignmentDelta(int viewStart, int viewEnd) {
        final int size = isHorizontal() ? getWidth() : getHeight();
        final int keyline = mWindowAlignmentOffset + (mWindowAlignmentOffsetPercent < 0
                ? 0 : (int) (size * mWindowAlignmentOffsetPercent / 100));
        final int anchor = viewStart + (mItemAlignmentOffsetPercent < 0
                ? 0 : (int) ((viewEnd - viewStart) * mItemAlignmentOffsetPercent / 100));
        return keyline - anchor;
    }

    private void select(int position) {
        if (position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            transform(getChildAt(i));
        }
        showSelection();
    }

    private void transform(View child) {
        if (mLayoutTransform != null) {
            mLayoutTransform.transform(child, mLayoutManager.getPosition(child) == mSelectedPosition);
        }
    }

    /** Gives the selected item the focus the grid holds, and reports a new selection. */
    private void showSelection() {
        final ViewHolder holder = findViewHolderForAdapterPosition(mSelectedPosition);
        if (holder != null && hasFocus() && !holder.itemView.hasFocus()) {
            holder.itemView.requestFocus();
        }
        if (mSelectedPosition != mReportedPosition || holder != mReportedHolder) {
            mReportedPosition = mSelectedPosition;
            mReportedHolder = holder;
            if (mListener != null) {
                mListener.onChildViewHolderSelected(this, holder, mSelectedPosition, 0);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final View selected = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (mAlignPending && selected != null) {
            mAlignPending = false;
            final int delta = isHorizontal()
                    ? alignmentDelta(mLayoutManager.getDecoratedLeft(selected), mLayoutManager.getDecoratedRight(selected))
                    : alignmentDelta(mLayoutManager.getDecoratedTop(selected), mLayoutManager.getDecoratedBottom(selected));
            scrollBy(isHorizontal() ? -delta : 0, isHorizontal() ? 0 : -delta);
        }
        showSelection();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        showSelection();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        final int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            select(position);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        final View selected = mLayoutManager.findViewByPosition(mSelectedPosition);
        if (selected != null && selected.requestFocus(direction)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /** Keys the focused item leaves alone move the selection one item along the grid. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        final int keyCode = event.getKeyCode();
        final int step = keyCode == (isHorizontal() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN) ? 1
                : keyCode == (isHorizontal() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_UP) ? -1 : 0;
        final int next = mSelectedPosition + step;
        if (step == 0 || getAdapter() == null || next < 0 || next >= getAdapter().getItemCount()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            setSelectedPositionSmooth(next);
        }
        return true;
    }
}
