/*
 * Keeps a small SQLite table of blocked package names and moves its contents out to a content
 * provider. getInstance opens notification.db through one process-wide helper. onCreate builds the
 * table and seeds one default package, and onUpgrade replays per-version inserts and deletes so an
 * older file reaches version 4. migrateIfNecessary is the public path: when the file exists it
 * reads every stored name and inserts each through the content resolver at the blocked-packages
 * URI. It then trims the table back to the default list, closes the helper and deletes the file,
 * so later calls do no work.
 */
package com.amazon.tv.notificationcenter.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.notificationcenter.client.sale.SaleContract;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A helper class to manage database creation and version management.
 * @deprecated contains code for migration to content provider
 */
@Deprecated
public final class NotificationDBHelper extends SQLiteOpenHelper {
    private static NotificationDBHelper instance = null;

    static final String DB_NAME = "notification.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
     * the old value; each upgrade step is gated on oldVersion, so a new step needs this number
     * raised.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Table to store block package name list.
     */
    private static final String DATABASE_TABLE_NAME = "blockPkgList";
    private static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
    private static final String COLUMN_NAME_TIME_STAMP = "time_stamp";

    /**
     * resetBlockedPackages binds this array as the arguments of its delete, so its length has to
     * match the number of placeholders in that query, which is one.
     */
    private static final String[] DEFAULT_BLOCKED_PACKAGES = {
        "com.android.providers.downloads"
    };

    private static final String TAG = "NC:" + NotificationDBHelper.class.getSimpleName();

    /**
     * Synchronized so two threads cannot each build a helper; the helper is built from the
     * application context rather than the caller's context.
     */
    public static synchronized NotificationDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public NotificationDBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Block list database created ..");
        // UNIQUE on the package name means inserting a name already present adds no row, so
        // seeding the same default twice leaves one entry; time_stamp fills itself on insert.
        db.execSQL("create table " + DATABASE_TABLE_NAME
            + "("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME_PACKAGE_NAME + " TEXT NOT NULL UNIQUE, "
            + COLUMN_NAME_TIME_STAMP + " TEXT DEFAULT CURRENT_TIMESTAMP NOT NULL );"
        );
        // onUpgrade does not run for a new file, so a fresh install gets its default entry here.
        addPackage(db, "com.android.providers.downloads");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative: a file at version 1 adds "android", adds the downloads
        // provider, then deletes "android" again, ending with just the downloads provider plus any
        // stored names; a file at version 3 runs only the delete.
        if (oldVersion < 2) {
            addPackage(db, "android");
        }
        if (oldVersion < 3) {
            addPackage(db, "com.android.providers.downloads");
        }
        if (oldVersion < 4) {
            deletePkgFromBlockList(db, "android");
        }
    }

    private static ContentValues getBlockedPackageInsertContentValues
            (final String blockedPackage) {
        // A null or empty name throws IllegalArgumentException, and nothing in migrateIfNecessary
        // catches it, so the migration loop would stop at that name.
        Preconditions.checkArgument(!TextUtils.isEmpty(blockedPackage));

        ContentValues values = new ContentValues();
        values.put("NotificationPackage", blockedPackage);

        return values;
    }

    /**
     * Checks if the old database exists
     * If so then it will then migrate the old package entries to content provider via content
     * resolver insert call
     * Resets the table and deletes notification.db
     * @param context the context used to reach the database and the content resolver
     */
    public static void migrateIfNecessary(Context context) {
        // The presence of the file is the only signal; once deleteDatabase removes it, later calls
        // skip all work.
        if (context.getDatabasePath(DB_NAME).exists()) {
            // getAllBlockedPkgs returns an empty set when the read fails, in which case nothing is
            // inserted but the reset and delete below still run.
            for (final String oldPackage : getInstance(context).getAllBlockedPkgs()) {
                context.getContentResolver().insert(SaleContract.BlockedPackages.CONTENT_URI,
                        getBlockedPackageInsertContentValues(oldPackage));
            }

            // The helper is closed before the file is removed so its open connection is released
            // first.
            getInstance(context).resetBlockedPackages();
            getInstance(context).close();
            context.deleteDatabase(NotificationDBHelper.DB_NAME);
        }
    }

    private void addPackage(SQLiteDatabase db, String packageName) {
        // Exceptions are logged, not thrown, so a failed seed in onCreate or onUpgrade does not
        // abort the create or upgrade.
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_PACKAGE_NAME, packageName);
            db.insert(DATABASE_TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, String.format("Fail to add package %s to block list.", packageName), e);
        }
    }

    private static final String[] BLOCKED_PACKAGES_PROJECTION = {COLUMN_NAME_PACKAGE_NAME};

    private Set<String> getAllBlockedPkgs() {
        return getAllBlockedPkgs(getReadableDatabase());
    }

    /**
     * get all packages in block list from sqlite database.
     * @return set of package names.
     */
    private Set<String> getAllBlockedPkgs(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.query(DATABASE_TABLE_NAME, BLOCKED_PACKAGES_PROJECTION, null, null, null, null,
                    null, null);

            // moveToFirst is false for an empty result, which falls through to the empty set at
            // the end.
            if (c != null && c.moveToFirst()) {
                Set<String> packageList = new HashSet<>(c.getCount());
                do {
                    // The column index is looked up on each row; the projection holds only the
                    // package name column.
                    String packageName = c.getString(c.getColumnIndex(COLUMN_NAME_PACKAGE_NAME));
                    packageList.add(packageName);
                } while (c.moveToNext());

                return packageList;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get blocked package list", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached for an empty table, a null cursor or any exception; unlike the HashSet above,
        // the set returned here cannot be modified.
        return Collections.emptySet();
    }

    /**
     * Returns true whenever no exception occurs, including when no row matched; onUpgrade ignores
     * the result.
     */
    private boolean deletePkgFromBlockList(SQLiteDatabase db, String pkgName) {
        try {
            db.delete(DATABASE_TABLE_NAME, COLUMN_NAME_PACKAGE_NAME + " = ? ", new String[] {
                    pkgName
            });
            return true;
        } catch (Exception e) {
            Log.e(TAG, String.format("Failed to delete %s from block list", pkgName), e);
            return false;
        }
    }

    private void resetBlockedPackages() {
        resetBlockedPackages(getWritableDatabase());
    }

    /**
     * Removes all but the default blocked packages. Should only be used when migrating data.
     * Any packages added via other mechanisms since the migration will be lost.
     * @param db the database
     */
    private void resetBlockedPackages(SQLiteDatabase db) {
        try {
            // Keeps the rows whose name equals the single default entry and deletes the rest; a
            // table holding the downloads provider, pkg.a and pkg.b keeps only the downloads
            // provider.
            db.delete(DATABASE_TABLE_NAME, COLUMN_NAME_PACKAGE_NAME + " NOT IN (?)",
                    DEFAULT_BLOCKED_PACKAGES);
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete blocked list", e);
        }
    }
}
