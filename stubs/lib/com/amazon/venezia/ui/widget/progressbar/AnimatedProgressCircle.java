/*
 * Stand-in for the outside app-store UI library's AnimatedProgressCircle (not served by any
 * registry): the platform's circular ProgressBar with settable track and bar colours.
 */
package com.amazon.venezia.ui.widget.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AnimatedProgressCircle extends ProgressBar {

    public AnimatedProgressCircle(Context context) {
        super(context);
    }

    public AnimatedProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrackAndBarColors(int trackColor, int barColor) {
        setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
        setProgressTintList(ColorStateList.valueOf(barColor));
        setIndeterminateTintList(ColorStateList.valueOf(barColor));
    }
}
