/*
 * Sets a row view to one colour state, selected or not, each time transform is called, looking up
 * each listed id under the row. Text ids and image ids are handled in two passes, and the image
 * pass is optional.
 */
package com.amazon.tv.settingslib.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.LayoutTransform;

/**
 * Colours a row by whether it is selected: the texts with the given ids get the normal or selected
 * text colour, the images with the given ids (none when null) are tinted with the unfocused or
 * focused image colour.
 */
public class SettingsLayoutNodeColorTransform implements LayoutTransform {

    private final int mNormalTextColor;
    private final int mSelectedTextColor;
    /**
     * Must not be null, because the text loop iterates it without the null check that
     * mImageChangeIds gets.
     */
    private final int[] mColorChangeIds;
    private final int mUnfocusedImageColor;
    private final int mFocusedImageColor;
    private final int[] mImageChangeIds;

    public SettingsLayoutNodeColorTransform(int normalTextColor, int selectedTextColor, int[] colorChangeIds,
                                            int unfocusedImageColor, int focusedImageColor, int[] imageChangeIds) {
        mNormalTextColor = normalTextColor;
        mSelectedTextColor = selectedTextColor;
        mColorChangeIds = colorChangeIds;
        mUnfocusedImageColor = unfocusedImageColor;
        mFocusedImageColor = focusedImageColor;
        mImageChangeIds = imageChangeIds;
    }

    @Override
    public void transform(View child, boolean selected) {
        for (int id : mColorChangeIds) {
            // Ids missing from this row, or naming a view of another type, are skipped without
            // error.
            final View view = child.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(selected ? mSelectedTextColor : mNormalTextColor);
            }
        }
        if (mImageChangeIds == null) {
            return;
        }
        for (int id : mImageChangeIds) {
            final View view = child.findViewById(id);
            // setColorFilter with a colour tints in SRC_ATOP mode, replacing the image's colours
            // while keeping its shape. For example, selected true applies mFocusedImageColor to
            // every listed ImageView.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(selected ? mFocusedImageColor : mUnfocusedImageColor);
            }
        }
    }
}
