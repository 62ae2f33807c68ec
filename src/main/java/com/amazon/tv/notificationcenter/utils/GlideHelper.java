/*
 * Decorates a Glide drawable request so it loads at high priority with a fixed target height and
 * is shrunk with fit-center scaling but never enlarged.
 */
package com.amazon.tv.notificationcenter.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

public final class GlideHelper {

    /**
     * The width argument is Integer.MIN_VALUE while the height is the caller's value, so only the
     * height is a fixed bound.
     */
    public static DrawableRequestBuilder decorateDownscale(final Context context, final DrawableRequestBuilder request, final int height) {
        return request.priority(Priority.HIGH)
                .override(Integer.MIN_VALUE, height)
                .transform(new FitCenter(context) {
                    @Override
                    protected Bitmap transform(final BitmapPool pool, final Bitmap toTransform, final int outWidth, final int outHeight) {
                        // only downscale; smaller bitmaps are left as they are
                        if (outWidth > toTransform.getWidth() || outHeight > toTransform.getHeight()) {
                            // For example, a 300x200 bitmap asked to fit 640x480 comes back
                            // untouched, because either wanted side exceeding the source skips
                            // scaling.
                            return toTransform;
                        }
                        return super.transform(pool, toTransform, outWidth, outHeight);
                    }
                });
    }

    /**
     * Uses a 480-pixel target height.
     */
    public static DrawableRequestBuilder decorateDownscale(final Context context, final DrawableRequestBuilder request) {
        return decorateDownscale(context, request, 480);
    }
}
