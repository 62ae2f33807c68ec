/*
 * Drives NotificationSettingsActivity under Robolectric through its two entry actions, then reads
 * back the header, grid rows and detail text after key presses. The first test covers the
 * do-not-disturb switch and the sub-screen. The second holds the app-list AsyncTask loads in a
 * list, so the Loading… row can be checked before runLoads() executes them, and it checks blocking
 * through the store's blocked-package list. The third test captures the metrics client's events,
 * and the fourth calls SortedAppsListBuilder directly on the installed packages. All tests share
 * the helpers: open() and install() prepare the screen and packages, and the view readers turn
 * views into comparable strings.
 */
package com.amazon.tv.notificationcenter.settings;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.ceviche.Ceviche;
import com.amazon.tv.leanback.widget.VerticalGridView;
import com.amazon.tv.notificationcenter.AppTestBase;
import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider;
import com.amazon.tv.settingslib.analytics.CevicheMetrics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationSettingsTest extends AppTestBase {

    /**
     * Both actions are sent to this package only, and open() asserts that each one resolves to
     * NotificationSettingsActivity.
     */
    private static final String SETTINGS = "com.amazon.device.settings.action.NOTIFICATION_SETTING";
    private static final String APP_LIST = "com.amazon.device.settings.action.OPEN_NOTIFICATION_APP_LIST";

    @Test
    public void settingsActionTogglesDoNotDisturbThenShowsNoApps() {
        // The app itself is the only installed app; as a system app it is not listed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // With no package extra, the top-level screen opens with the do-not-disturb switch off.
        // The detail text follows the switch state: do_not_interrupt_detail while it is off, and
        // do_not_interrupt_detail_off once it is on.
        final Activity activity = open(SETTINGS, null).get();
        assertEquals("Notification settings", header(activity));
        assertEquals("[Do not disturb=false, App notifications]", rows(activity));
        assertEquals(app.getString(R.string.do_not_interrupt_detail), details(activity));

        // Selecting the focused first row flips the switch and writes DO_NOT_DISTURB to
        // Settings.Secure. The -1 default in the read tells a missing value apart from a written
        // 0.
        keys(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "DO_NOT_DISTURB", -1));
        assertEquals("[Do not disturb=true, App notifications]", rows(activity));
        assertEquals(app.getString(R.string.do_not_interrupt_detail_off), details(activity));
        // A second select writes 0 back, so the following steps start with do not disturb off.
        keys(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "DO_NOT_DISTURB", -1));

        // Moving down to App notifications opens that list inside the same activity: only the
        // header and rows change.
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("App notifications", header(activity));
        assertEquals("[No apps]", rows(activity));
        // Back returns to the parent list with App notifications (position 1) still selected. A
        // second back at the top level finishes the activity.
        activity.onBackPressed();
        assertEquals("Notification settings", header(activity));
        assertEquals(1, list(activity).getSelectedPosition());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appListActionLoadsAppsPreselectsOnceAndBlocksInStore() {
        // The packages are installed in reverse label order, so the sorted rows show that sorting
        // happened.
        install("com.example.zeta", "Zeta");
        install("com.example.alpha", "Alpha");
        // Alpha is blocked in the store before the screen opens, so its row loads with the switch
        // off.
        final ContentValues blocked = new ContentValues();
        blocked.put("NotificationPackage", "com.example.alpha");
        app.getContentResolver().insert(NotificationStoreProvider.BLOCKED_PACKAGES_URI, blocked);
        final List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued in loads instead of running, which keeps the screen on its
        // Loading… row until runLoads().
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        // The package extra asks the app list to focus Zeta's row once loading is done.
        final ActivityController<NotificationSettingsActivity> screen = open(APP_LIST, "com.example.zeta");
        final Activity activity = screen.get();
        assertEquals("App notifications", header(activity));
        assertEquals("[Loading…]", rows(activity));
        runLoads(loads);
        // The rows are sorted by label and include the app's own package, titled Notifications.
        // Zeta is at index 2, and focusedRow checks that focus and selection both landed there.
        assertEquals("[Alpha=false, Notifications=true, Zeta=true]", rows(activity));
        assertEquals(2, focusedRow(activity));

        // Two ups from Zeta reach Alpha. Selecting it turns its notifications on, which deletes it
        // from the blocked list and leaves the store empty.
        keys(activity, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[]", blockedInStore());
        // The focus stays on the toggled row, so the next select acts on the row below it.
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        // Turning the app's own row off inserts its package into the store.
        assertEquals("[" + app.getPackageName() + "]", blockedInStore());
        assertEquals(1, focusedRow(activity));
        // Down and select on Zeta blocks it as well. The store lists packages in insertion order,
        // so the app's package comes before com.example.zeta.
        keys(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[Alpha=true, Notifications=false, Zeta=false]", rows(activity));
        assertEquals("[" + app.getPackageName() + ", com.example.zeta]", blockedInStore());
        assertEquals(2, focusedRow(activity));
        // A blocked app's row shows app_unblock_details as its detail text.
        assertEquals(app.getString(R.string.app_unblock_details), details(activity));

        // A reload after the next resume keeps the selection instead of jumping back to Zeta.
        keys(activity, KeyEvent.KEYCODE_DPAD_UP);
        // pause().resume() queues a fresh load in the same list, and runLoads drains it before the
        // selection is read.
        screen.pause().resume();
        runLoads(loads);
        assertEquals(1, list(activity).getSelectedPosition());
    }

    @Test
    public void switchToggleAndScreenVisibilityReachCeviche() throws Exception {
        // The singleton's private Ceviche client is cleared by reflection, so the client read back
        // at the end holds only this test's events. getEvents would throw if no new client had
        // been set by then.
        final Field client = CevicheMetrics.class.getDeclaredField("mCeviche");
        client.setAccessible(true);
        client.set(CevicheMetrics.getInstance(), null);
        final ActivityController<NotificationSettingsActivity> screen = open(SETTINGS, null);
        keys(screen.get(), KeyEvent.KEYCODE_DPAD_CENTER);
        screen.pause();

        final List<String> events = ((Ceviche) client.get(CevicheMetrics.getInstance())).getEvents();
        // Exactly three events arrive in order: the appear from setup, the click carrying the old
        // and new values, and the disappear from pause(). startsWith leaves any later fields
        // unchecked.
        assertEquals(3, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("appear {name=SettingScreen, screenId=Notification settings"));
        assertTrue(events.get(1), events.get(1).startsWith("click {name=InputOption, optionName=Do not disturb, "
                + "currentSettingValue=OFF, newSettingValue=ON"));
        assertTrue(events.get(2), events.get(2).startsWith("disappear {name=SettingScreen, screenId=Notification settings"));
    }

    @Test
    public void appListHoldsUserAndWhitelistedSystemAppsInLabelOrder() {
        // The labels differ in case, and the expected order puts apple before Banana, so the sort
        // ignores case.
        install("com.example.banana", "Banana");
        install("com.example.apple", "apple");
        // A plain system app is left out. The Alexa package, flagged as an updated system app, is
        // kept as whitelisted.
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.amazon.tv.alexanotifications", "Alexa", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // Whitelisted, but it has its own notification settings screen.
        install("com.amazon.venezia", "Appstore", ApplicationInfo.FLAG_SYSTEM);

        final List<String> labels = new ArrayList<>();
        // getAppList needs only the application context. The app's own package is listed too,
        // under its label Notifications.
        for (ApplicationInfo info : new SortedAppsListBuilder().getAppList(app)) {
            labels.add(info.loadLabel(app.getPackageManager()).toString());
        }
        assertEquals(Arrays.asList("Alexa", "apple", "Banana", "Notifications"), labels);
    }

    /**
     * The extra key is used exactly as spelled here. setup() creates, starts and resumes the
     * activity, and idleFor() runs before the controller is returned.
     */
    private ActivityController<NotificationSettingsActivity> open(String action, String packageName) {
        final Intent intent = new Intent(action).setPackage(app.getPackageName());
        if (packageName != null) {
            intent.putExtra("com.amazon.device.settings..PACKAGE_NAME", packageName);
        }
        assertEquals(NotificationSettingsActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        final ActivityController<NotificationSettingsActivity> screen =
                Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup();
        idleFor();
        return screen;
    }

    /**
     * Only the first value in flags is used. With no flags the package is an ordinary user app,
     * and loadLabel returns nonLocalizedLabel as its title.
     */
    private void install(String packageName, String label, int... flags) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags.length > 0 ? flags[0] : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Removing from the front until the list is empty also runs any task that a running task
     * queues. idleFor() then lets results posted back to the main thread reach the views.
     */
    private static void runLoads(List<Runnable> loads) {
        while (!loads.isEmpty()) {
            loads.remove(0).run();
        }
        idleFor();
    }

    /**
     * Reads the first column of every blocked-package row in cursor order and returns them as a
     * list string such as [a, b]. An empty store gives [].
     */
    private String blockedInStore() {
        final List<String> packages = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(NotificationStoreProvider.BLOCKED_PACKAGES_URI,
                null, null, null, null)) {
            while (c.moveToNext()) {
                packages.add(c.getString(0));
            }
        }
        return packages.toString();
    }

    private static VerticalGridView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    /** Row position that holds the focus, checked to be the grid's selected position. */
    private static int focusedRow(Activity activity) {
        final VerticalGridView list = list(activity);
        final View focus = list.getFocusedChild();
        // The result is -1 when no grid child holds focus. The assert then fails unless the grid
        // also reports no selection.
        final int row = focus == null ? -1 : list.getChildAdapterPosition(focus);
        assertEquals(list.getSelectedPosition(), row);
        return row;
    }

    /** Row titles, "=state" added for a switch. */
    private static String rows(Activity activity) {
        final VerticalGridView list = list(activity);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row's view holder is read, so each row must be laid out. A row that is not
            // laid out gives null here and a NullPointerException.
            final View row = list.findViewHolderForAdapterPosition(i).itemView;
            final CompoundButton toggle = row.findViewById(R.id.action_switch);
            rows.add(text(row, R.id.action_title)
                    + (toggle.getVisibility() == View.VISIBLE ? "=" + toggle.isChecked() : ""));
        }
        return rows.toString();
    }

    private static String details(Activity activity) {
        return text(activity.findViewById(R.id.detail_fragment), R.id.details_text);
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.sl_header_layout_text)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
