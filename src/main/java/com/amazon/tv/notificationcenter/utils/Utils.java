package com.amazon.tv.notificationcenter.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

/**
 * Static utility methods used by more than one module.
 */
public final class Utils {

    private static final String TAG = Utils.class.getPackage() + Utils.class.getSimpleName();

    /**
     * Private constructor.
     */
    private Utils() {
    }

    /**
     * Gets the time span using {@link DateUtils#getRelativeTimeSpanString(long, long, long, int)}
     *
     * @param timeInMillis  the time to describe in milliseconds
     * @param timePostedSinceEpoch  the reference time in milliseconds
     *
     * @return time span abbreviated string using {@link DateUtils#FORMAT_ABBREV_RELATIVE}
     */
    public static String getTimeSpan(final long timeInMillis, final long timePostedSinceEpoch) {
        // The first argument is the time described and the second is the reference "now". The
        // minimum resolution is a minute, so shorter spans are reported in minutes.
        return DateUtils.getRelativeTimeSpanString(timeInMillis,
                timePostedSinceEpoch,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE)
                .toString();
    }

    /**
     * Gets the display name for a {@link NotificationCard}, defaulting to application name
     *
     * @param context
     * @param notificationCard
     *
     * @return appropriate name
     */
    public static String getDisplayName(final Context context, final NotificationCard notificationCard) {
        // A null argument throws IllegalArgumentException.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(notificationCard != null);
        // Cards from the launcher package show the localized launcher title instead of their app
        // display name.
        if ("com.amazon.tv.launcher".equals(notificationCard.getPackageName())) {
            return context.getString(R.string.launcher_app_title);
        }
        return notificationCard.getAppDisplayName();
    }

    /**
     * Gets whether or not ISDB is supported.
     *
     * @param context
     *
     * @return {@code true} when ISDB is supported, {@code false} otherwise
     */
    public static boolean isISDBSupported(final Context context) {
        // This is a custom feature name, so only devices that declare it report true.
        return context.getPackageManager().hasSystemFeature("com.amazon.isdb.supported");
    }

    /**
     * Gets an intent for the service defined in the metadata key found in any application.
     * Returns an absent value if no service detected.
     *
     * @param context
     * @param metadataKey key whose value will be the {@link ApplicationInfo} metadata's key to the service implementation
     *
     * @return the found service intent
     */
    public static Optional<Intent> getServiceIntentByMetadataKey(final Context context, final String metadataKey) {
        try {
            // The first installed app whose metadata holds a non-empty value for the key wins.
            // With several matches, the list order decides.
            for (final ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                final String packageName = app.packageName;
                final Bundle metaData = app.metaData;
                if (metaData != null && !TextUtils.isEmpty(metaData.getString(metadataKey))) {
                    final Intent broadcastNotificationServiceIntent = new Intent();
                    // The metadata value is used as the service class name inside that app's
                    // package.
                    broadcastNotificationServiceIntent.setComponent(new ComponentName(packageName, metaData.getString(metadataKey)));
                    return Optional.of(broadcastNotificationServiceIntent);
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, e + " when fetching metadata for broadcast notification service");
        }
        return Optional.absent();
    }
}
