package com.amazon.tv.jarvisuilibrary.widget.contextmenu;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that forwards a single menu-key release to onMenuButtonUp.
 */
public abstract class ContextMenuKeyListener implements View.OnKeyListener {
    private static final String TAG = ContextMenuKeyListener.class.getSimpleName();

    /**
     * Called when a hardware key event is dispatched to this view.
     * See {@link android.view.View.OnKeyListener#onKey}
     * @param view the view that received the input key event
     * @param keyCode the key code associated with an input key event
     * @param event an input key event
     * @return return true if you handled the menu button; otherwise, return false.
     */
    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent event) {
        // Only a menu-key ACTION_UP with repeat count 0 is forwarded. Key-downs and other keys
        // return false and are left to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
            && event.getAction() == KeyEvent.ACTION_UP
            && event.getRepeatCount() == 0) {
            // The view's context is passed so the subclass can start the menu from it.
            return onMenuButtonUp(view.getContext());
        }
        return false;
    }

    /**
     * Called when user releases the menu button. This method is called in response to hardware
     * KeyEvents with key code {@link KeyEvent#KEYCODE_MENU}, action set to
     * {@link KeyEvent#ACTION_UP}, and event's repeat count is 0.
     *
     * @param context the context of the view that received the key event.
     * @return return true if you handled the menu button; otherwise, return false.
     * */
    protected abstract boolean onMenuButtonUp(Context context);
}
