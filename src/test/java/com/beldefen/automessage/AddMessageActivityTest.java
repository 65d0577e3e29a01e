/*
 * Robolectric tests that drive the add and edit message screen through its views as a user would,
 * then check the results: rows stored through the Room DAOs, error texts on the form's input
 * layouts, and alarms recorded by the shadow alarm manager. Database reads go through
 * inBackground, since Room refuses main-thread queries. waitFor is used wherever a result arrives
 * some time after the click. The private helpers open the screen, type text, add contacts and
 * build edit intents, and PhoneContacts answers the contact look-up test's queries.
 */
package com.beldefen.automessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beldefen.automessage.activities.AddMessageActivity;
import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.SmsModel;
import com.beldefen.automessage.databaseModel.TaskModel;
import com.plumillonforge.android.chipview.ChipView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddMessageActivityTest extends AppTest {

    /** The phone's contacts: Alice with one number, Bob with none. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Returning true tells the platform the provider has loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{1, "Alice", 1});
                contacts.addRow(new Object[]{2, "Bob", 0});
                return contacts;
            }
            // Any URI other than the contacts list is answered as a phone-number query.
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
            // Numbers come back only when the selection is exactly the CONTACT_ID equality for id
            // 1; any other selection, Bob's included, gets an empty cursor with the same columns.
            if ((Phone.CONTACT_ID + " = 1").equals(selection)) {
                // Type 2 is the mobile phone type.
                phones.addRow(new Object[]{"5550001111", 2});
            }
            return phones;
        }

        /**
         * The remaining operations do nothing: they return no MIME type, no inserted URI and no
         * changed rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * setup runs create, start and resume, then makes the screen visible. A null intent leaves
     * Robolectric a plain one with no "from" or "data" extra, which the tests use for a new
     * message.
     */
    private AddMessageActivity open(Intent intent) {
        return Robolectric.buildActivity(AddMessageActivity.class, intent).setup().get();
    }

    private static String text(AddMessageActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the layout shows no error.
     */
    private static CharSequence error(AddMessageActivity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getError();
    }

    /**
     * setText notifies the field's text watchers just as typing does, which the error-clearing
     * check relies on.
     */
    private static void type(AddMessageActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void addContact(AddMessageActivity screen, String number) {
        type(screen, R.id.autocomplete, number);
        screen.findViewById(R.id.add_contact_button).performClick();
    }

    /**
     * Fills date and time as text in the stored formats, dd-MM-yyyy and hh:mm AM/PM, bypassing the
     * picker dialogs that the first test covers.
     */
    private static void fillForm(AddMessageActivity screen) {
        type(screen, R.id.add_message_title_edittext, "Rent");
        addContact(screen, "5551234567");
        type(screen, R.id.add_message_date_edittext, "07-09-2030");
        type(screen, R.id.add_message_time_edittext, "09:30 PM");
        type(screen, R.id.add_message_message_edittext, "Rent is due");
    }

    /**
     * Returns messages oldest first, since the DAO orders by id.
     */
    private List<SmsModel> storedMessages() throws Exception {
        return inBackground(() -> database().smsDao().getSmsModel());
    }

    /**
     * Rebuilds the same extras MainActivity sends on a tap: the stored message and its contacts as
     * "data", and "from" set to "update".
     */
    private Intent editIntent(int id) throws Exception {
        TaskModel task = new TaskModel();
        task.setSmsModel(inBackground(() -> database().smsDao().getSmsWithId(id)));
        task.setContactArrayList(new ArrayList<>(inBackground(() -> database().contactDao().getAllContactWithSmsId(id))));
        return new Intent(app, AddMessageActivity.class).putExtra("data", task).putExtra("from", "update");
    }

    @Test
    public void addStoresTheMessageWithItsContactsAndAlarm() throws Exception {
        AddMessageActivity screen = open(null);
        type(screen, R.id.add_message_title_edittext, "Rent");
        addContact(screen, "5551234567");
        screen.findViewById(R.id.add_message_date_edittext).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 8 is September, shown below as 07-09-2030.
        datePicker.updateDate(2030, 8, 7);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button press so the field shows the picked value before the
        // assertions.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.add_message_time_edittext).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:30 in the 24-hour picker is shown as 09:30 PM.
        timePicker.updateTime(21, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("07-09-2030", text(screen, R.id.add_message_date_edittext));
        assertEquals("09:30 PM", text(screen, R.id.add_message_time_edittext));
        type(screen, R.id.add_message_message_edittext, "Rent is due");

        screen.findViewById(R.id.add_message_save_button).performClick();
        // Database reads wait until the screen is finishing, which the test takes as the end of
        // saving.
        waitFor(screen::isFinishing);

        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        SmsModel sms = storedMessages().get(0);
        assertEquals("Rent", sms.getTitle());
        assertEquals("Rent is due", sms.getMessage());
        assertEquals("07-09-2030", sms.getDate());
        assertEquals("09:30 PM", sms.getTime());
        assertFalse(sms.isSent());
        List<Contact> contacts = inBackground(() -> database().contactDao().getAllContactWithSmsId(sms.getId()));
        assertEquals("5551234567", contacts.get(0).getNumber());
        // The alarm fires at the picked moment: 7 September 2030, 21:30.
        assertEquals(millis(2030, 9, 7, 21, 30), alarms().getScheduledAlarms().get(0).triggerAtTime);
        assertEquals(0, alarms().getScheduledAlarms().get(0).getWindowLengthMs()); // exact, not deferred
        Intent alarm = shadowOf(alarms().getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals(TriggerReceiver.class.getName(), alarm.getComponent().getClassName());
        // The id extra ties the alarm back to its stored row.
        assertEquals(sms.getId(), alarm.getIntExtra("id", 0));
    }

    @Test
    public void eachCheckOfTheFormShowsItsErrorAndStoresNothing() throws Exception {
        AddMessageActivity screen = open(null);
        // Five digits are refused at once: the contact layout shows its error and no chip is
        // added.
        addContact(screen, "12345");
        assertEquals("Please enter a valid number", error(screen, R.id.add_message_contact_textinputlayout));
        assertEquals(0, ((ChipView) screen.findViewById(R.id.add_message_contact_edittext_chipview)).getChildCount());

        // Saving an empty form shows every field's error together, not only the first one.
        screen.findViewById(R.id.add_message_save_button).performClick();
        assertEquals("Enter a vaild title", error(screen, R.id.add_message_title_textinputlayout));
        // The contact layout's earlier number error is replaced by the missing-contact error.
        assertEquals("Enter add atleast one contact", error(screen, R.id.add_message_contact_textinputlayout));
        assertEquals("Enter a vaild date", error(screen, R.id.add_message_date_textinputlayout));
        assertEquals("Enter a vaild time", error(screen, R.id.add_message_time_textinputlayout));
        assertEquals("Enter a vaild message", error(screen, R.id.add_message_message_textinputlayout));
        assertFalse(screen.isFinishing());
        // Nothing reaches the database and the screen stays open.
        assertTrue(storedMessages().isEmpty());

        // One typed character is enough to clear the title's error.
        type(screen, R.id.add_message_title_edittext, "R");
        assertNull(error(screen, R.id.add_message_title_textinputlayout));
    }

    @Test
    public void contactLookUpOffersThePhonesContactsAndATappedChipGoes() throws Exception {
        // Registers PhoneContacts under the contacts authority, so the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granted up front, so the test needs no permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddMessageActivity screen = open(null);
        AutoCompleteTextView field = screen.findViewById(R.id.autocomplete);
        // The suggestion adapter is set some time after setup, so the test waits for it.
        waitFor(() -> field.getAdapter() != null);

        field.requestFocus();
        // Filtering runs off the main thread; "Ali" should leave only Alice's row.
        field.setText("Ali");
        ListAdapter offered = field.getAdapter();
        waitFor(() -> offered.getCount() == 1);
        View row = offered.getView(0, null, null);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.ccontName)).getText().toString());
        assertEquals("5550001111", ((TextView) row.findViewById(R.id.ccontNo)).getText().toString());

        field.showDropDown();
        // Showing the drop-down posts work to the main looper, which idling runs.
        ShadowLooper.idleMainLooper();
        assertTrue(field.isPopupShowing());
        field.setListSelection(0);
        // Completion puts the contact's number, not the name, into the field.
        field.performCompletion();
        assertEquals("5550001111", field.getText().toString());
        screen.findViewById(R.id.add_contact_button).performClick();
        ChipView chips = screen.findViewById(R.id.add_message_contact_edittext_chipview);
        assertEquals("5550001111", ((TextView) chips.getChildAt(0)).getText().toString());

        // Tapping a chip removes it from both the view and the chip list behind it.
        chips.getChildAt(0).performClick();
        assertEquals(0, chips.getChildCount());
        assertTrue(chips.getChipList().isEmpty());
    }

    @Test
    public void editShowsTheStoredMessageAndUpdateStoresItWithItsAlarm() throws Exception {
        // The message is stored before the screen opens, so edit mode reads it back through
        // editIntent.
        int id = storeMessage("Rent", "07-09-2030", "09:30 PM", false, "5550001111");
        AddMessageActivity screen = open(editIntent(id));
        assertEquals("Rent", text(screen, R.id.add_message_title_edittext));
        assertEquals("07-09-2030", text(screen, R.id.add_message_date_edittext));
        assertEquals("09:30 PM", text(screen, R.id.add_message_time_edittext));
        assertEquals("Rent text", text(screen, R.id.add_message_message_edittext));
        assertEquals(1, ((ChipView) screen.findViewById(R.id.add_message_contact_edittext_chipview)).getChildCount());
        // In update mode the save button is hidden, and the update button below is used instead.
        assertEquals(View.GONE, screen.findViewById(R.id.add_message_save_button).getVisibility());

        type(screen, R.id.add_message_title_edittext, "Rent due");
        type(screen, R.id.add_message_time_edittext, "10:15 AM");
        ((ChipView) screen.findViewById(R.id.add_message_contact_edittext_chipview)).getChildAt(0).performClick();
        addContact(screen, "5550003333");
        screen.findViewById(R.id.add_message_update_button).performClick();
        waitFor(screen::isFinishing);

        SmsModel sms = inBackground(() -> database().smsDao().getSmsWithId(id));
        assertEquals("Rent due", sms.getTitle());
        assertEquals("07-09-2030", sms.getDate());
        assertEquals("10:15 AM", sms.getTime());
        // The alarm moves to 10:15 on the unchanged date, 7 September 2030.
        assertEquals(millis(2030, 9, 7, 10, 15), alarms().getScheduledAlarms().get(0).triggerAtTime);
        List<Contact> contacts = inBackground(() -> database().contactDao().getAllContactWithSmsId(id));
        assertEquals(1, contacts.size());
        assertEquals("5550003333", contacts.get(0).getNumber());
    }

    @Test
    public void otherAmPmMarkersOfTheDeviceLocaleKeepTheChosenTime() throws Exception {
        Locale before = Locale.getDefault();
        // Uses the Korean locale, whose AM/PM markers are not the English ones the fields hold.
        Locale.setDefault(Locale.KOREA);
        try {
            AddMessageActivity screen = open(null);
            fillForm(screen);
            screen.findViewById(R.id.add_message_save_button).performClick();
            waitFor(screen::isFinishing);
            // The typed "09:30 PM" must still give 21:30 under this locale.
            assertEquals(millis(2030, 9, 7, 21, 30), alarms().getScheduledAlarms().get(0).triggerAtTime);

            AddMessageActivity edit = open(editIntent(storedMessages().get(0).getId()));
            type(edit, R.id.add_message_time_edittext, "10:15 AM");
            edit.findViewById(R.id.add_message_update_button).performClick();
            waitFor(edit::isFinishing);
            assertEquals(millis(2030, 9, 7, 10, 15), alarms().getScheduledAlarms().get(0).triggerAtTime);
        } finally {
            // Restores the default so later tests in the same process keep their locale.
            Locale.setDefault(before);
        }
    }

    @Test
    public void refusedContactsAreNotAskedAgainOnResume() {
        ActivityController<AddMessageActivity> controller = Robolectric.buildActivity(AddMessageActivity.class).setup();
        // The contacts permission request is answered with a refusal.
        deny(controller.get(), Manifest.permission.READ_CONTACTS);
        controller.pause().resume();
        // Null means no activity was started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void repeatDaysAreStoredAndShownBack() throws Exception {
        AddMessageActivity screen = open(null);
        fillForm(screen);
        // The repeat switch reveals the row of day check boxes.
        screen.findViewById(R.id.repeat_switch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.days_linearlayout).getVisibility());
        screen.findViewById(R.id.mon_checkbox).performClick();
        screen.findViewById(R.id.thur_checkbox).performClick();
        screen.findViewById(R.id.add_message_save_button).performClick();
        waitFor(screen::isFinishing);

        SmsModel sms = storedMessages().get(0);
        assertTrue(sms.isRepeat());
        // Days are joined as tokens with a trailing comma, and the Thursday box stores "thr".
        assertEquals("mon,thr,", sms.getRepeatDays());
        assertEquals(3, alarms().getScheduledAlarms().size()); // the first send, then Mondays and Thursdays

        AddMessageActivity edit = open(editIntent(sms.getId()));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.days_linearlayout).getVisibility());
        assertTrue(((CheckBox) edit.findViewById(R.id.mon_checkbox)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.thur_checkbox)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.tue_checkbox)).isChecked());

        // Unticking Monday leaves Thursday, so two alarms remain: the first send and Thursdays.
        // Two rather than five means the update replaces the earlier alarms instead of adding to
        // them.
        edit.findViewById(R.id.mon_checkbox).performClick();
        edit.findViewById(R.id.add_message_update_button).performClick();
        waitFor(edit::isFinishing);
        assertEquals(2, alarms().getScheduledAlarms().size());
    }
}
