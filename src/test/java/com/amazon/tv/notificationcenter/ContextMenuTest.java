/*
 * Tests the notification center's menus: the options and actions of the card menu, the screen menu
 * with no cards, and the cancel callback of a context menu. Pressing Menu on the activity starts
 * the menu activity; the tests read the option names from that intent, then build the menu
 * activity from it with Robolectric and click a row, with idle delivering the selection. Store
 * contents are checked by querying the notification provider directly.
 */
package com.amazon.tv.notificationcenter;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuActivity;
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenu;
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuOption;
import com.amazon.tv.jarvisuilibrary.widget.contextmenu.IContextMenuHandler;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A TV screen, wide enough for every card of a test to be laid out. */
@Config(qualifiers = "w1280dp-h720dp")
public class ContextMenuTest extends AppTestBase {

    /**
     * Set by start and read by every helper that needs the screen.
     */
    private NotificationCenterActivity activity;

    @Test
    public void cardMenuDismissRemovesTheCardFromStoreAndGrid() {
        // The test expects cards newest first, so card 0 is "new" (time 2000), and dismissing it
        // leaves "old" in the store.
        new Posting("old", "com.example.mail").postTime(1000).post(app);
        new Posting("new", "com.example.news").postTime(2000).post(app);
        start();

        final Intent menu = menuOnCard(0);
        assertEquals(asList("Dismiss", "Dismiss all", "Manage"), names(menu));
        choose(menu, "Dismiss");

        assertEquals(asList("old"), storeIds());
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void cardMenuDismissAllEmptiesGridAndKeepsOngoingInStore() {
        new Posting("plain", "com.example.mail").postTime(1000).post(app);
        new Posting("ongoing", "com.example.music").postTime(2000)
                .flags(Notification.FLAG_ONGOING_EVENT).post(app);
        start();

        final Intent menu = menuOnCard(0);
        // Card 0 is the ongoing posting (time 2000), so its menu has no Dismiss.
        assertEquals(asList("Dismiss all", "Manage"), names(menu));
        choose(menu, "Dismiss all");

        // Dismiss all deletes only the dismissible posting; the ongoing one stays in the store,
        // yet the grid ends up empty.
        assertEquals(asList("ongoing"), storeIds());
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void manageOpensAppListWithPackageOrTheAppsOwnSettings() {
        new Posting("store", "com.amazon.venezia").postTime(1000).post(app);
        new Posting("mail", "com.example.mail").postTime(2000).post(app);
        start();

        // Card 0 is the mail app, which is sent to the settings app list with its package name as
        // an extra.
        choose(menuOnCard(0), "Manage");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.device.settings.action.OPEN_NOTIFICATION_APP_LIST", settings.getAction());
        assertEquals("com.example.mail", settings.getStringExtra("com.amazon.device.settings..PACKAGE_NAME"));

        // Card 1's package gets its own notification settings action instead of the app list.
        choose(menuOnCard(1), "Manage");
        settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.venezia.settings.action.NOTIFICATION_SETTINGS", settings.getAction());
    }

    @Test
    public void emptyScreenMenuOpensNotificationSettings() {
        start();
        // With no cards, the screen menu offers only Settings.
        final Intent menu = pressMenu(activity);
        assertEquals(asList("Settings"), names(menu));

        choose(menu, "Settings");
        assertEquals("com.amazon.device.settings.action.NOTIFICATION_SETTING",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Dismiss only for dismissible cards, Manage only for non-system or whitelisted apps, CS1/CS2/EMM on ISDB. */
    @Test
    public void cardOptionsFollowDismissibleSystemAppAndIsdbRules() {
        // Only the flags differ: a system app, an updated system app, and a system package whose
        // Manage option is kept.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.amazon.tv.alexanotifications", ApplicationInfo.FLAG_SYSTEM);
        new Posting("noclear", "com.example.mail").postTime(5000).flags(Notification.FLAG_NO_CLEAR).post(app);
        new Posting("system", "com.example.system").postTime(4000).post(app);
        new Posting("updated", "com.example.updated").postTime(3000).post(app);
        new Posting("alexa", "com.amazon.tv.alexanotifications").postTime(2000).post(app);
        start();

        // Times 5000 down to 2000 order the cards noclear, system, updated, then the whitelisted
        // package. FLAG_NO_CLEAR drops Dismiss from card 0, the system flags drop Manage from
        // cards 1 and 2, and card 3 keeps Manage although it is a system app.
        assertEquals(asList("Dismiss all", "Manage"), names(menuOnCard(0)));
        assertEquals(asList("Dismiss", "Dismiss all"), names(menuOnCard(1)));
        assertEquals(asList("Dismiss", "Dismiss all"), names(menuOnCard(2)));
        assertEquals(asList("Dismiss", "Dismiss all", "Manage"), names(menuOnCard(3)));

        // The feature is set after start, yet the next menu shows the broadcast checks, so the
        // feature is read each time a card menu is built.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.isdb.supported", true);
        assertEquals(asList("Dismiss", "Dismiss all", "Check CS1 broadcast messages",
                "Check CS2 broadcast messages", "Check EMM broadcast messages", "Manage"),
                names(menuOnCard(3)));
    }

    /** Leaving the menu (Home) sends the cancel broadcast; the handler hears it once. */
    @Test
    public void leavingTheMenuCancelsItsHandlerOnce() {
        start();
        // An array, so the anonymous handler can change the count.
        final int[] canceled = {0};
        new ContextMenu(activity, new IContextMenuHandler() {
            @Override
            public void onMenuOptionSelected(int contextMenuOptionId) {
            }

            @Override
            public void onMenuCanceled() {
                canceled[0]++;
            }
        }, new ArrayList<>(asList(new ContextMenuOption("Only", 1)))).show();
        // show started the menu activity. Pausing and stopping it plays the user leaving the menu,
        // and idle then delivers the cancel broadcast.
        Robolectric.buildActivity(ContextMenuActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().pause().stop();
        idle();

        assertEquals(1, canceled[0]);
    }

    private void start() {
        // setup creates, starts and resumes the activity; idle runs the loading work it posted.
        activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        idle();
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.notifications_list);
    }

    private Intent menuOnCard(int position) {
        return menuOnCard(activity, position);
    }

    private void choose(Intent menu, String option) {
        select(menu, option);
        // Idles so that the selection reaches the activity's handler before the test checks the
        // results.
        idle();
    }

    /** Moves to the card at the position, presses Menu and returns the menu activity's intent. */
    static Intent menuOnCard(NotificationCenterActivity activity, int position) {
        NotificationListTest.moveTo(activity, position);
        return pressMenu(activity);
    }

    static Intent pressMenu(NotificationCenterActivity activity) {
        // Down and up are sent without idling and the started intent is taken at once, so the menu
        // activity itself is not run here.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> names(Intent menu) {
        // The names come from the intent extra that starts the menu activity, in the order of its
        // rows, which select relies on.
        return menu.getStringArrayListExtra("MENU_ITEM_NAMES_EXTRA");
    }

    /** Clicks the option's row in the menu activity; idling the looper delivers the selection. */
    static void select(Intent menu, String option) {
        final ContextMenuActivity menuActivity =
                Robolectric.buildActivity(ContextMenuActivity.class, menu).setup().get();
        final ListView rows = menuActivity.findViewById(com.amazon.tv.jarvisuilibrary.R.id.menu_item_list);
        // The option's index among the names is used as its row position; an option that is not
        // listed gives -1.
        final int row = names(menu).indexOf(option);
        // A null view is passed, so only the list's item-click listener is driven.
        rows.performItemClick(null, row, rows.getAdapter().getItemId(row));
    }
    private List<String> storeIds() {
        final List<String> ids = new ArrayList<>();
        // try-with-resources closes the cursor; ids come back in the order the provider returns
        // them.
        try (Cursor c = app.getContentResolver().query(
                NotificationStoreProvider.NOTIFICATIONS_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(c.getColumnIndex("object_id")));
            }
        }
        return ids;
    }

    private void install(String packageName, int flags) {
        // Only the package name and flags are set; installPackage adds the package to the test
        // package manager.
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
