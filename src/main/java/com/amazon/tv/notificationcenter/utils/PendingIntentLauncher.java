package com.amazon.tv.notificationcenter.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.common.base.Preconditions;

/**
 * This class defines a Launcher that helps update the Click Stream Meta data
 * per the Notification Center UX requirements,
 * and then wraps the outbound {@link PendingIntent} in an {@link Intent}
 * for forwarding to the Launcher.
 */
public final class PendingIntentLauncher {

    /**
     * A null context or pendingIntent fails the argument checks before any intent is built or
     * started.
     */
    public static void launchPendingIntent(Context context, final PendingIntent pendingIntent, final String id) throws IllegalStateException {
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(pendingIntent != null);
        /* Form an intent with sender's info , this will be unwrapped and launched by launcher */
        final Intent launcherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzns://apps/android?p=" + id));
        // These extras and the wrapped pendingIntent are what the receiving launcher reads from
        // the intent.
        launcherIntent.putExtra("clickStreamWidgetRef", "NOTIFICATION_CENTER");
        launcherIntent.putExtra("clickStreamSourcePage", "NOTIFICATION_CENTER");
        launcherIntent.putExtra("pendingIntentToFwd", pendingIntent);
        context.startActivity(launcherIntent);
    }
}
