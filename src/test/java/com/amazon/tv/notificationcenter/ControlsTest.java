/*
 * Robolectric tests for how controls react to focus. They check that two button types swap text
 * colour, background and typeface as focus moves between them. They also check that a focus search
 * stuck at a container's edge falls back to the nearest nextFocus override for that direction. The
 * last test checks that a focused card in the notification grid grows on a decelerating curve
 * while the card it left resets at once. moveFocus reproduces the view root's handling of an arrow
 * key. advance steps the clock in 5 ms frames so the animation can be sampled part way through.
 */
package com.amazon.tv.notificationcenter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.tv.jarvisuilibrary.buttons.SecondaryButton;
import com.amazon.tv.notificationcenter.host.NotificationStoreProvider.Posting;
import com.amazon.tv.notificationcenter.widget.DialogButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends AppTestBase {

    @Test
    public void buttonsSwapTheirLookWhenFocusMoves() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout row = new LinearLayout(activity);
        final SecondaryButton secondary = new SecondaryButton(activity);
        // DialogButton gets no setFocusable call, so the later isFocused check depends on it being
        // focusable by itself.
        secondary.setFocusable(true);
        final DialogButton dialogButton = new DialogButton(activity);
        row.addView(secondary);
        row.addView(dialogButton);
        activity.setContentView(row);
        // The typeface is read only after the pending work has run, so the reference is the
        // unfocused typeface, which later checks compare by identity.
        idle();
        final Typeface unfocusedFace = dialogButton.getTypeface();

        secondary.requestFocus();
        assertFocusedLook(secondary);
        assertUnfocusedLook(dialogButton);

        // In the horizontal row the view to the right of secondary is dialogButton, so this search
        // should land on it.
        moveFocus(secondary, View.FOCUS_RIGHT);
        assertTrue(dialogButton.isFocused());
        assertUnfocusedLook(secondary);
        assertFocusedLook(dialogButton);
        // Identity, not equality: gaining focus swaps in a different Typeface object.
        assertNotSame(unfocusedFace, dialogButton.getTypeface());

        moveFocus(dialogButton, View.FOCUS_LEFT);
        assertUnfocusedLook(dialogButton);
        // Losing focus restores the very same Typeface instance that was there at the start.
        assertSame(unfocusedFace, dialogButton.getTypeface());
    }

    @Test
    public void focusSearchFallsBackToTheNearestNextFocusOverride() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // A container that keeps focus at its edge, as a grid does.
        final FrameLayout edge = new FrameLayout(activity) {
            @Override public View focusSearch(View focused, int direction) {
                return focused;
            }
        };
        final SecondaryButton button = new SecondaryButton(activity);
        button.setFocusable(true);
        edge.addView(button);
        root.addView(edge);
        // Ids 101 and 102 are the targets the nextFocus overrides below refer to; no view has id
        // 999.
        final TextView below = focusableView(activity, root, 101);
        final TextView other = focusableView(activity, root, 102);
        activity.setContentView(root);

        // With no override set, the search returns what edge returns, which is the focused button
        // itself.
        assertSame(button, button.focusSearch(View.FOCUS_DOWN));
        // An override on the enclosing container is used when the search stays put: down now
        // reaches the view with id 101.
        edge.setNextFocusDownId(101);
        assertSame(below, button.focusSearch(View.FOCUS_DOWN));
        // The button's own override is nearer than the container's and wins, so down now reaches
        // id 102.
        button.setNextFocusDownId(102);
        assertSame(other, button.focusSearch(View.FOCUS_DOWN));
        // Id 999 matches no view, so the upward search still ends on the button.
        button.setNextFocusUpId(999);
        assertSame(button, button.focusSearch(View.FOCUS_UP));
        // A forward override is not followed even though id 101 exists; the forward search still
        // returns the button.
        button.setNextFocusForwardId(101);
        assertSame(button, button.focusSearch(View.FOCUS_FORWARD));
    }

    @Test
    public void focusedCardGrowsOnADeceleratingCurveAndTheLeftOneSnapsBack() {
        // The newer posting (time 2000) comes first in the grid, so child 0 is card "a" and child
        // 1 is card "b".
        new Posting("a", "com.example.a").title("a").postTime(2000).post(app);
        new Posting("b", "com.example.b").title("b").postTime(1000).post(app);
        final NotificationCenterActivity activity =
                Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        idle();
        final ViewGroup grid = activity.findViewById(R.id.notifications_list);
        final View first = grid.getChildAt(0);
        final View second = grid.getChildAt(1);
        // At rest the focused first card is at its full scale of 1.13.
        assertEquals(1.13f, first.getScaleX(), 1e-4f);
        // Frames now come only as the clock moves, so the curve can be sampled.
        ShadowChoreographer.setPaused(true);
        // Elevation moves to the new card at once, without waiting for any frame.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(second.hasFocus());
        assertEquals(8f, second.getElevation(), 0f);
        assertEquals(0f, first.getElevation(), 0f);
        // 100 ms is 20 frames of 5 ms; the growth fraction below is (scaleX - 1) / 0.13, so a
        // scaleX of 1.115 gives about 0.88.
        advance(100);
        // 40% of the time in, the decelerating curve has done over 80% of the growth (linear: 40%).
        final float grown = (second.getScaleX() - 1f) / 0.13f;
        assertTrue("grown " + grown, grown > 0.8f && grown < 1f);
        // The card that lost focus is already back at scale 1 after 100 ms, with no shrinking
        // tween.
        assertEquals(1f, first.getScaleX(), 0f);

        // After 400 ms in all, the animation has finished, leaving different end values on the two
        // axes.
        advance(300);
        assertEquals(1.13f, second.getScaleX(), 1e-4f);
        assertEquals(1.127f, second.getScaleY(), 1e-4f);
    }

    /** Moves the clock in steps, so that each frame sees its own time. */
    private static void advance(int millis) {
        // Runs millis / 5 steps, rounded up: advance(100) makes 20 steps, and advance(7) makes 2
        // steps, which is 10 ms.
        for (int i = 0; i < millis; i += 5) {
            // With the choreographer paused, frames arrive only through these clock moves, so each
            // 5 ms step can deliver one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    /** What the view root does with an arrow key: search from the focused view, then focus. */
    private static void moveFocus(View focused, int direction) {
        // The direction is passed to requestFocus as well, so the target is told which way focus
        // arrived, as it would be for a real key.
        focused.focusSearch(direction).requestFocus(direction);
    }

    /**
     * Adds a focusable TextView with the given id to parent and returns it, so searches can be
     * checked by identity.
     */
    private static TextView focusableView(Activity activity, LinearLayout parent, int id) {
        final TextView view = new TextView(activity);
        view.setId(id);
        view.setFocusable(true);
        parent.addView(view);
        return view;
    }

    /**
     * The focused look is gray_500 text on a gradient, which is why the background's colour array
     * is non-null.
     */
    private void assertFocusedLook(TextView button) {
        assertEquals(app.getColor(R.color.gray_500), button.getCurrentTextColor());
        assertNotNull(((GradientDrawable) button.getBackground()).getColors());
    }

    /**
     * The unfocused look is gray_200 text on a solid gray_300 fill with no gradient colours; the
     * cast requires the background to be a GradientDrawable.
     */
    private void assertUnfocusedLook(TextView button) {
        assertEquals(app.getColor(R.color.gray_200), button.getCurrentTextColor());
        final GradientDrawable background = (GradientDrawable) button.getBackground();
        assertNull(background.getColors());
        assertEquals(app.getColor(R.color.gray_300), background.getColor().getDefaultColor());
    }
}
