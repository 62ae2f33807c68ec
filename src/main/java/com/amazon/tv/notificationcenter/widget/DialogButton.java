/*
 * Button whose look follows focus: it builds two rounded backgrounds and two typefaces once, then
 * swaps background, text color and typeface whenever focus changes. Every constructor runs the
 * same setup, which leaves the button in the unfocused style.
 */
package com.amazon.tv.notificationcenter.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.amazon.tv.notificationcenter.R;

public class DialogButton extends Button {
    /**
     * Top-to-bottom gradient shown while focused; the unfocused drawable is a flat solid color
     * with the same corner radius.
     */
    private GradientDrawable mFocusedBackground;
    private GradientDrawable mUnfocusedBackground;

    /**
     * Both typefaces are created once in init, so focus changes only swap references instead of
     * resolving font families each time.
     */
    private Typeface mFocusedTypeface;
    private Typeface mUnFocusedTypeface;

    public DialogButton(Context context) {
        super(context);
        init(context);
    }

    public DialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DialogButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.dialog_button_corner_radius);

        mFocusedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{getResources().getColor(R.color.lightest_gray),
                        getResources().getColor(R.color.gray_100)});
        mFocusedBackground.setCornerRadius(cornerRadius);

        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius(cornerRadius);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));

        mFocusedTypeface = Typeface.create(getResources().getString(R.string.amazon_ember_display_medium),
                Typeface.NORMAL);
        mUnFocusedTypeface = Typeface.create(getResources().getString(R.string.amazon_ember_display_regular),
                Typeface.NORMAL);

        setSingleLine(true);
        // Applies the unfocused style at construction, so a button that never gains focus still
        // has its background, text color and font set.
        clearHighlight();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // The base call comes first, so normal focus handling runs before the style swap.
        if (focused) {
            setHighlight();
        } else {
            clearHighlight();
        }
    }

    /**
     * Public, so callers can force the focused look without focus; the next focus change overrides
     * it.
     */
    public void setHighlight() {
        setBackground(mFocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_500));
        setTypeface(mFocusedTypeface);
    }

    public void clearHighlight() {
        setBackground(mUnfocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_200));
        setTypeface(mUnFocusedTypeface);
    }
}
