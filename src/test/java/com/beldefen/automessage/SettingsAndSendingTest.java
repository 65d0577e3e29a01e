/*
 * Covers the settings screen, which labels its SIM radio buttons with carrier names and saves the
 * chosen SIM, and its handling of a refused permission. Also follows a message from its alarm
 * through TriggerReceiver and SendSmsService to SmsManager and a notification, and checks that two
 * messages handled back to back are each sent whole and notified once.
 */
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
import android.telephony.SmsManager;
import android.view.View;
import android.widget.RadioButton;

import com.beldefen.automessage.activities.MainActivity;
import com.beldefen.automessage.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


public class SettingsAndSendingTest extends AppTest {

    @Test
    public void settingsLabelsTwoSimsAndSavesTheChoice() {
        // Granting before launch lets the screen read the active SIMs without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activeSims("Carrier A", "Carrier B");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton sim1 = settings.findViewById(R.id.sim_1_radio);
        RadioButton sim2 = settings.findViewById(R.id.sim_2_radio);
        assertEquals("Carrier A", sim1.getText().toString());
        assertEquals("Carrier B", sim2.getText().toString());
        // With no choice stored, the first SIM is checked.
        assertTrue(sim1.isChecked());

        // Each click saves at once: 2 after the second radio, then 1 again.
        sim2.performClick();
        assertEquals(2, AppSharedPref.getInstance(app).getSim());
        sim1.performClick();
        assertEquals(1, AppSharedPref.getInstance(app).getSim());
    }

    @Test
    public void oneSimHidesTheSecondChoice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activeSims("Carrier A");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Carrier A", ((RadioButton) settings.findViewById(R.id.sim_1_radio)).getText().toString());
        // With one active SIM the second radio is GONE, not just disabled.
        assertEquals(View.GONE, settings.findViewById(R.id.sim_2_radio).getVisibility());
    }

    @Test
    public void refusedPermissionShowsAToastAndIsNotAskedAgainOnResume() {
        // No permission is granted here, so setup makes the screen ask, and deny answers with a
        // refusal.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        deny(controller.get(), Manifest.permission.READ_PHONE_STATE);
        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // No started activity after resume means no second permission dialog was opened.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void alarmSendsTheMessageToEachContactThroughTheChosenSim() throws Exception {
        AppSharedPref pref = AppSharedPref.getInstance(app);
        // Subscription ids 11 and 22 with SIM 2 chosen, so the test expects sending through
        // subscription 22 and nothing through 11.
        pref.setSim1SubsId(11);
        pref.setSim2SubsId(22);
        pref.setSim(2);
        int id = storeMessage("Rent", "07-09-2030", "09:30 PM", false, "5550001111", "5550002222");
        new UpdateAlarmAsyncTask(app).execute();
        waitFor(() -> !alarms().getScheduledAlarms().isEmpty());

        // Firing the pending intent and idling the main looper delivers the broadcast; the
        // receiver is then expected to have started SendSmsService.
        alarms().getScheduledAlarms().get(0).operation.send();
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SendSmsService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SendSmsService.class, start).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A notification shows that the service has finished handling the message.
        waitFor(() -> notifications.size() == 1);

        assertTrue(inBackground(() -> database().smsDao().getSmsWithId(id)).isSent());
        // The shadow keeps only the last send, so with two contacts it shows the second number;
        // the first number shows up only in the notification title, followed by "...".
        TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(22)).getLastSentMultipartTextMessageParams();
        assertEquals("5550002222", sent.getDestinationAddress());
        assertEquals(Collections.singletonList("Rent text"), sent.getParts());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(11)).getLastSentMultipartTextMessageParams());

        // The notification id is the message id.
        Notification notification = notifications.getNotification(id);
        assertEquals("Contact Number: 5550001111...", shadowOf(notification).getContentTitle().toString());
        assertEquals("Message: Rent text", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void twoAlarmsCloseTogetherSendEachMessageOnceWhateverItsLength() throws Exception {
        int rent = storeMessage("Rent", "07-09-2030", "09:30 PM", false, "5550001111");
        // Forty copies of "Note " make 200 characters, and with " text" the message is 205, more
        // than the 160 a single SMS part holds, so it must be split and the parts joined back must
        // equal the whole text.
        String longTitle = String.join("", Collections.nCopies(40, "Note "));
        int note = storeMessage(longTitle, "07-09-2030", "09:30 PM", false, "5550002222");
        SendSmsService service = Robolectric.buildService(SendSmsService.class).create().get();
        // Handling both intents back to back stands for two alarms close together; two
        // notifications, one per message id, show each was sent once.
        service.onHandleIntent(new Intent().putExtra("id", rent));
        service.onHandleIntent(new Intent().putExtra("id", note));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() == 2);

        assertEquals("Contact Number: 5550001111...", shadowOf(notifications.getNotification(rent)).getContentTitle().toString());
        assertEquals("Contact Number: 5550002222...", shadowOf(notifications.getNotification(note)).getContentTitle().toString());
        // No SIM was stored, so the test expects subscription id 1, the value the splash tests
        // show the pref reports without stored ids.
        TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentMultipartTextMessageParams();
        assertEquals("5550002222", sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        assertEquals(longTitle + " text", String.join("", sent.getParts()));
    }
}
