/*
 * On any broadcast it receives, starts UpdateAlarmAsyncTask in the background, which sets an alarm
 * again for each message not yet sent.
 */
package com.beldefen.automessage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {

        UpdateAlarmAsyncTask updateAlarmAsyncTask = new UpdateAlarmAsyncTask(context);
        updateAlarmAsyncTask.execute();
    }
}
