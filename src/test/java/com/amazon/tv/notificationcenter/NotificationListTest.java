/*
 * Robolectric tests for the main notification screen and its grid of cards. They cover the empty
 * state, ordering and filtering of cards, what selecting a card does, and refetching after store
 * changes. They also cover how lastRead and lastExitTime are kept, and how the back key moves
 * through the grid. Postings are written to the store first, and then the activity is started,
 * which loads them asynchronously, so most steps idle before checking. The static helpers are
 * shared with other test classes: start launches and settles the screen, moveTo and select drive
 * it by D-pad keys, and storeIds and cardTexts read back the store and the laid-out cards.
 */
package com.amazon.tv.notificationcenter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amazon.tv.leanback.widget.HorizontalGridView;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.tv.notificationcenter.host.NotificationStoreProvider.DISMISS_INTENT;
import static com.amazon.tv.notificationcenter.host.NotificationStoreProvider.NOTIFICATIONS_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A TV-sized screen, so that every card of a short list is laid out in the grid. */
@Config(qualifiers = "w1920dp-h1080dp")
public class NotificationListTest extends AppTestBase {

    @Test
    public void emptyStoreShowsTitleCasedMessage() {
        final NotificationCenterActivity activity =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message_container).getVisibility());
        // Once loading is done the spinner is hidden, and the empty message is title-cased.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals("No New Notifications", ((android.widget.TextView)
                activity.findViewById(R.id.app_loading_primary_message)).getText().toString());
    }

    @Test
    public void listShowsCardsNewestFirstWithAppNamesSkippingHiddenOnes() {
        // Only this package gets a label from the package manager; the others rely on appName or
        // fall back to the package name.
        installApp(app, "com.example.weather", "Weather", 0);
        new Posting("mail", "com.example.mail").appName("Mail").title("New message").text("Lunch?")
                .postTime(1000).post(app);
        new Posting("weather", "com.example.weather").title("Storm").postTime(5000).post(app);
        new Posting("unknown", "com.example.unknown").title("Hi").postTime(3000).post(app);
        new Posting("home", "com.amazon.tv.launcher").appName("Launcher").postTime(2000).post(app);
        new Posting("store", "com.amazon.venezia").appName("Store").postTime(4000).post(app);
        // Category "ignore" hides this package's card, yet "other" on the next line keeps its card
        // with the same category, so the category alone does not hide a card.
        new Posting("ignored", "com.amazon.venezia").category("ignore").postTime(6000).post(app);
        new Posting("other", "com.example.other").appName("Other").category("ignore").postTime(500).post(app);
        // A posting with the group_key_override tag is never shown, even though it is the newest.
        new Posting("summary", "com.example.mail").tag("group_key_override").postTime(7000).post(app);

        final ActivityController<NotificationCenterActivity> controller =
                Robolectric.buildActivity(NotificationCenterActivity.class).create();
        final NotificationCenterActivity activity = controller.get();
        // After create alone the load has not finished: the spinner shows and the grid is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());

        controller.start().resume().visible();
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        // Newest first, with 7000 and 6000 hidden: Weather (5000, label from the package manager),
        // Store (4000), the unknown package name (3000), the launcher string resource in place of
        // the posting's appName (2000), Mail (1000), Other (500).
        assertEquals(List.of("Weather", "Store", "com.example.unknown", app.getString(R.string.launcher_app_title),
                "Mail", "Other"), cardTexts(activity, R.id.app_title));
        // Index 4 is the Mail card in that order.
        final View mail = grid(activity).getChildAt(4);
        assertEquals("New message", text(mail, R.id.content_msg_title));
        assertEquals("Lunch?", text(mail, R.id.content_msg));
    }

    @Test
    public void clickSendsContentIntentToLauncherAndDismissesAutoCancelCards() {
        final PendingIntent open = PendingIntent.getActivity(app, 0,
                new Intent("com.example.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        new Posting("keep", "com.example.keep").title("keep").contentIntent(open).postTime(3000).post(app);
        new Posting("once", "com.example.once").title("once").contentIntent(open)
                .flags(Notification.FLAG_AUTO_CANCEL).postTime(2000).post(app);
        new Posting("bare", "com.example.bare").title("bare")
                .flags(Notification.FLAG_AUTO_CANCEL).postTime(1000).post(app);
        final NotificationCenterActivity activity = start();

        // The keep card starts an activity whose data names the card's package and whose
        // pendingIntentToFwd extra holds the content intent; with no auto-cancel, the card stays.
        select(activity, 0);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("amzns://apps/android?p=com.example.keep"), started.getData());
        assertEquals(open, started.getParcelableExtra("pendingIntentToFwd"));
        assertEquals(List.of("keep", "once", "bare"), cardTexts(activity, R.id.content_msg_title));

        select(activity, 1);
        // The auto-cancel card leaves the adapter during select itself, before any idle.
        assertEquals(2, grid(activity).getAdapter().getItemCount()); // at once, not on the store's refetch
        idle();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("amzns://apps/android?p=com.example.once"), started.getData());
        assertEquals(List.of("keep", "bare"), cardTexts(activity, R.id.content_msg_title));
        assertEquals(List.of("keep", "bare"), storeIds(app));

        // Auto-cancel without an intent: dismissed, nothing started and no dialog.
        select(activity, 1);
        idle();
        // A card with no intent starts nothing and opens no dialog, but it is still dismissed
        // because it is auto-cancel.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getFragmentManager().findFragmentByTag("no_prending_intent_dialog"));
        assertEquals(List.of("keep"), cardTexts(activity, R.id.content_msg_title));
        assertEquals(List.of("keep"), storeIds(app));
    }

    /** A store whose cursor extras hold the content intents but no dismiss-intent bundle. */
    public static class StoreWithoutDismissIntents extends NotificationStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            final Cursor cursor = super.query(uri, projection, selection, args, order);
            if (NOTIFICATIONS_URI.equals(uri)) {
                // Only the notifications query loses its dismiss-intent bundle; other URIs pass
                // through unchanged.
                cursor.getExtras().remove(DISMISS_INTENT);
            }
            return cursor;
        }
    }

    @Test
    public void cardsShowWhenTheStoreSendsNoDismissIntents() {
        // Registers the subclass under the store's authority, so the screen queries it for this
        // test.
        Robolectric.setupContentProvider(StoreWithoutDismissIntents.class, NotificationStoreProvider.AUTHORITY);
        new Posting("a", "com.example.a").title("a").post(app);
        assertEquals(List.of("a"), cardTexts(start(), R.id.content_msg_title));
    }

    @Test
    public void storeChangesRefetchUnlessADialogHoldsACard() {
        new Posting("a", "com.example.a").title("a").postTime(1000).post(app);
        final ActivityController<NotificationCenterActivity> controller =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        final NotificationCenterActivity activity = controller.get();
        idle();

        // A posting made while the screen is up is fetched without a restart, newest first.
        new Posting("b", "com.example.b").title("b").postTime(2000).post(app);
        idle();
        assertEquals(List.of("b", "a"), cardTexts(activity, R.id.content_msg_title));

        // Position 1 is "a", which has no content intent and no auto-cancel, so selecting it opens
        // the dialog that holds the card.
        select(activity, 1);
        idle();
        new Posting("c", "com.example.c").title("c").postTime(3000).post(app);
        idle();
        assertEquals(List.of("b", "a"), cardTexts(activity, R.id.content_msg_title));

        // Pausing and resuming the screen fetches again, and then "c" appears.
        controller.pause().resume();
        idle();
        assertEquals(List.of("c", "b", "a"), cardTexts(activity, R.id.content_msg_title));
    }

    @Test
    public void leavingStoresNewestCardTimeForwardOnlyAndExitTime() {
        new Posting("old", "com.example.a").postTime(1000).post(app);
        new Posting("new", "com.example.b").postTime(2000).post(app);
        final SharedPreferences prefs = app.getSharedPreferences("notificationcenter.dat", 0);
        // lastRead is seeded later than the newest card, whose time is 2000.
        prefs.edit().putLong("lastRead", 5000).apply();
        final ActivityController<NotificationCenterActivity> controller =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        idle();

        final long before = System.currentTimeMillis();
        controller.pause().stop();
        // Leaving never moves lastRead back: 5000 stays even though the newest card is at 2000.
        assertEquals(5000, prefs.getLong("lastRead", 0));
        final long exit = prefs.getLong("lastExitTime", 0);
        // lastExitTime is set to the wall-clock time of leaving, so it falls between the two
        // readings.
        assertTrue(before <= exit && exit <= System.currentTimeMillis());

        prefs.edit().putLong("lastRead", 1500).apply();
        controller.start().resume();
        idle();
        controller.pause();
        // With lastRead at 1500, pausing alone raises it to 2000, the newest card's time.
        assertEquals(2000, prefs.getLong("lastRead", 0));
    }

    @Test
    public void backFromALaterCardScrollsToTheFirstThenLeaves() {
        final NotificationCenterActivity empty = start();
        // With no cards, back finishes the screen at once.
        keys(empty, KeyEvent.KEYCODE_BACK);
        assertTrue(empty.isFinishing());

        for (int i = 1; i <= 3; i++) {
            // n1 to n3 have times 1000 to 3000, so the grid shows n3, n2, n1 at positions 0 to 2.
            new Posting("n" + i, "com.example.app").postTime(i * 1000L).post(app);
        }
        final NotificationCenterActivity activity = start();
        keys(activity, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, grid(activity).getSelectedPosition());

        // Back from a later card moves the selection to the first card instead of leaving.
        keys(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertEquals(0, grid(activity).getSelectedPosition());

        keys(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /**
     * setup runs the activity through create, start, resume and visible; idling lets the
     * asynchronous load fill the grid.
     */
    static NotificationCenterActivity start() {
        final NotificationCenterActivity activity =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Registers a package with this label and these flags in Robolectric's package manager, so
     * label and flag lookups find it; flags of 0 make it an ordinary app.
     */
    static void installApp(Context app, String packageName, String label, int flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The ids of the notifications the store holds. */
    static List<String> storeIds(Context app) {
        final List<String> ids = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(NOTIFICATIONS_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Ids are taken from the object_id column, in the order the store's cursor returns
                // them.
                ids.add(cursor.getString(cursor.getColumnIndex("object_id")));
            }
        }
        return ids;
    }

    /** Moves to the card with Left/Right, as the remote does. */
    static void moveTo(NotificationCenterActivity activity, int position) {
        final int from = grid(activity).getSelectedPosition();
        // Sends one key per step, chosen by direction: from 0 to 2 it is two Right presses, and
        // when position equals the current one it sends nothing.
        for (int i = from; i != position; i += position > from ? 1 : -1) {
            keys(activity, position > from ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
    }

    /** Moves to the card and presses select; the caller idles. */
    static void select(NotificationCenterActivity activity, int position) {
        moveTo(activity, position);
        // A down and up pair of D-pad centre events makes up one press of select.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    static HorizontalGridView grid(NotificationCenterActivity activity) {
        return activity.findViewById(R.id.notifications_list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The given text of each card laid out in the grid, in screen order. */
    static List<String> cardTexts(NotificationCenterActivity activity, int id) {
        final HorizontalGridView grid = grid(activity);
        final List<String> texts = new ArrayList<>();
        // Child order is taken as screen order; cards that are not laid out are not counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(text(grid.getChildAt(i), id));
        }
        return texts;
    }
}
