/*
 * Shows a notification card's icon, display name and text in a centered, full-screen, translucent
 * dialog with dismiss-all, dismiss and manage buttons. Each button forwards to the given
 * context-menu handler and then closes the dialog. The card and handler are set only through
 * newInstance and are not saved in fragment arguments, so an instance the system re-creates has
 * neither and closes itself in onCreate. The manage button is hidden when shouldDisplayManage
 * rejects the card's package.
 */
package com.amazon.tv.notificationcenter.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.notificationcenter.R;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCardContextMenuHandler;
import com.amazon.tv.notificationcenter.contextmenu.NotificationCardContextMenuOption;
import com.amazon.tv.notificationcenter.model.NotificationCard;
import com.amazon.tv.notificationcenter.utils.GlideHelper;
import com.amazon.tv.notificationcenter.utils.Utils;
import com.amazon.tv.notificationcenter.widget.DialogButton;
import com.amazon.venezia.ui.dialog.VeneziaDialogFragment;
import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

public class NoPendingIntentNotificationDialog extends VeneziaDialogFragment {

    private NotificationCard config;
    private NotificationCardContextMenuHandler handler;

    public static NoPendingIntentNotificationDialog newInstance(final NotificationCard config,
            final NotificationCardContextMenuHandler handler) {

        // A null card or handler throws IllegalArgumentException here, because onCreateDialog and
        // the click listeners use both without checks.
        Preconditions.checkArgument(config != null);
        Preconditions.checkArgument(handler != null);

        final NoPendingIntentNotificationDialog fragment = new NoPendingIntentNotificationDialog();
        fragment.config =  config;
        fragment.handler = handler;
        return fragment;
    }

    public void show(final FragmentManager manager) {
        final String tag = "no_prending_intent_dialog";

        // A null manager throws IllegalArgumentException before show is tried.
        Preconditions.checkArgument(manager != null);

        this.show(manager, tag);
   }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system, the dialog has no card or handler, so it closes instead.
        if (config == null) {
            // Turning off showsDialog before dismiss means onCreateDialog, which would read the
            // null card, is not called.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    protected void setWidthAndHeight(WindowManager.LayoutParams params, Context context) {
        // the width and height are set by the custom layout
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Gravity and animation are changed in place on the window's attribute object before the
        // content view is set.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.windowAnimations = R.style.DialogAnimation;

        dialog.setContentView(R.layout.no_pending_intent_dialog);

        ImageView icon = dialog.findViewById(R.id.icon);
        TextView title = dialog.findViewById(R.id.app_title);
        TextView sub = dialog.findViewById(R.id.message);
        DialogButton dismissAllButton = dialog.findViewById(R.id.dismiss_all_btn);
        DialogButton dismissButton = dialog.findViewById(R.id.dismiss_btn);
        DialogButton manageButton = dialog.findViewById(R.id.manage_btn);

        String path = config.getLargeIcon();
        if (path == null) {
            path = config.getSmallIconUri();
        }

        title.setText(Utils.getDisplayName(getActivity(), config));
        sub.setText(config.getText());

        // Each path is loaded as a local file by adding the file scheme. GlideHelper adds the
        // downscale settings before the error drawable and the target view are set.
        GlideHelper.decorateDownscale(getActivity(), Glide.with(getActivity()).load("file://" + path))
            .error(R.drawable.icon_notifications)
            .into(icon);

        dismissAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handler.onDismissAllSelected();
                dismiss();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handler.onDismissSelected();
                dismiss();
            }
        });

        // Manage is wired up only when shouldDisplayManage allows it for the card's package.
        // Otherwise GONE removes the button from the layout, so it takes no space.
        if (NotificationCardContextMenuOption.shouldDisplayManage(getActivity(), config.getPackageName())) {
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    handler.onManageSelected();
                    dismiss();
                }
            });
        } else {
            manageButton.setVisibility(View.GONE);
        }

        // The listener fires when the dialog is built, before it is on screen. It may be null, so
        // it is checked first.
        if (dialogLifecycleListener != null) {
            dialogLifecycleListener.onDialogShown();
        }

        return dialog;
    }
}
