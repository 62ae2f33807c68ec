package com.amazon.tv.jarvisuilibrary.motion;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Maps each InterpolatorType to an interpolator. The curves are cubic Beziers from (0,0) to (1,1),
 * with control points given as (x1, y1, x2, y2).
 */
public class InterpolatorFactory {

    /**
     * The interpolator types.
     */
    public enum InterpolatorType {
        /** Gradually accelerates the animation and then gradually decelerates it. */
        ACCELERATE_DECELERATE,

        /** Gradually accelerates the animation. */
        ACCELERATE,

        /** Gradually decelerates the animation. */
        DECELERATE,

        /** Gradually decelerates the animation. */
        DECELERATE_1,

        /** Curve used for the border startup animation. */
        BORDER_STARTUP_ANIMATION,

        /** The interpolator that interpolates at a constant speed. */
        LINEAR
    }

    /**
     * Create a new {@link Interpolator} by the type.
     *
     * @param type The interpolator type.
     *
     * @return An {@link Interpolator}.
     */
    public static Interpolator create(final InterpolatorType type) {
        // Each call returns a new instance. A null type throws NullPointerException at this
        // switch.
        switch (type) {
            case ACCELERATE_DECELERATE:
                return PathInterpolatorCompat.create(0.42f, 0.0f, 0.06f, 0.99f);
            case ACCELERATE:
                return PathInterpolatorCompat.create(0.6f, 0.0f, 1f, 0.4f);
            case DECELERATE:
                return PathInterpolatorCompat.create(0.04f, 0.89f, 0.18f, 0.99f);
            case BORDER_STARTUP_ANIMATION:
                return PathInterpolatorCompat.create(0.6f, 0.0f, 0.99f, 0.95f);
            case DECELERATE_1:
                return PathInterpolatorCompat.create(0.0f, 0.6f, 0.4f, 1f);
            case LINEAR:
                return new LinearInterpolator();
            default:
                // Reached only if a constant is added to InterpolatorType without a case here.
                throw new UnsupportedOperationException("Unknown InterpolatorType!");
        }
    }

}
