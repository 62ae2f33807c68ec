/*
 * Tests the rules behind the unread count and the lastRead preference, plus two text helpers. The
 * unread count comes from the count provider through CountAndResetTest.count, checked against
 * lastRead values seeded in the preferences file. Pausing a freshly set-up screen shows how
 * lastRead is updated. The remaining checks cover relative time text and per-word title casing.
 */
package com.amazon.tv.notificationcenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.amazon.tv.notificationcenter.utils.WordCaseConverter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.amazon.tv.notificationcenter.CountAndResetTest.count;
import static org.junit.Assert.assertEquals;

public class RulesTest extends AppTestBase {

    @Test
    public void unreadStopsAtLastReadTimeWhichOnlyMovesForward() {
        final long now = System.currentTimeMillis();
        // Posted oldest first: the count must sort before it cuts off.
        new Posting("old", "com.example.a").postTime(now - 2000).post(app);
        new Posting("equal", "com.example.b").postTime(now - 1000).post(app);
        new Posting("new", "com.example.c").postTime(now).post(app);
        final SharedPreferences prefs = app.getSharedPreferences("notificationcenter.dat", Context.MODE_PRIVATE);

        // lastRead equals the "equal" posting's time, which is then not unread; only "new", at
        // now, counts: 1.
        prefs.edit().putLong("lastRead", now - 1000).commit();
        assertEquals(1, count(app, "unread/count"));

        prefs.edit().putLong("lastRead", now + 5000).commit();
        Robolectric.buildActivity(NotificationCenterActivity.class).setup().pause();
        // lastRead is already ahead of the newest card (now), so pausing leaves it at now + 5000.
        assertEquals(now + 5000, prefs.getLong("lastRead", 0));

        prefs.edit().putLong("lastRead", now - 5000).commit();
        Robolectric.buildActivity(NotificationCenterActivity.class).setup().pause();
        // lastRead was behind, so pausing raises it to the newest card's time, after which nothing
        // is newer and the count is 0.
        assertEquals(now, prefs.getLong("lastRead", 0));
        assertEquals(0, count(app, "unread/count"));
    }

    @Test
    public void timeSpanCountsWholeMinutesBackAndTitlesAreCasedPerWord() {
        final long now = System.currentTimeMillis();
        // 5 min 30 s back gives "5 min. ago", because the part minute is dropped; 30 s back gives
        // "0 min. ago".
        assertEquals("5 min. ago", Utils.getTimeSpan(now - 5 * 60_000 - 30_000, now));
        assertEquals("0 min. ago", Utils.getTimeSpan(now - 30_000, now));

        // Each word gets an upper-case first letter and lower-case rest, whatever its input case.
        assertEquals("Hello Big World", WordCaseConverter.convertToTitleCase("hELLO big WORLD"));
    }
}
