/*
 * Stand-in for the outside app-store UI library's ContextMenuHint (not served by any registry): a
 * fragment showing "press Menu for options" in the container it is added to; show() reveals it after
 * a short delay, a task that cancelTask() drops.
 */
package com.amazon.venezia.ui.contextmenu;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ContextMenuHint extends Fragment {

    private static final long SHOW_DELAY_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable revealTask = new Runnable() {
        @Override
        public void run() {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
        }
    };

    private boolean showing;

    private TextView hintView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hintView = new TextView(inflater.getContext());
        hintView.setText("Press \u2630 for options");
        hintView.setVisibility(View.GONE);
        return hintView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(revealTask);
        hintView = null;
    }

    public void show() {
        showing = true;
        handler.removeCallbacks(revealTask);
        handler.postDelayed(revealTask, SHOW_DELAY_MILLIS);
    }

    public void hide() {
        showing = false;
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Drops a reveal still pending. */
    public void cancelTask() {
        handler.removeCallbacks(revealTask);
    }
}
