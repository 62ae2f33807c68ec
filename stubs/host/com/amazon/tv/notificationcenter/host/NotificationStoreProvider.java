/*
 * Stand-in for the host's notification store provider (authority com.amazon.device.sale.provider),
 * which this machine lacks: keeps the posted notifications and the blocked-package list in memory
 * and answers the queries, deletes and inserts SaleClient makes.
 */
package com.amazon.tv.notificationcenter.host;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NotificationStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "com.amazon.device.sale.provider";

    public static final Uri NOTIFICATIONS_URI = Uri.parse("content://" + AUTHORITY + "/notification");

    public static final Uri BLOCKED_PACKAGES_URI =
            Uri.parse("content://" + AUTHORITY + "/notification_blockedpackagelist");

    /** The call method that posts a notification; its extras hold the columns and both intents. */
    public static final String METHOD_POST = "post";

    public static final String CONTENT_INTENT = "content_intent";
    public static final String DISMISS_INTENT = "dismiss_intent";

    private static final String[] COLUMNS = {
            "object_id", "package_name", "app_display_name", "title", "text", "timestamp",
            "flags_value", "notification_category", "notification_tag", "small_icon_uri",
            "large_icon_uri"};

    private static final int NOT_DISMISSIBLE = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

    /** Posted notifications by object_id, each the extras it was posted with. */
    private final Map<String, Bundle> notifications = new LinkedHashMap<>();

    private final Set<String> blockedPackages = new LinkedHashSet<>();

    /** Registers a new store with Robolectric's content resolver and returns it. */
    public static NotificationStoreProvider register() {
        return Robolectric.setupContentProvider(NotificationStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_POST.equals(method)) {
            return null;
        }
        notifications.put(extras.getString("object_id"), new Bundle(extras));
        changed(NOTIFICATIONS_URI);
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (BLOCKED_PACKAGES_URI.equals(uri)) {
            final MatrixCursor cursor = new MatrixCursor(new String[] {"blockpkgname"});
            for (String packageName : blockedPackages) {
                cursor.addRow(new Object[] {packageName});
            }
            return cursor;
        }
        if (!NOTIFICATIONS_URI.equals(uri)) {
            return null;
        }
        final MatrixCursor cursor = new MatrixCursor(COLUMNS);
        final Bundle contentIntents = new Bundle();
        final Bundle dismissIntents = new Bundle();
        for (Bundle notification : notifications.values()) {
            if (blockedPackages.contains(notification.getString("package_name"))) {
                continue;
            }
            final Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                row[i] = notification.get(COLUMNS[i]);
            }
            cursor.addRow(row);
            final String id = notification.getString("object_id");
            if (notification.getParcelable(CONTENT_INTENT) != null) {
                contentIntents.putParcelable(id, notification.getParcelable(CONTENT_INTENT));
            }
            if (notification.getParcelable(DISMISS_INTENT) != null) {
                dismissIntents.putParcelable(id, notification.getParcelable(DISMISS_INTENT));
            }
        }
        final Bundle cursorExtras = new Bundle();
        cursorExtras.putBundle(CONTENT_INTENT, contentIntents);
        cursorExtras.putBundle(DISMISS_INTENT, dismissIntents);
        cursor.setExtras(cursorExtras);
        return cursor;
    }

    /** Adds the package in NotificationPackage to the blocked list. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!BLOCKED_PACKAGES_URI.equals(uri)) {
            return null;
        }
        final String packageName = values.getAsString("NotificationPackage");
        blockedPackages.add(packageName);
        changed(BLOCKED_PACKAGES_URI);
        return Uri.withAppendedPath(uri, packageName);
    }

    /**
     * On notifications: "Dismiss" [id] removes that one, "DismissAll" every dismissible one. On the
     * blocked list: removes the packages given, or all when none are given.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int removed = 0;
        if (BLOCKED_PACKAGES_URI.equals(uri)) {
            if (selectionArgs == null) {
                removed = blockedPackages.size();
                blockedPackages.clear();
            } else {
                for (String packageName : selectionArgs) {
                    removed += blockedPackages.remove(packageName) ? 1 : 0;
                }
            }
            if (removed > 0) {
                changed(BLOCKED_PACKAGES_URI);
            }
            return removed;
        }
        if ("Dismiss".equals(selection)) {
            for (String id : selectionArgs) {
                removed += notifications.remove(id) != null ? 1 : 0;
            }
        } else if ("DismissAll".equals(selection)) {
            for (Iterator<Bundle> it = notifications.values().iterator(); it.hasNext(); ) {
                if ((it.next().getInt("flags_value") & NOT_DISMISSIBLE) == 0) {
                    it.remove();
                    removed++;
                }
            }
        }
        if (removed > 0) {
            changed(NOTIFICATIONS_URI);
        }
        return removed;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Blocking a package changes the notification rows too, so both lists are announced. */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if (BLOCKED_PACKAGES_URI.equals(uri)) {
            getContext().getContentResolver().notifyChange(NOTIFICATIONS_URI, null);
        }
    }

    /** Builds a notification as the host posts it; post() hands it to the registered store. */
    public static final class Posting {

        private final Bundle fields = new Bundle();

        /** A notification posted now, with no flags and no intents. */
        public Posting(String id, String packageName) {
            fields.putString("object_id", id);
            fields.putString("package_name", packageName);
            fields.putLong("timestamp", System.currentTimeMillis());
            fields.putInt("flags_value", 0);
        }

        public Posting appName(String appName) {
            fields.putString("app_display_name", appName);
            return this;
        }

        public Posting title(String title) {
            fields.putString("title", title);
            return this;
        }

        public Posting text(String text) {
            fields.putString("text", text);
            return this;
        }

        public Posting postTime(long millis) {
            fields.putLong("timestamp", millis);
            return this;
        }

        /** Notification flags, e.g. FLAG_AUTO_CANCEL, FLAG_ONGOING_EVENT, FLAG_NO_CLEAR. */
        public Posting flags(int flags) {
            fields.putInt("flags_value", flags);
            return this;
        }

        public Posting category(String category) {
            fields.putString("notification_category", category);
            return this;
        }

        /** The tag column; "group_key_override" marks a group summary. */
        public Posting tag(String tag) {
            fields.putString("notification_tag", tag);
            return this;
        }

        public Posting icons(String smallIconUri, String largeIconUri) {
            fields.putString("small_icon_uri", smallIconUri);
            fields.putString("large_icon_uri", largeIconUri);
            return this;
        }

        public Posting contentIntent(PendingIntent intent) {
            fields.putParcelable(CONTENT_INTENT, intent);
            return this;
        }

        public Posting dismissIntent(PendingIntent intent) {
            fields.putParcelable(DISMISS_INTENT, intent);
            return this;
        }

        public void post(Context context) {
            context.getContentResolver().call(NOTIFICATIONS_URI, METHOD_POST, null, fields);
        }
    }
}
