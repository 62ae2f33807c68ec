package com.amazon.tv.notificationcenter;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class NotificationListTest extends AppTestBase {

    @Test
    public void emptyStoreShowsTitleCasedMessage() {
        final NotificationCenterActivity activity =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress).getVisibility());
        assertEquals("No New Notifications", ((android.widget.TextView)
                activity.findViewById(R.id.app_loading_primary_message)).getText().toString());
    }
}
