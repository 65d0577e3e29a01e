/*
 * Passes the message id from the alarm's broadcast to SendSmsService, which does the sending; a
 * missing id is passed on as 0.
 */
package com.beldefen.automessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TriggerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent= new Intent(context,SendSmsService.class);
        serviceIntent.putExtra("id",intent.getIntExtra("id",0));
        context.startService(serviceIntent);
    }
}
