/*
 * Stand-in for the TV's launcher, the start command (README "Start"): under Robolectric it posts the
 * notifications of -Dstart.file to the store stand-in, starts the manifest's launcher activity (or the
 * settings screen with -Dstart.screen=settings) and prints what the screen shows.
 */
package com.amazon.tv.notificationcenter.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amazon.tv.notificationcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// A 1080p TV screen; native graphics, as legacy mode draws no cards.
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        NotificationStoreProvider.register();
        // The app's AsyncTasks run their background part at once; their results go to the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        final String file = property("start.file");
        final List<String> lines = file == null ? List.of() : Files.readAllLines(Paths.get(file));
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).trim().isEmpty()) {
                continue;
            }
            // id|package|app name|title|text|age in minutes|flags|content intent (yes/no)
            final String[] f = lines.get(i).split("\\|", -1);
            final NotificationStoreProvider.Posting posting = new NotificationStoreProvider.Posting(f[0], f[1])
                    .title(f[3]).text(f[4])
                    .postTime(System.currentTimeMillis() - Long.parseLong(f[5].trim()) * 60000)
                    .flags(Integer.parseInt(f[6].trim()));
            if (!f[2].isEmpty()) {
                posting.appName(f[2]);
            }
            if ("yes".equals(f[7].trim())) {
                posting.contentIntent(PendingIntent.getActivity(app, i,
                        new Intent(Intent.ACTION_MAIN).setPackage(f[1]), PendingIntent.FLAG_IMMUTABLE));
            }
            posting.post(app);
        }
        if ("true".equals(property("start.isdb"))) {
            BroadcastNotificationService.install(app);
        }
        final boolean settings = "settings".equals(property("start.screen"));
        final Intent intent = (settings
                ? new Intent("com.amazon.device.settings.action.NOTIFICATION_SETTING")
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setPackage(app.getPackageName());
        final ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(info.packageName, info.name);
        final Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + info.name);
        if (settings) {
            final ViewGroup list = activity.findViewById(com.amazon.tv.settingslib.R.id.list);
            for (int i = 0; i < list.getChildCount(); i++) {
                final View row = list.getChildAt(i);
                final CompoundButton button = row.findViewById(com.amazon.tv.settingslib.R.id.action_switch);
                System.out.println(text(row, com.amazon.tv.settingslib.R.id.action_title)
                        + (button != null && button.getVisibility() == View.VISIBLE
                                ? " [" + (button.isChecked() ? "on" : "off") + "]" : ""));
            }
        } else {
            final ViewGroup grid = activity.findViewById(R.id.notifications_list);
            if (grid.getChildCount() == 0) {
                System.out.println(text(activity.getWindow().getDecorView(), R.id.app_loading_primary_message));
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                final View card = grid.getChildAt(i);
                System.out.println(text(card, R.id.app_title) + " | " + text(card, R.id.content_msg_title)
                        + " | " + text(card, R.id.content_msg) + " | " + text(card, R.id.timestamp));
            }
        }

        final String png = property("start.png");
        if (png != null) {
            // Card images load on Glide's threads: a second for them to arrive.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            final View screen = activity.getWindow().getDecorView();
            final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + png);
        }
    }

    /** A -D option; surefire hands an unset one on as empty. */
    private static String property(String name) {
        final String value = System.getProperty(name, "");
        return value.isEmpty() ? null : value;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
