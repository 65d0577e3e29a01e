/*
 * Base for the Robolectric tests, giving each test the application, a single background thread for
 * database calls, a wait that pumps the main looper, and helpers that seed messages, deny a
 * permission dialog, read the shadow alarm manager, build expected alarm times and fake active
 * SIMs. A typical test seeds rows with storeMessage, drives a screen, broadcast or service, then
 * calls waitFor so background work and its main-thread callbacks finish before it asserts. After
 * each test, clearSingletons closes and nulls the database and preference singletons so the next
 * test's fresh application builds its own.
 */
package com.beldefen.automessage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.SmsModel;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's singletons are cleared after each test, since Robolectric gives
 * every test a new application; Room refuses the main thread, so database work runs on another.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static and single-threaded, so every database task from every test runs one at a time, in
     * the order it was submitted.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    protected final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearSingletons() throws Exception {
        // The field names passed here must match the private static fields exactly; renaming
        // either field makes getDeclaredField throw NoSuchFieldException. The open database is
        // closed before its field is nulled.
        Database database = (Database) staticField(Database.class, "database").get(null);
        if (database != null) {
            database.close();
        }
        staticField(Database.class, "database").set(null, null);
        staticField(AppSharedPref.class, "appSharedPref").set(null, null);
    }

    /**
     * getDeclaredField sees only fields declared on the given class itself, not inherited ones;
     * setAccessible lets the test read and write private fields.
     */
    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected Database database() {
        return Database.getDatabase(app);
    }

    /**
     * get() blocks the test thread until the task ends and rethrows any failure wrapped in
     * ExecutionException, so a database error fails the test.
     */
    protected static <T> T inBackground(Callable<T> work) throws Exception {
        return BACKGROUND.submit(work).get();
    }

    /** Runs the main looper until the background tasks have done what the check waits for. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper
        // because Robolectric runs posted main-thread callbacks only when told to. The assert
        // checks again, so a condition met in the last round still passes.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Stores a message with its contacts as the add screen does, and returns its id. */
    protected int storeMessage(String title, String date, String time, boolean sent, String... numbers) throws Exception {
        // The id is read back from the last row of getSmsModel, which is right only while that
        // list is oldest first, as messagesComeOldestFirstAndContactsBySmsId checks. Each number
        // becomes one Contact row pointing at that id.
        return inBackground(() -> {
            SmsModel sms = new SmsModel();
            sms.setTitle(title);
            sms.setMessage(title + " text");
            sms.setDate(date);
            sms.setTime(time);
            sms.setSent(sent);
            database().smsDao().insertSms(sms);
            List<SmsModel> all = database().smsDao().getSmsModel();
            int id = all.get(all.size() - 1).getId();
            for (String number : numbers) {
                Contact contact = new Contact();
                contact.setNumber(number);
                contact.setSmsID(id);
                database().contactDao().insertContact(contact);
            }
            return id;
        });
    }

    /** Answers the screen's open permission request with Deny, as the system's dialog does. */
    protected static void deny(Activity screen, String permission) {
        // The permission request shows up as a started activity. Taking it and returning RESULT_OK
        // with the names and results extras is how the screen receives the user's answer, for
        // example READ_PHONE_STATE with PERMISSION_DENIED.
        Intent dialog = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    protected ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Calendar months start at 0, hence month - 1. clear() zeroes the seconds and milliseconds, so
     * the value matches an alarm set to the minute in the local time zone; millis(2030, 3, 5, 21,
     * 30) is 5 March 2030 at 21:30.
     */
    protected static long millis(int year, int month, int day, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hourOfDay, minute);
        return calendar.getTimeInMillis();
    }

    protected void activeSims(String... carriers) {
        SubscriptionInfo[] infos = new SubscriptionInfo[carriers.length];
        for (int i = 0; i < carriers.length; i++) {
            // Subscription ids are 11 times the slot number, so activeSims("Carrier A", "Carrier
            // B") gives id 11 in slot 0 and id 22 in slot 1, the values SplashActivityTest expects
            // stored.
            infos[i] = SubscriptionInfoBuilder.newBuilder().setId(11 * (i + 1)).setSimSlotIndex(i)
                    .setDisplayName(carriers[i]).buildSubscriptionInfo();
        }
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(infos);
    }
}
