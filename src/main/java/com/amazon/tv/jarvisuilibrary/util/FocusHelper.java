package com.amazon.tv.jarvisuilibrary.util;

import android.view.View;
import android.view.ViewParent;

/**
 * FocusHelper collects utility methods that help views honor user focus overrides
 * (nextFocusLeft etc.) set on themselves or on any of their ancestors when Android's
 * default focus search does not move focus away from the view.
 */
public class FocusHelper {
    /**
     * Convenience method that assists with super.focusSearch by interpreting a User Override
     * (nextFocusLeft etc).
     *
     * @param passedView    the View instance that received the focusSearch Notification
     * @param direction     the direction of the focus search
     * @param nextView      the value returned by the super.focusSearch method.
     * @return the overriden next view if a user override exists, otherwise the original nextView.
     */
    public static View focusSearchHonoringOverrides(final View passedView, final int direction,
            final View nextView) {
        // The override is only consulted when the default search returned the view itself. A null
        // nextView, meaning nothing lies in that direction, falls through and is returned
        // unchanged.
        if (passedView == nextView) {
            // Default search stayed on the same view; look for an override.
            final int overrideId = getClosestNextFocusId(passedView, direction);
            if (overrideId != View.NO_ID) {
                // found an override, use it.
                final View overrideView = passedView.getRootView().findViewById(overrideId);
                if (overrideView != null) {
                    return overrideView;
                }
            }
        }
        // no overriding direction found, assume this was the intended result.
        return nextView;
    }

    /**
     * Utility method to dig through the View hierarchy trying to figure out whether the passedView
     * has an override set up in the called direction. This method will interrogate the passedView,
     * and then recursively try the parent view if the passed view does not contain an override, as
     * defined by {@link View#getNextFocusDownId()} or related instances.
     *
     * @param passedView   The view that intercepted the search for the next focus.
     * @param direction    the direction sought by the call to the focus search.
     * @return The next focus ID that this view, or an ancestor, has defined, or View.NO_ID if none.
     */
    private static int getClosestNextFocusId(final View passedView, final int direction) {
        // FOCUS_FORWARD, FOCUS_BACKWARD and any other value leave NO_ID here. Every ancestor does
        // the same, so they always end in NO_ID.
        int nextViewId = View.NO_ID;
        switch (direction) {
            case View.FOCUS_UP:
                nextViewId = passedView.getNextFocusUpId();
                break;
            case View.FOCUS_DOWN:
                nextViewId = passedView.getNextFocusDownId();
                break;
            case View.FOCUS_LEFT:
                nextViewId = passedView.getNextFocusLeftId();
                break;
            case View.FOCUS_RIGHT:
                nextViewId = passedView.getNextFocusRightId();
                break;
            default:
                // Only the four arrow directions are honored.
        }
        // The nearest view wins: an id on the view itself shadows any set on its ancestors.
        if (nextViewId != View.NO_ID) {
            // id was set on the view, use it.
            return nextViewId;
        } else {
            // Walk up to the parent until the root view is reached.
            if (passedView != passedView.getRootView()) {
                // The walk ends at the root view, or when a parent is not a View.
                final ViewParent passedViewParent = passedView.getParent();
                if (passedViewParent instanceof View) {
                    return getClosestNextFocusId((View) passedViewParent, direction);
                }
            }
        }
        return View.NO_ID;
    }
}
