/*
 * Base class for Robolectric tests of the notification center. setUpHost gives each test the
 * application and a registered notification store, with AsyncTasks run inline, and resetStatics
 * clears singletons by reflection after each test. The helpers drive the main looper: idle runs
 * what is already due, idleFor also moves the clock forward, and keys replays remote presses
 * through an activity.
 */
package com.amazon.tv.notificationcenter;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;

import com.amazon.android.dagger.DaggerAndroid;
import com.amazon.tv.notificationcenter.client.db.NotificationDBHelper;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in the app as the manifest starts it (NotificationCenterApplication builds the
 * graph), with the host's notification store stand-in registered. Static state that lives on in
 * the sandbox is reset after each test, since the application is created before @Before.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected NotificationStoreProvider store;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        store = NotificationStoreProvider.register();
        // AsyncTasks run their background part at once; their results are posted to the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetStatics() throws Exception {
        // Each listed static field is set to null, so the next test builds these singletons fresh.
        setStatic(DaggerAndroid.class, "graph", null);
        setStatic(NotificationDBHelper.class, "instance", null);
        // Looked up by name rather than by a class literal; a missing class or field throws here
        // and fails the test during teardown.
        setStatic(Class.forName(
                "com.amazon.tv.jarvisuilibrary.widget.contextmenu.ContextMenuManager"), "sInstance", null);
        // Glide's engine would keep loads whose results went to a cleared looper.
        setStatic(Glide.class, "glide", null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the type itself; setAccessible opens
        // private fields, and a null target addresses a static field.
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // Runs the tasks due now without moving the clock, so delayed posts stay queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the keys as the remote does, through the activity, on whatever holds the focus. */
    protected static void keys(Activity activity, int... keyCodes) {
        for (int keyCode : keyCodes) {
            // Both down and up are sent, because views that act on the up event need the pair.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            idleFor();
        }
    }

    /** Runs the looper with half a second passing, so that scrolls and delayed work finish. */
    protected static void idleFor() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
