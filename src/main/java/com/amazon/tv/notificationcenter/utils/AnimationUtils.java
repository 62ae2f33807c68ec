package com.amazon.tv.notificationcenter.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import com.amazon.tv.jarvisuilibrary.motion.InterpolatorFactory;

/**
 * Utilities for animating cards when they get on and off focus.
 */
public final class AnimationUtils {
    private static final Interpolator DECELERATE = InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.DECELERATE);
    private static final Interpolator LINEAR = InterpolatorFactory.create(InterpolatorFactory.InterpolatorType.LINEAR);

    // This ensures that the View is set to the end of the Animation. Cancel of an Animation can cause
    // Views to be set in an "in between state"
    private static final AnimatorListenerAdapter ANIMATOR_LISTENER_ADAPTER = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationCancel(final Animator animation) {
            if (animation != null) {
                animation.end();
            }
        }
    };

    /**
     * Lifts the card to elevation 8 and scales it about 13% over 250 ms, easing out. Null views
     * are ignored.
     */
    public static void animateCardOnFocus(final View v) {
        if (v != null) {
            animateScaleAndElevation(v, 8, 1.13f, 1.127f, 250, DECELERATE);
        }
    }

    /**
     * Duration 0 snaps the card straight back to elevation 0 and scale 1.
     */
    public static void animateCardOffFocus(final View v) {
        if (v != null) {
            animateScaleAndElevation(v, 0, 1, 1, 0, LINEAR);
        }
    }

    /**
     * Elevation jumps to its target at once; only the scale is animated.
     */
    private static void animateScaleAndElevation(final View v, final float elevation,
                                                 final float scaleX, final float scaleY,
                                                 final int duration, final Interpolator interpolator) {
        // The pivot is set first so the card scales evenly around its center rather than from the
        // top-left.
        setCenterPivot(v);
        v.setElevation(elevation);

        // start the animation.
        v.animate()
                .scaleX(scaleX)
                .scaleY(scaleY)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .setListener(ANIMATOR_LISTENER_ADAPTER)
                .start();
    }

    /* Set's the view's center as its pivot point.for scale animations */
    public static void setCenterPivot(final View v) {
        if (v != null) {
            // Uses the current layout size, e.g. 300x200 gives a pivot of (150, 100). A view that
            // has not been laid out yet gets (0, 0).
            final PointF pivot = new PointF((float) (v.getWidth() / 2.0), (float) (v.getHeight() / 2.0));
            v.setPivotX(pivot.x);
            v.setPivotY(pivot.y);
        }
    }
}
