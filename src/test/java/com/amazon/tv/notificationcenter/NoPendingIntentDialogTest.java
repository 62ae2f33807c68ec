/*
 * Tests for the dialog shown, under the fragment tag "no_prending_intent_dialog", when a selected
 * card cannot be opened directly. The tests check what the dialog shows, how its dismiss and
 * dismiss-all buttons change both the grid and the store, and when its manage button is visible.
 * They also check that the dialog is dropped when the screen is re-created. Cards are selected by
 * key presses through NotificationListTest's helpers, and open looks up the resulting fragment by
 * tag.
 */
package com.amazon.tv.notificationcenter;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ImageView;

import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.amazon.tv.notificationcenter.NotificationListTest.cardTexts;
import static com.amazon.tv.notificationcenter.NotificationListTest.installApp;
import static com.amazon.tv.notificationcenter.NotificationListTest.select;
import static com.amazon.tv.notificationcenter.NotificationListTest.start;
import static com.amazon.tv.notificationcenter.NotificationListTest.storeIds;
import static com.amazon.tv.notificationcenter.NotificationListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Cards with no content intent that are not auto-cancel open the dialog. */
@Config(qualifiers = "w1920dp-h1080dp")
public class NoPendingIntentDialogTest extends AppTestBase {

    @Test
    public void dialogShowsCardAndDismissesItInStoreAndGrid() throws Exception {
        // The newest card, at position 0, has an app name, a text and an icon path that points to
        // no file.
        new Posting("a", "com.example.a").appName("Alpha").title("a").text("Alpha text")
                .icons(null, "/missing/alpha.png").postTime(2000).post(app);
        new Posting("b", "com.example.b").title("b").postTime(1000).post(app);
        final NotificationCenterActivity activity = start();

        final Dialog dialog = open(activity, 0).getDialog();
        assertEquals("Alpha", text(dialog.getWindow().getDecorView(), R.id.app_title));
        assertEquals("Alpha text", text(dialog.getWindow().getDecorView(), R.id.message));
        // The manage button shows for this ordinary package.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.manage_btn).getVisibility());
        // The icon file is missing: Glide fails the load on its threads and shows the fallback. (A path
        // of its own: Glide's engine outlives the test and keeps jobs whose replies the looper reset dropped.)
        final ImageView icon = dialog.findViewById(R.id.icon);
        // Polls for up to 300 rounds of 10 ms (about 3 s), idling each round so the load result
        // posted to the main thread is delivered.
        for (int i = 0; i < 300 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The fallback is the notifications icon resource.
        assertEquals(R.drawable.icon_notifications, shadowOf(icon.getDrawable()).getCreatedFromResId());

        dialog.findViewById(R.id.dismiss_btn).performClick();
        idle();
        // Dismissing removes the fragment and takes "a" out of both the grid and the store,
        // leaving only "b".
        assertNull(activity.getFragmentManager().findFragmentByTag("no_prending_intent_dialog"));
        assertEquals(List.of("b"), cardTexts(activity, R.id.content_msg_title));
        assertEquals(List.of("b"), storeIds(app));
    }

    @Test
    public void manageFollowsSystemWhitelistAndDismissAllClearsDismissibleCards() {
        // Both packages are installed as system apps, yet only the first gets a visible manage
        // button, so the system flag alone does not decide it.
        installApp(app, "com.amazon.venezia", "Store", ApplicationInfo.FLAG_SYSTEM);
        installApp(app, "com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        new Posting("store", "com.amazon.venezia").title("store").postTime(4000).post(app);
        new Posting("sys", "com.example.system").title("sys").postTime(3000).post(app);
        // An ongoing card that dismiss-all must leave in the store.
        new Posting("pinned", "com.example.user").title("pinned").flags(Notification.FLAG_ONGOING_EVENT)
                .postTime(1000).post(app);
        final NotificationCenterActivity activity = start();

        final DialogFragment store = open(activity, 0);
        assertEquals(View.VISIBLE, store.getDialog().findViewById(R.id.manage_btn).getVisibility());
        // The first dialog is closed before the next card is selected.
        store.dismiss();

        // Position 1 is "sys", at time 3000.
        final Dialog dialog = open(activity, 1).getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.manage_btn).getVisibility());
        dialog.findViewById(R.id.dismiss_all_btn).performClick();
        idle();
        assertEquals(List.of("pinned"), storeIds(app));
        // The store still holds "pinned", yet the screen shows its empty message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message_container).getVisibility());
    }

    /** The card and handler are not kept, so a re-created screen drops the dialog instead of crashing. */
    @Test
    public void recreatedScreenDropsTheDialog() {
        new Posting("a", "com.example.a").title("a").post(app);
        final ActivityController<NotificationCenterActivity> controller =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        idle();
        open(controller.get(), 0);

        // After recreate, controller.get() returns the new activity, whose fragment manager is the
        // one checked.
        controller.recreate();
        idle();
        assertNull(controller.get().getFragmentManager().findFragmentByTag("no_prending_intent_dialog"));
    }

    private static DialogFragment open(NotificationCenterActivity activity, int position) {
        // select does not idle; idling here commits the fragment before the lookup, which gives
        // null if no dialog opened.
        select(activity, position);
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("no_prending_intent_dialog");
    }
}
