/*
 * Checks three database jobs: copying rows from the older SQLite helper into the new database when
 * the app launches, setting alarms again after boot, and the order of stored messages and their
 * contacts. Each test seeds rows, triggers the app, waits on alarm or table state, then reads back
 * through the DAOs on the background thread.
 */
package com.beldefen.automessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldefen.automessage.activities.SplashActivity;
import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.DataBaseHelper;
import com.beldefen.automessage.databaseModel.SmsModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class DatabaseJobsTest extends AppTest {

    @Test
    public void launchMovesOldRowsIntoTheNewDatabaseWithTheirAlarms() throws Exception {
        DataBaseHelper old = new DataBaseHelper(app);
        // The row goes straight into the old messages table, with the date written with slashes
        // and the time in 12-hour form. Closing the helper afterwards lets the splash screen open
        // the file and find the row.
        old.getWritableDatabase().execSQL("INSERT INTO messages (title, message, date, time, contactnumber) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"Birthday", "Happy birthday", "05/03/2030", "09:30 PM", "5550001111"});
        old.close();

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The test waits for both results, one alarm and an emptied old table, because the copy
        // and the alarm finish at different times; checking only one could read the database
        // before the other was done.
        waitFor(() -> alarms().getScheduledAlarms().size() == 1 && new DataBaseHelper(app).getList().isEmpty());

        List<SmsModel> messages = inBackground(() -> database().smsDao().getSmsModel());
        assertEquals(1, messages.size());
        SmsModel sms = messages.get(0);
        assertEquals("Birthday", sms.getTitle());
        assertEquals("Happy birthday", sms.getMessage());
        // The date is expected back with dashes instead of slashes.
        assertEquals("05-03-2030", sms.getDate());
        List<Contact> contacts = inBackground(() -> database().contactDao().getAllContactWithSmsId(sms.getId()));
        assertEquals("5550001111", contacts.get(0).getNumber());
        // "05/03/2030" is read day first and "09:30 PM" becomes 21:30, giving millis(2030, 3, 5,
        // 21, 30).
        assertEquals(millis(2030, 3, 5, 21, 30), alarms().getScheduledAlarms().get(0).triggerAtTime);
    }

    @Test
    public void bootSetsAgainTheAlarmOfEachUnsentMessage() throws Exception {
        // The sent message comes first, so it has been passed over once the unsent one has its alarm.
        storeMessage("Sent", "08-09-2030", "10:00 AM", true, "5550002222");
        int unsent = storeMessage("Unsent", "07-09-2030", "09:30 PM", false, "5550001111");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> !alarms().getScheduledAlarms().isEmpty());

        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Exactly one alarm: the message already marked sent gets none.
        assertEquals(1, scheduled.size());
        assertEquals(millis(2030, 9, 7, 21, 30), scheduled.get(0).triggerAtTime);
        assertEquals(0, scheduled.get(0).getWindowLengthMs()); // exact, not deferred
        // The alarm's pending intent must target TriggerReceiver and carry the unsent message's id
        // as "id"; an intent without that extra would read 0 here.
        Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(TriggerReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(unsent, intent.getIntExtra("id", 0));
    }

    @Test
    public void messagesComeOldestFirstAndContactsBySmsId() throws Exception {
        int first = storeMessage("First", "01-01-2030", "09:00 AM", false, "5550000001", "5550000002");
        int second = storeMessage("Second", "02-01-2030", "09:00 AM", false, "5550000003");

        List<SmsModel> messages = inBackground(() -> database().smsDao().getSmsModel());
        assertEquals("First", messages.get(0).getTitle());
        assertEquals("Second", messages.get(1).getTitle());
        // Ids grow in insertion order, which storeMessage depends on when it takes the last row.
        assertTrue(first < second);
        assertEquals(2, inBackground(() -> database().contactDao().getAllContactWithSmsId(first)).size());
        List<Contact> ofSecond = inBackground(() -> database().contactDao().getAllContactWithSmsId(second));
        assertEquals(1, ofSecond.size());
        assertEquals("5550000003", ofSecond.get(0).getNumber());
    }
}
