/*
 * Tests for the notification count provider, the reset broadcast and the move of an old block list
 * into the store. Counts are read through content URIs under one provider base. State is seeded
 * through the shared preferences file and through the store's blocked-packages URI, and the same
 * URI reads it back. The reset test follows the broadcast to the service it starts and drives that
 * service by hand until its work is done.
 */
package com.amazon.tv.notificationcenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.amazon.tv.notificationcenter.ftue.ResetService;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;
import com.amazon.tv.notificationcenter.settings.NotificationSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CountAndResetTest extends AppTestBase {

    /**
     * count appends a path such as "undismissed/count" to this base.
     */
    private static final String COUNTS =
            "content://com.amazon.tv.notificationcenter.provider.NotificationCountProvider/";

    @Test
    public void countProviderGivesUndismissedAndUnreadCounts() {
        final long now = System.currentTimeMillis();
        new Posting("n1", "com.example.a").postTime(now - 3000).post(app);
        new Posting("n2", "com.example.b").postTime(now - 2000).post(app);
        new Posting("n3", "com.example.c").postTime(now - 1000).post(app);
        // lastRead lies between n1 (now - 3000) and n2 (now - 2000), so n2 and n3 are unread: 2 of
        // 3 undismissed.
        prefs().edit().putLong("lastRead", now - 2500).commit();

        assertEquals(3, count(app, "undismissed/count"));
        assertEquals(2, count(app, "unread/count"));
    }

    @Test
    public void resetBroadcastClearsPreferencesAndBlockedPackages() {
        prefs().edit().putLong("lastRead", 1000).putLong("lastExitTime", 2000).commit();
        block("com.example.blocked");

        app.sendBroadcast(new Intent("com.amazon.tv.notificationcenter.action.RESET"));
        idle();
        // Robolectric records started services instead of running them, so the intent the receiver
        // sent is taken and run here.
        final Intent started = shadowOf(app).getNextStartedService();
        final ResetService service = Robolectric.buildService(ResetService.class, started)
                .create().startCommand(0, 1).get();
        // The service does its work on the looper held in its mServiceLooper field; idling that
        // looper finishes the work before the checks.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        // Both seeded keys are gone and no other entry was written.
        assertEquals(0, prefs().getAll().size());
        assertEquals(0, blocked().size());
    }

    @Test
    public void oldBlockListMovesToStoreBeforeSettingsReadIt() {
        // Builds an old-style database with a blockPkgList table holding two packages, for the
        // settings screen to find.
        final File oldDb = app.getDatabasePath("notification.db");
        oldDb.getParentFile().mkdirs();
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
        db.execSQL("create table blockPkgList(id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL UNIQUE, time_stamp TEXT DEFAULT CURRENT_TIMESTAMP NOT NULL)");
        for (String pkg : new String[] {"com.example.old1", "com.example.old2"}) {
            db.execSQL("insert into blockPkgList(package_name) values (?)", new Object[] {pkg});
        }
        db.setVersion(4);
        db.close();

        // Only the settings screen is opened; the move must happen on that path before it reads
        // the block list.
        Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        idle();

        // The old rows now come from the store, and the old database file has been deleted.
        assertEquals(Set.of("com.example.old1", "com.example.old2"), blocked());
        assertFalse(oldDb.exists());
    }

    static int count(Context context, String path) {
        // The cursor is closed by try-with-resources; exactly one row is expected.
        try (Cursor c = context.getContentResolver().query(Uri.parse(COUNTS + path), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // getColumnIndexOrThrow fails the test if the notificationsCount column is missing.
            return c.getInt(c.getColumnIndexOrThrow("notificationsCount"));
        }
    }

    private SharedPreferences prefs() {
        // The preferences file where these tests seed lastRead and lastExitTime and then check
        // them.
        return app.getSharedPreferences("notificationcenter.dat", Context.MODE_PRIVATE);
    }

    private void block(String pkg) {
        final ContentValues values = new ContentValues();
        // The store takes the package name under the NotificationPackage key.
        values.put("NotificationPackage", pkg);
        app.getContentResolver().insert(NotificationStoreProvider.BLOCKED_PACKAGES_URI, values);
    }

    private Set<String> blocked() {
        final Set<String> packages = new HashSet<>();
        try (Cursor c = app.getContentResolver().query(
                NotificationStoreProvider.BLOCKED_PACKAGES_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                // Column 0 holds the package name; a set makes the result independent of row order
                // and duplicates, so it can be compared with Set.of.
                packages.add(c.getString(0));
            }
        }
        return packages;
    }
}
