/*
 * Answers content queries with a one-row cursor that holds a single count. The undismissed URI
 * gets the store client's notification count, and the unread URI gets the size of its unread list.
 * Any other URI gets null, and the write methods change nothing. Injection runs lazily on the
 * first matching query and is shared by both branches through injectIfNecessary.
 */
package com.amazon.tv.notificationcenter.count;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.tv.notificationcenter.client.SaleClient;

import javax.inject.Inject;

/**
 * Gives other apps the number of undismissed and of unread notifications, one row each.
 */
public class NotificationCountProvider extends ContentProvider {

    @Inject
    SaleClient client;

    @Inject
    SharedPreferences dataStore;

    /**
     * Injection waits for the graph, which the application builds after providers are created, so
     * it happens on the first query and not here.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Synchronized so that two queries arriving together cannot both inject. A non-null client
     * marks injection as done.
     */
    private synchronized void injectIfNecessary() {
        if (client == null) {
            DaggerAndroid.inject(this);
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final int count;
        if (NotificationCenterContract.CONTENT_URI_UNDISMISSED.equals(uri)) {
            injectIfNecessary();
            count = client.getNotificationsCount();
        } else if (NotificationCenterContract.CONTENT_URI_UNREAD.equals(uri)) {
            injectIfNecessary();
            count = client.getUnreadNotifications().size();
        } else {
            // Null is returned for every URI this provider does not serve.
            return null;
        }
        // A single row with the contract's NotificationCount columns; the capacity of 1 matches
        // the one row added.
        final MatrixCursor cursor =
                new MatrixCursor(NotificationCenterContract.NotificationCount.COLUMN_NAMES_IN_ORDER, 1);
        cursor.addRow(new Object[] { count });
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }
}
