package com.beldefen.automessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RadioButton;

import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;


public class SettingsAndSendingTest extends AppTest {

    @Test
    public void settingsLabelsTwoSimsAndSavesTheChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activeSims("Carrier A", "Carrier B");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton sim1 = settings.findViewById(R.id.sim_1_radio);
        RadioButton sim2 = settings.findViewById(R.id.sim_2_radio);
        assertEquals("Carrier A", sim1.getText().toString());
        assertEquals("Carrier B", sim2.getText().toString());
        assertTrue(sim1.isChecked());

        sim2.performClick();
        assertEquals(2, AppSharedPref.newInstance(app).getSim());
        sim1.performClick();
        assertEquals(1, AppSharedPref.newInstance(app).getSim());
    }

    @Test
    public void oneSimHidesTheSecondChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activeSims("Carrier A");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Carrier A", ((RadioButton) settings.findViewById(R.id.sim_1_radio)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.sim_2_radio).getVisibility());
    }

    @Test
    public void refusedPermissionShowsAToast() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmSendsTheMessageToEachContactThroughTheChosenSim() throws Exception {
        AppSharedPref pref = AppSharedPref.newInstance(app);
        pref.setSim1SubsId(11);
        pref.setSim2SubsId(22);
        pref.setSim(2);
        int id = storeMessage("Rent", "07-09-2030", "09:30 PM", false, "5550001111", "5550002222");
        new UpdateAlarmAsyncTask(app).execute();
        waitFor(() -> !alarms().getScheduledAlarms().isEmpty());

        alarms().getScheduledAlarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SendSmsService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SendSmsService.class, start).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 1);

        assertTrue(inBackground(() -> database().smsDao().getSmsWithId(id)).isSent());
        TextSmsParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(22)).getLastSentTextMessageParams();
        assertEquals("5550002222", sent.getDestinationAddress());
        assertEquals("Rent text", sent.getText());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentTextMessageParams());

        Notification notification = notifications.getNotification(id);
        assertEquals("Contact Number: 5550001111...", shadowOf(notification).getContentTitle().toString());
        assertEquals("Message: Rent text", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
