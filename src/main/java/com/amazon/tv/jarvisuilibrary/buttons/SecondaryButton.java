/*
 * A single-line, centered text button for focus-driven screens that switches between two rounded
 * backgrounds and text colors as it gains and loses focus. Every constructor calls init, which
 * builds both drawables once, sets the font, size, padding and a fixed height, and then starts in
 * the unfocused look. onFocusChanged calls setHighlight or clearHighlight, which callers may also
 * call directly. focusSearch sends directional navigation through FocusHelper so that nextFocus
 * overrides are honored when the default search would leave focus on this button.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.R;
import com.amazon.tv.jarvisuilibrary.util.FocusHelper;

public class SecondaryButton extends TextView {

    /**
     * Built once in init and reused on every focus change. The focused one is a top-to-bottom
     * gradient, the unfocused one a solid fill, and both share the same corner radius.
     */
    private GradientDrawable mFocusedBackground;
    private GradientDrawable mUnfocusedBackground;

    public SecondaryButton(final Context context) {
        super(context);
        init(context);
    }

    public SecondaryButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecondaryButton(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SecondaryButton(final Context context, final AttributeSet attrs, final int
            defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        final int buttonRadius = getResources().getDimensionPixelSize
                (R.dimen.secondary_button_corner_radius);
        mFocusedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        getResources().getColor(R.color.secondary_button_start_color),
                        getResources().getColor(R.color.gray_100)
                });
        mFocusedBackground.setCornerRadius(buttonRadius);
        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius(buttonRadius);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.create
                (getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        // getDimension already returns pixels for the current density, so the size is passed in
        // pixel units to keep setTextSize from scaling it a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.secondary_button_text_size));
        setSingleLine();

        // Width wraps the text and height is fixed to the line-height dimension. A parent that
        // adds this button without its own params uses these.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(
                R.dimen.secondary_button_line_height));
        setLayoutParams(layoutParams);
        final int horizontalPadding = getResources().getDimensionPixelSize
                (R.dimen.secondary_button_padding_left_right);
        final int verticalPadding = getResources().getDimensionPixelSize
                (R.dimen.secondary_button_padding_top_bottom);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // Called last so the button starts in the unfocused look before any focus event arrives.
        clearHighlight();
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect
            previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setHighlight();
        } else {
            clearHighlight();
        }
    }

    public void setHighlight() {
        setBackground(mFocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_500));
    }

    public void clearHighlight() {
        setBackground(mUnfocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_200));
    }

    @Override
    public View focusSearch(final int direction) {
        // If the default search returns this same view, FocusHelper looks for a nextFocus id in
        // that direction on this view or its ancestors. It returns that view when the root
        // contains it; otherwise the default result stands.
        final View view = super.focusSearch(direction);
        return FocusHelper.focusSearchHonoringOverrides(this, direction, view);
    }
}
