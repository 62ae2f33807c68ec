/*
 * Forwards every broadcast it receives to ResetService by starting that service with a copy of the
 * broadcast's extras.
 */
package com.amazon.tv.notificationcenter.ftue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ResetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ResetService.class).putExtras(
                intent);
        context.startService(service);
    }
}
