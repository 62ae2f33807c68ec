/*
 * Tests how the notification center uses the host's broadcast notification service, which each
 * test installs with install. The tests cover binding on start, the fetch started from the screen
 * and card menus, clearing the fetch on pause, unbinding on stop, surviving a dropped connection,
 * and the two conditions for binding. Each test starts the activity through start, which keeps the
 * controller for later lifecycle steps, and runUntilFetching halts a fetch midway so its
 * in-progress state can be checked.
 */
package com.amazon.tv.notificationcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.amazon.tv.notificationcenter.host.BroadcastNotificationService;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.amazon.tv.notificationcenter.ContextMenuTest.menuOnCard;
import static com.amazon.tv.notificationcenter.ContextMenuTest.names;
import static com.amazon.tv.notificationcenter.ContextMenuTest.pressMenu;
import static com.amazon.tv.notificationcenter.ContextMenuTest.select;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1280 by 720 dp screen, the same as in ContextMenuTest.
 */
@Config(qualifiers = "w1280dp-h720dp")
public class BroadcastMessageTest extends AppTestBase {

    private BroadcastNotificationService service;
    /**
     * Set by start; tests drive pause, stop and destroy through it.
     */
    private ActivityController<NotificationCenterActivity> controller;

    @Test
    public void screenMenuChecksMessagesUntilSuccessAndStopUnbinds() {
        // Installed before start, so the activity binds when it comes up and registers one
        // listener.
        service = BroadcastNotificationService.install(app);
        final NotificationCenterActivity activity = start();
        assertEquals(1, service.getListenerCount());

        final Intent menu = pressMenu(activity);
        assertEquals(asList("Check CS1 broadcast messages", "Check CS2 broadcast messages",
                "Check EMM broadcast messages", "Settings"), names(menu));
        select(menu, "Check CS2 broadcast messages");
        // The fetch type is read while the request is pending: 3 for this option, and the progress
        // view is shown.
        runUntilFetching();
        assertEquals(3, service.getFetchType());
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.check_for_broadcast_notification).getVisibility());

        // Idling delivers the result, after which the service reports a fetch type of 0 again.
        idle();
        assertEquals(0, service.getFetchType());

        controller.pause().stop();
        assertEquals(0, service.getListenerCount());
        // Stop removes the listener and unbinds the one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void pauseStopsPendingCardMenuFetch() {
        service = BroadcastNotificationService.install(app);
        new Posting("n1", "com.example.mail").post(app);
        final NotificationCenterActivity activity = start();

        // A card's menu offers the same checks; the EMM option gives fetch type 1.
        select(menuOnCard(activity, 0), "Check EMM broadcast messages");
        runUntilFetching();
        assertEquals(1, service.getFetchType());

        // Pausing resets the fetch type before any result is delivered.
        controller.pause();
        assertEquals(0, service.getFetchType());
    }

    /** After the service drops, leaving the screen and a new check do not crash; the check shows nothing. */
    @Test
    public void disconnectedServiceLeavesPauseAndChecksWorking() {
        service = BroadcastNotificationService.install(app);
        new Posting("n1", "com.example.mail").post(app);
        final NotificationCenterActivity activity = start();
        select(menuOnCard(activity, 0), "Check EMM broadcast messages");
        runUntilFetching();

        // Simulates the service dropping by calling onServiceDisconnected on the bound connection
        // directly.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(
                new ComponentName(BroadcastNotificationService.HOST_PACKAGE, BroadcastNotificationService.class.getName()));
        controller.pause().resume();
        idle();
        select(pressMenu(activity), "Check CS1 broadcast messages");
        idle();
        // With the service gone, the check leaves the progress view invisible.
        assertEquals(View.INVISIBLE,
                activity.findViewById(R.id.check_for_broadcast_notification).getVisibility());
    }

    /** The service is bound only with both the ISDB feature and an app naming it in metadata. */
    @Test
    public void noBindWithoutIsdbFeatureOrServiceApp() {
        // First case: the feature is on but the service is not installed.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.isdb.supported", true);
        start();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        // Destroyed so that the second start builds a fresh activity.
        controller.pause().stop().destroy();
        BroadcastNotificationService.install(app);
        // Second case: the service is installed but the feature is off.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.isdb.supported", false);
        start();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private NotificationCenterActivity start() {
        // setup runs create, start and resume; idle then runs the work those steps posted.
        controller = Robolectric.buildActivity(NotificationCenterActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Runs the selection broadcast and its handler, stopping before the fetch result arrives. */
    private void runUntilFetching() {
        // At most 20 tasks, so a fetch that never starts ends the loop instead of hanging; the
        // loop stops at the first task that sets a fetch type, which leaves the result task
        // queued.
        for (int i = 0; i < 20 && service.getFetchType() == 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
