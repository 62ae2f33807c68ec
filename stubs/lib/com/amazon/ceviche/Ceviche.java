/*
 * Stand-in for the outside Ceviche metrics client (not served by any registry): keeps and logs
 * every event it is given instead of sending it.
 */
package com.amazon.ceviche;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Ceviche {

    private static final String TAG = "Ceviche";

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public Ceviche(Context context) {
    }

    public void trackAppear(EventProps props) {
        track("appear", props);
    }

    public void trackDisappear(EventProps props) {
        track("disappear", props);
    }

    public void trackClick(EventProps props) {
        track("click", props);
    }

    /** Events so far, each "appear|disappear|click {key=value, ...}", oldest first. */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private void track(String type, EventProps props) {
        final String event = type + " " + props;
        Log.i(TAG, event);
        events.add(event);
    }
}
