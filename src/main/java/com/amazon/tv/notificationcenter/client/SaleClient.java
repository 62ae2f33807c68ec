/*
 * Reads and changes notification data held by a content provider, using SaleContract URIs through
 * the application context's ContentResolver. The public blocked-package methods first call
 * NotificationDBHelper.migrateIfNecessary, then insert into, delete from or query the
 * blocked-packages URI. The dismiss methods delete from the notifications URI. getNotifications
 * queries every notification row and pairs each row with content and dismiss PendingIntents taken
 * from the cursor's extras Bundle by object id. It then fills in a display name, drops filtered
 * rows and sorts the result newest first. The unread methods compare those timestamps with the
 * last-read timestamp kept in the SharedPreferences given to the constructor.
 */
package com.amazon.tv.notificationcenter.client;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.notificationcenter.NotificationCenterSharedPrefs;
import com.amazon.tv.notificationcenter.client.db.NotificationDBHelper;
import com.amazon.tv.notificationcenter.client.sale.SaleContract;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps no cursor between calls: each method that queries opens its own cursor and closes it, so
 * an instance holds only the context and the preferences.
 */
public class SaleClient {

    private static final String TAG = "SaleClient";

    // Notifications from these packages are skipped when their category is "ignore".
    private static final Set<String> CATEGORY_IGNORE_PACKAGE_WHITELIST = ImmutableSet.of(
            "com.amazon.venezia"
    );

    // Newest notifications first.
    private static final Comparator<NotificationCard> SORT_COMPARATOR = new Comparator<NotificationCard>() {
        @Override
        public int compare(NotificationCard left, NotificationCard right) {
            // The arguments are swapped so that larger timestamps come first. For example,
            // timestamps 100 and 200 give Long.compare(200, 100) = 1, which puts 200 ahead.
            // Long.compare cannot overflow the way a subtraction of two longs could.
            return Long.compare(right.getTimeStamp(), left.getTimeStamp());
        }
    };

    /**
     * This is the application context rather than the caller's, so keeping it here does not hold
     * an Activity in memory.
     */
    private final Context appContext;
    /**
     * Only read, for the last-read timestamp in getUnreadNotifications; this class never writes to
     * it.
     */
    private final SharedPreferences dataStore;

    public SaleClient(Context context, SharedPreferences dataStore) {
        // Both arguments are checked, so a null fails here with IllegalArgumentException instead
        // of later during a query.
        Preconditions.checkArgument(context != null);
        Preconditions.checkArgument(dataStore != null);
        this.appContext = context.getApplicationContext();
        this.dataStore = dataStore;
    }

    /**
     * Builds the one-column row for blockPackage. A null or empty name throws
     * IllegalArgumentException, which in blockPackage happens after migrateIfNecessary has already
     * run.
     */
    private ContentValues getBlockedPackageInsertContentValues(String packageName) {
        Preconditions.checkArgument(!TextUtils.isEmpty(packageName));

        final ContentValues contentValues = new ContentValues();
        contentValues.put("NotificationPackage", packageName);
        return contentValues;
    }

    /**
     * Inserts the package into SALE's blocked package list.
     * <p>
     * This method is syncronous. Running on the main thread is not recommended.
     *
     * @param packageName a valid android package name
     * @return true if the insert returned a uri.
     */
    public boolean blockPackage(String packageName) {
        // Called before each blocked-package provider access in the public methods; dismiss,
        // dismissAll and getNotifications do not call it.
        NotificationDBHelper.migrateIfNecessary(appContext);
        final ContentResolver contentResolver = appContext.getContentResolver();
        final Uri uri = contentResolver.insert(SaleContract.BlockedPackages.CONTENT_URI, getBlockedPackageInsertContentValues(packageName));
        // A null Uri from insert is reported as false. Exceptions thrown by insert are not caught
        // and reach the caller.
        return uri != null;
    }

    /**
     * Removes packageName from SALE's blocked packages
     *
     * This method is synchronous. Running on the main thread is not recommended.
     *
     * @param packageName a valid android package name
     * @return true if the package was in the blocked packages list and was successfully removed.
     */
    public boolean unblockPackage(String packageName) {
        // The name is validated before migration, unlike in blockPackage, so an empty name throws
        // without touching the database.
        Preconditions.checkArgument(!TextUtils.isEmpty(packageName));
        NotificationDBHelper.migrateIfNecessary(appContext);
        final ContentResolver contentResolver = appContext.getContentResolver();
        final String where = "Notification";
        final String[] selectionArgs = new String[] { packageName };
        // The selection string and the package name are passed unchanged, and the provider decides
        // which rows match. Any count above zero counts as success, and exceptions are not caught.
        final int numDeleted = contentResolver.delete(SaleContract.BlockedPackages.CONTENT_URI, where, selectionArgs);
        return numDeleted > 0;
    }

    /**
     * Clears blocked packages
     *
     * This method is synchronous. Running on the main thread is not recommended.
     *
     * @return the number of rows removed.
     */
    public int resetBlockedPackages() {
        NotificationDBHelper.migrateIfNecessary(appContext);
        final ContentResolver contentResolver = appContext.getContentResolver();
        final String where = "Notification";
        // No selection arguments are given, so the selection string alone decides which rows the
        // provider removes, and the raw count is returned.
        final String[] selectionArgs = null;
        final int numDeleted = contentResolver.delete(SaleContract.BlockedPackages.CONTENT_URI, where, selectionArgs);
        return numDeleted;
    }

    /**
     * Gets the set of all currently blocked packages
     *
     * This method is synchronous. Running on the main thread is not recommended.
     *
     * @return the set of all packages currently on the blocked packages list.
     */
    public Set<String> getBlockedPackages() {
        NotificationDBHelper.migrateIfNecessary(appContext);
        Cursor c = null;
        try {
            c = getBlockedPackageCursor();
            // A query that threw gives a null cursor from getBlockedPackageCursor. An empty cursor
            // returns here before the set is sized.
            if (c == null || c.getCount() == 0) {
                return Collections.emptySet();
            }
            final Set<String> blockedPackages = new HashSet<>(c.getCount());
            while (c.moveToNext()) {
                final String packageName = c.getString(c.getColumnIndex("blockpkgname"));
                // Null or empty names are logged and skipped, so the set holds only non-empty
                // names, and duplicate rows collapse into one entry.
                if (TextUtils.isEmpty(packageName)) {
                    Log.d(TAG, "Encountered empty package name in blocked packages!");
                    continue;
                }
                blockedPackages.add(packageName);
            }
            return blockedPackages;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get blocked packages!", e);
            return Collections.emptySet();
        } finally {
            // The cursor is closed on every exit path, including the early empty return.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns null when the query throws. Callers must null-check the cursor and close it
     * themselves.
     */
    private Cursor getBlockedPackageCursor() {
        Cursor cursor = null;
        final ContentResolver contentResolver = appContext.getContentResolver();
        try {
            // The projection comes from SaleContract's QUERY_PROJECTION collection, converted to
            // the String[] that query takes. No sort order is requested.
            cursor = contentResolver.query(SaleContract.BlockedPackages.CONTENT_URI,
                    SaleContract.BlockedPackages.QUERY_PROJECTION.toArray(new String[0]),
                    "Notification",
                    null,
                    null);
        } catch (Exception e) {
            Log.e(TAG, "failed to load data from SALE", e);
        }
        return cursor;
    }

    /**
     * Deletes one notification through the notifications URI and returns the provider's row count,
     * or 0 if the delete throws. An empty id throws IllegalArgumentException before the try block.
     */
    public int dismiss(String id) {
        Preconditions.checkArgument(!TextUtils.isEmpty(id));
        final ContentResolver contentResolver = appContext.getContentResolver();
        try {
            final int rowsDeleted = contentResolver.delete(SaleContract.Notifications.CONTENT_URI, "Dismiss", new String[] { id });
            return rowsDeleted;
        } catch (Exception e) {
            Log.e(TAG, "Failed to dismiss: " + id, e);
            return 0;
        }
    }

    /**
     * Works like dismiss but with no selection arguments. A failure is logged and returns 0, which
     * looks the same as having nothing to dismiss.
     */
    public int dismissAll() {
        final ContentResolver contentResolver = appContext.getContentResolver();
        try {
            final int rowsDeleted = contentResolver.delete(SaleContract.Notifications.CONTENT_URI, "DismissAll", null);
            return rowsDeleted;
        } catch (Exception e) {
            Log.e(TAG, "Failed to dismiss all!", e);
            return 0;
        }
    }

    /**
     * Clears only the blocked packages; notifications and the last-read timestamp in dataStore are
     * left as they are.
     */
    public void reset() {
        resetBlockedPackages();
    }

    /**
     * Builds every card, with its intents and display name, only to count them. The count leaves
     * out rows that getNotifications filters and is 0 on any load failure.
     */
    public int getNotificationsCount() {
        return getNotifications().size();
    }

    private Cursor getNotificationCursor(){
        Cursor cursor = null;

        final ContentResolver contentResolver = appContext.getContentResolver();
        try {
            // Requests all columns with no selection or sort, because getNotifications does the
            // ordering in memory.
            cursor = contentResolver.query(SaleContract.Notifications.CONTENT_URI,
                    null /* projection */,
                    null /* selection */,
                    null /* selectionargs*/,
                    null /* sortorder*/);
        } catch (Exception e) {
            Log.e(TAG, "failed to load data from SALE", e);
        }
        return cursor;
    }

    /**
     * Get notifications that have not been read. That is, the timestamp of the last
     * read event is older than their timestamp
     *
     * @return notifications newer than the last read timestamp
     */
    public List<NotificationCard> getUnreadNotifications() {
        List<NotificationCard> allNotifications = getNotifications();
        return getUnreadNotifications(allNotifications);
    }

    /**
     * Assumes the list is newest first, as getNotifications returns it. For example, with a
     * last-read value of 150 and timestamps 300, 200, 150, 100, the loop keeps 300 and 200 and
     * stops at 150, since an equal timestamp counts as read. A null list gives an empty list.
     */
    public List<NotificationCard> getUnreadNotifications(List<NotificationCard> notifications) {
        if (notifications == null) {
            return Collections.emptyList();
        }
        long lastReadTimestamp = NotificationCenterSharedPrefs.getLastReadTimestamp(dataStore);
        List<NotificationCard> unreadNotifications = new ArrayList<>(notifications.size());
        // Notifications are sorted newest first, so stop at the first read one.
        for (NotificationCard notification : notifications) {
            if (notification.getTimeStamp() <= lastReadTimestamp) {
                break;
            }
            unreadNotifications.add(notification);
        }
        return unreadNotifications;
    }

    public List<NotificationCard> getNotifications() {
        Cursor cursor = getNotificationCursor();
        try {
            // moveToFirst returns false on an empty cursor, so an empty result falls through to
            // the empty list at the end, just as a null cursor does.
            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "building card data, cursor size = " + cursor.getCount()
                        + " column count = " + cursor.getColumnCount());
                final List<NotificationCard> notificationCardList = new ArrayList<>(cursor.getCount());
                // Intents come once per query in the cursor's extras, not once per row: two
                // Bundles keyed by object id, one under content_intent and one under
                // dismiss_intent.
                Bundle intentBundle = cursor.getExtras();
                Bundle contentIntentsBundle = null;
                Bundle deleteIntentsBundle = null;
                if (intentBundle != null) {
                    contentIntentsBundle = intentBundle.getBundle("content_intent");
                    // A missing sub-bundle becomes Bundle.EMPTY, so the key loop below runs over
                    // nothing instead of failing on null.
                    if (contentIntentsBundle == null)
                        contentIntentsBundle = Bundle.EMPTY;

                    // These key lists are built only for the debug log and do not affect the
                    // cards.
                    StringBuilder keySet = new StringBuilder();
                    for (final String key : contentIntentsBundle.keySet()) {
                        keySet.append(key);
                        keySet.append(", ");
                    }
                    Log.d(TAG, "found contentIntents for: " + keySet.toString());

                    deleteIntentsBundle = intentBundle.getBundle("dismiss_intent");
                    if (deleteIntentsBundle == null)
                        deleteIntentsBundle = Bundle.EMPTY;

                    keySet = new StringBuilder();

                    for (final String key : deleteIntentsBundle.keySet()) {
                        keySet.append(key);
                        keySet.append(", ");
                    }
                    Log.d(TAG, "found deleteIntents for: " + keySet.toString());

                } else {
                    // Without extras, both intent Bundles stay null, the null checks at the intent
                    // lookups skip them, and the cards are built without intents.
                    Log.e(TAG, "cursor did not have any extras");
                }

                // A do-while loop is used because moveToFirst already put the cursor on the first
                // row; a plain while loop with moveToNext would skip that row.
                do {
                    final NotificationCard.Builder notificationCardBuilder = new NotificationCard.Builder();
                    // Missing columns read as null, 0 or 0L through the helpers below, so a card
                    // can still be built from a partial row.
                    final String objectId = getString(cursor, "object_id");
                    notificationCardBuilder.setId(objectId);
                    notificationCardBuilder.setTitle(getString(cursor, "title"));
                    notificationCardBuilder.setText(getString(cursor, "text"));
                    final String packageName = getString(cursor, "package_name");
                    notificationCardBuilder.setPackageName(packageName);
                    notificationCardBuilder.setTimeStamp(getLong(cursor, "timestamp"));
                    Log.d(TAG, "small icon uri = " + getString(cursor, "small_icon_uri")
                            + " , large icon uri = "
                            + getString(cursor, "large_icon_uri"));
                    notificationCardBuilder.setSmallIcon(getString(cursor, "small_icon_uri"));
                    notificationCardBuilder.setLargeIcon(getString(cursor, "large_icon_uri"));
                    notificationCardBuilder.setCategory(getString(cursor, "notification_category"));
                    notificationCardBuilder.setTag(getString(cursor, "notification_tag"));
                    notificationCardBuilder.setFlags(getInt(cursor, "flags_value"));

                    // The row's objectId is the key into both intent Bundles. A row with no entry
                    // gets no intent of that kind, only a log line.
                    if (contentIntentsBundle != null && contentIntentsBundle.containsKey(objectId)) {
                        final PendingIntent contentIntent = contentIntentsBundle.getParcelable(objectId);
                        Log.d(TAG, "contentIntent for " + objectId + " is " + contentIntent);
                        notificationCardBuilder.setContentIntent(contentIntent);
                    } else {
                        Log.w(TAG, "Did not find contentIntent for " + objectId);
                    }

                    if (deleteIntentsBundle != null && deleteIntentsBundle.containsKey(objectId)) {
                        final PendingIntent dismissIntent = deleteIntentsBundle.getParcelable(objectId);
                        Log.d(TAG, "deleteIntent for " + objectId + " is " + dismissIntent);
                        notificationCardBuilder.setDeleteIntent(dismissIntent);
                    } else {
                        Log.d(TAG, "did not find deleteIntent for " + objectId);
                    }

                    String appDisplayName = getString(cursor, "app_display_name");
                    // If the appDisplayName is empty, check the package manager for a name
                    if (TextUtils.isEmpty(appDisplayName)) {
                        Log.d(TAG, "App display name was empty, falling back to package manager for "
                                + objectId);
                        // Only NameNotFoundException is caught here. Any other exception leaves
                        // the loop, and the outer catch then returns an empty list for the whole
                        // query.
                        try {
                            PackageManager packageManager = this.appContext.getPackageManager();
                            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                            appDisplayName = this.appContext.getPackageManager()
                                    .getApplicationLabel(appInfo)
                                    .toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(TAG, "PackageManager could not find the application name, defaulting to package name");
                            // The last fallback in the chain is the row's display name, then the
                            // installed app's label, then the raw package name.
                            appDisplayName = packageName;
                        }
                    }
                    notificationCardBuilder.setAppDisplayName(appDisplayName);

                    final NotificationCard card = notificationCardBuilder.build();
                    // The filters run after build, on the card's own values. An ignore-category
                    // card is dropped only if its package is in the set, while a
                    // group_key_override tag is dropped for any package. For example, a card from
                    // a package in the set with category ignore is skipped, but the same card with
                    // category promo is kept.
                    if (CATEGORY_IGNORE_PACKAGE_WHITELIST.contains(card.getPackageName())
                            && "ignore".equals(card.getCategory())) {
                        Log.d(TAG, String.format("Skipping notification from package name: %s, " +
                                "category is ignore.", card.getPackageName()));
                    } else if ("group_key_override".equals(card.getTag())) {
                        Log.d(TAG, String.format("Skipping notification from package name: %s, " +
                                "auto-generated summary notification", card.getPackageName()));
                    } else {
                        notificationCardList.add(card);
                        Log.d(TAG, "Cursor index = " + cursor.getPosition()
                                + " package name = " + packageName);
                    }
                } while (cursor.moveToNext());
                // Sorting happens after the loop, so the provider's row order does not matter;
                // getUnreadNotifications depends on this newest-first order.
                Collections.sort(notificationCardList, SORT_COMPARATOR);
                return notificationCardList;
            }
        } catch (Exception e) {
            // Any exception during the build, whether from the cursor or a card, discards the
            // cards built so far, and the method returns the empty list below.
            Log.e(TAG, "failed to load data from SALE", e);
        } finally {
            // The cursor is closed here on both the success return and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * A missing column (index -1) maps to null, so callers see an absent column and a null value
     * the same way.
     */
    private String getString(Cursor cursor, String name) {
        final int column = cursor.getColumnIndex(name);
        if (column == -1) {
            return null;
        }
        return cursor.getString(column);
    }

    /**
     * A missing column reads as 0, which cannot be told apart from a stored flags value of 0.
     */
    private int getInt(Cursor cursor, String name) {
        final int column = cursor.getColumnIndex(name);
        if (column == -1) {
            return 0;
        }
        return cursor.getInt(column);
    }

    /**
     * A missing column reads as 0L. Such a card sorts after any positive timestamp and counts as
     * read whenever the last-read timestamp is 0 or more.
     */
    private  long getLong(Cursor cursor, String name) {
        final int column = cursor.getColumnIndex(name);
        if (column == -1) {
            return 0L;
        }
        return cursor.getLong(column);
    }
}
