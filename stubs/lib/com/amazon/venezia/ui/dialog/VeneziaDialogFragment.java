/*
 * Stand-in for the outside app-store UI library's VeneziaDialogFragment (not served by any
 * registry): a DialogFragment that sizes its window through setWidthAndHeight and reports its
 * dismissal to a DialogListener.
 */
package com.amazon.venezia.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public class VeneziaDialogFragment extends DialogFragment {

    /** Hears when the dialog is shown (subclasses report it) and dismissed. */
    public interface DialogListener {
        void onDialogDismiss();

        void onDialogShown();
    }

    protected DialogListener dialogLifecycleListener;

    public void setListener(DialogListener listener) {
        dialogLifecycleListener = listener;
    }

    /** Sets the window size; wraps the content unless a subclass decides otherwise. */
    protected void setWidthAndHeight(WindowManager.LayoutParams params, Context context) {
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Window window = getDialog().getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        setWidthAndHeight(params, getActivity());
        window.setAttributes(params);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogLifecycleListener != null) {
            dialogLifecycleListener.onDialogDismiss();
        }
    }
}
