/*
 * Lets the user create or edit a scheduled SMS: a title, one or more recipient numbers shown as
 * chips, a date, a time, a message and optional weekly repeat days. onCreate only looks up the
 * views. onResume rebuilds the chip list, fills the form when the launching intent carries a
 * TaskModel to update, starts loading the device contacts for the number autocomplete, and
 * attaches every listener. Saving or updating first validates the fields, then copies the form
 * into the TaskModel's SmsModel and hands it to a background task. That task writes the message
 * and its contacts to the database, then registers a one-time alarm for TriggerReceiver plus one
 * weekly alarm per chosen day.
 */
package com.beldefen.automessage.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TimePicker;
import android.widget.Toast;

import com.plumillonforge.android.chipview.Chip;
import com.plumillonforge.android.chipview.ChipView;
import com.plumillonforge.android.chipview.OnChipClickListener;
import com.beldefen.automessage.R;
import com.beldefen.automessage.TriggerReceiver;
import com.beldefen.automessage.Utils;
import com.beldefen.automessage.adapter.ChipAdapter;
import com.beldefen.automessage.databaseModel.Contact;
import com.beldefen.automessage.databaseModel.Database;
import com.beldefen.automessage.databaseModel.SmsModel;
import com.beldefen.automessage.databaseModel.Tag;
import com.beldefen.automessage.databaseModel.TaskModel;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddMessageActivity extends AppCompatActivity {

    //Layouts
    TextInputLayout titleTextInputLayout, contactTextInputLayout, dateTextInputLayout, timeTextInputLayout, messageTextInputLayout;

    //Edit texts
    EditText titleEditText, dateEditText, timeEditText, messageEditText;

    //Buttons
    Button saveButton, updateButton;
    private Button addButton;


    //chips
    private ChipView chipView;
    /**
     * Numbers the user has added, one chip each; after the database write, each chip's text is
     * stored as one Contact of the message, and validation requires at least one.
     */
    private List<Chip> mTagList;
    private ChipAdapter chipAdapter;
    /**
     * Contacts built from the chips just before they are inserted by the save or update task.
     */
    private ArrayList<Contact> contactList;
    //auto complete
    private AutoCompleteTextView autoCompleteTextView;
    private SimpleAdapter mAdapter;
    /**
     * One map per phone number read from the device contacts, with the keys "Name", "Phone" and
     * "Type", backing the number autocomplete.
     */
    private ArrayList<Map<String, String>> mPeopleList;

    /**
     * The message being edited: a new model when adding, or the one passed in the intent when
     * updating, whose SmsModel keeps its id for the database update and the alarm request codes.
     */
    private TaskModel taskModel;
    //repeat
    private CheckBox monCheckbox, tueCheckbox, wedCheckbox, thrCheckbox, friCheckbox, satCheckbox, sunCheckbox;
    private SwitchCompat repeatSwitch;
    private LinearLayout daysLinearLayout;

    /**
     * Mirrors the repeat switch; the save and update handlers read this flag, not the switch, to
     * decide whether repeat days are stored and scheduled.
     */
    private boolean isRepeat;
    /**
     * The per-day flags mirror the day checkboxes and are the only input getRepeatDays reads.
     */
    private boolean isMonChecked;
    private boolean isTueChecked;
    private boolean isWedChecked;
    private boolean isThrChecked;
    private boolean isFriChecked;
    private boolean isSatChecked;
    private boolean isSunChecked;
    // Contacts are asked for once per screen: closing the dialog resumes the screen, which would
    // ask again after a refusal.
    private boolean isPermissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        //layout
        titleTextInputLayout = findViewById(R.id.add_message_title_textinputlayout);
        contactTextInputLayout = findViewById(R.id.add_message_contact_textinputlayout);
        dateTextInputLayout = findViewById(R.id.add_message_date_textinputlayout);
        timeTextInputLayout = findViewById(R.id.add_message_time_textinputlayout);
        messageTextInputLayout = findViewById(R.id.add_message_message_textinputlayout);
        titleEditText = findViewById(R.id.add_message_title_edittext);

        //Text fields
        dateEditText = findViewById(R.id.add_message_date_edittext);
        timeEditText = findViewById(R.id.add_message_time_edittext);

        messageEditText = findViewById(R.id.add_message_message_edittext);

        //Buttons
        saveButton = findViewById(R.id.add_message_save_button);
        updateButton = findViewById(R.id.add_message_update_button);
        chipView = findViewById(R.id.add_message_contact_edittext_chipview);
        addButton = findViewById(R.id.add_contact_button);
        contactList = new ArrayList<>();


        //Repeat
        daysLinearLayout = findViewById(R.id.days_linearlayout);
        repeatSwitch = findViewById(R.id.repeat_switch);
        monCheckbox = findViewById(R.id.mon_checkbox);
        tueCheckbox = findViewById(R.id.tue_checkbox);
        wedCheckbox = findViewById(R.id.wed_checkbox);
        thrCheckbox = findViewById(R.id.thur_checkbox);
        friCheckbox = findViewById(R.id.fri_checkbox);
        satCheckbox = findViewById(R.id.sat_checkbox);
        sunCheckbox = findViewById(R.id.sun_checkbox);


    }

    /**
     * Init Listeners
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the chip list and the task model start empty each time, and in
        // update mode they are filled again from the intent below.
        chipAdapter = new ChipAdapter(this);
        mTagList = new ArrayList<>();

        //set toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Auto Complete text view
        mPeopleList = new ArrayList<>();
        // Contacts are only read once READ_CONTACTS is granted; otherwise the request's answer
        // arrives in onRequestPermissionsResult, which starts the same loading task.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (!isPermissionRequested) {
                isPermissionRequested = true;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1);
            }
        } else {
            RetrieveContactAsyncTask retrieveContactAsyncTask = new RetrieveContactAsyncTask();
            retrieveContactAsyncTask.execute();
        }

        autoCompleteTextView = findViewById(R.id.autocomplete);


        chipView.setAdapter(chipAdapter);


        taskModel = new TaskModel();


        // Update mode needs both a "data" extra and a "from" extra equal to "update"; in every
        // other case the new empty TaskModel is kept and the save button stays visible.
        if (getIntent().getSerializableExtra("data") != null && getIntent().getStringExtra("from").equals("update")) {
            taskModel = (TaskModel) getIntent().getSerializableExtra("data");
            timeEditText.setText(taskModel.getSmsModel().getTime());
            titleEditText.setText(taskModel.getSmsModel().getTitle());
            messageEditText.setText(taskModel.getSmsModel().getMessage());
            dateEditText.setText(taskModel.getSmsModel().getDate());

            // Each stored contact becomes a chip showing its number, so the chips match what is
            // stored for this message.
            for (Contact contact : taskModel.getContactArrayList()) {
                Chip mChip = new Tag(contact.getNumber());
                mTagList.add(mChip);
            }


            //Show Repeat when its set
            if (taskModel.getSmsModel().isRepeat()) {
                repeatSwitch.setChecked(true);
                isRepeat = true;
                daysLinearLayout.setVisibility(View.VISIBLE);
                String days = taskModel.getSmsModel().getRepeatDays();
                // Saved days can end with a comma, as getRepeatDays produces, for example
                // "mon,wed,"; dropping it before splitting gives ["mon", "wed"].
                if (days.endsWith(",")) {
                    days = days.substring(0, days.length() - 1);
                }
                for (String day : days.split(",")) {
                    // The flags are set alongside the checkboxes because the checkbox listeners
                    // are only attached further down, so these setChecked calls do not update the
                    // flags by themselves.
                    switch (day) {

                        case "mon": {
                            monCheckbox.setChecked(true);
                            isMonChecked = true;
                            break;
                        }
                        case "tue": {
                            tueCheckbox.setChecked(true);
                            isTueChecked = true;
                            break;
                        }
                        case "wed": {
                            wedCheckbox.setChecked(true);
                            isWedChecked = true;
                            break;
                        }
                        case "thr": {
                            thrCheckbox.setChecked(true);
                            isThrChecked = true;
                            break;
                        }
                        case "fri": {
                            friCheckbox.setChecked(true);
                            isFriChecked = true;
                            break;
                        }
                        case "sat": {
                            satCheckbox.setChecked(true);
                            isSatChecked = true;
                            break;
                        }
                        case "sun": {
                            sunCheckbox.setChecked(true);
                            isSunChecked = true;
                            break;
                        }

                    }
                }

            }

            // In update mode only the update button is shown, so a submit edits the existing
            // message instead of inserting a new one.
            saveButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            chipView.setChipList(mTagList);
        }


        Utils.setErrorNull(titleEditText, titleTextInputLayout);
        Utils.setErrorNull(autoCompleteTextView, contactTextInputLayout);
        Utils.setErrorNull(dateEditText, dateTextInputLayout);
        Utils.setErrorNull(timeEditText, timeTextInputLayout);
        Utils.setErrorNull(messageEditText, messageTextInputLayout);

        // Picking a suggestion replaces the typed text with that entry's number; the name is shown
        // in the list but never enters the field.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

                String phone = map.get("Phone");
                // Only the phone number is put into the field.
                autoCompleteTextView.setText(phone + "");
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least six characters are needed before a chip is added, so "12345" is
                // rejected with an error; the text is not checked for digits.
                if (autoCompleteTextView.getText().toString().length() <= 5) {
                    contactTextInputLayout.setError("Please enter a valid number");
                    return;
                }
                // The chip holds the typed text as is, and that text is what later becomes the
                // stored contact number.
                mTagList.add(new Tag(autoCompleteTextView.getText().toString()));
                chipView.setChipList(mTagList);
                autoCompleteTextView.setText("");

            }
        });

        // Hiding the day row does not clear the day checkboxes; their flags are simply ignored
        // while isRepeat is false.
        repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    daysLinearLayout.setVisibility(View.VISIBLE);
                    isRepeat = true;
                } else {
                    daysLinearLayout.setVisibility(View.GONE);
                    isRepeat = false;
                }

            }
        });

        // A new SmsModel is built from the form; it is marked unsent and without signature, and
        // attached to taskModel, which AddSmsAsyncTask reads on its worker thread.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isFieldValid()) {

                    SmsModel smsModel = new SmsModel();
                    if (isRepeat) {
                        smsModel.setRepeat(true);
                        smsModel.setRepeatDays(getRepeatDays());
                    } else {
                        smsModel.setRepeat(false);
                    }
                    smsModel.setAddSignature(false);
                    smsModel.setSent(false);
                    smsModel.setTitle(titleEditText.getText().toString());
                    smsModel.setMessage(messageEditText.getText().toString());
                    smsModel.setDate(dateEditText.getText().toString());
                    smsModel.setTime(timeEditText.getText().toString());
                    taskModel.setSmsModel(smsModel);
                    new AddSmsAsyncTask().execute();
                }


            }
        });
        // The loaded SmsModel is edited in place rather than replaced, so it keeps its id, which
        // updateSms, the contact rewrite and the alarm request codes depend on.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFieldValid()) {
                    taskModel.getSmsModel().setAddSignature(false);
                    if (isRepeat) {
                        taskModel.getSmsModel().setRepeat(true);
                        taskModel.getSmsModel().setRepeatDays(getRepeatDays());
                    } else {
                        taskModel.getSmsModel().setRepeat(false);
                    }
                    taskModel.getSmsModel().setTitle(titleEditText.getText().toString());
                    taskModel.getSmsModel().setMessage(messageEditText.getText().toString());
                    taskModel.getSmsModel().setDate(dateEditText.getText().toString());
                    taskModel.getSmsModel().setTime(timeEditText.getText().toString());
                    new UpdateSmsAsyncTask().execute();
                }

            }
        });

        // The dialog opens on today and cannot go earlier; the chosen date is written as
        // dd-MM-yyyy, which the save and update tasks later reorder before parsing.
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(AddMessageActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                DecimalFormat format = new DecimalFormat("00");
                                // monthOfYear is zero-based, hence the +1; day 7 with monthOfYear
                                // 2 gives "07" and "03", so the text reads "07-03-" followed by
                                // the year.
                                String month = format.format(monthOfYear + 1);
                                String date = format.format(dayOfMonth);
                                // set day of month , month and year value in the edit text
                                dateEditText.setText(date
                                        + "-" + month + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();


            }
        });

        // The dialog uses a 12-hour display, opens on the current time, and writes the result as
        // "hh:mm AM" or "hh:mm PM" for the parse pattern in the save and update tasks.
        timeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mHour = c.get(Calendar.HOUR_OF_DAY);
                int mMinute = c.get(Calendar.MINUTE);


                // time picker dialog
                TimePickerDialog timePickerDialog = new TimePickerDialog(AddMessageActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int sHour,
                                                  int sMinute) {
                                view.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                                String amPm;
                                // Hours below 12 are kept as AM; afternoon hours are taken modulo
                                // 12, so 14:05 becomes "02:05 PM" and 9:05 becomes "09:05 AM".
                                if (sHour < 12) {
                                    amPm = "AM";
                                } else {
                                    sHour = sHour % 12;
                                    amPm = "PM";
                                }

                                DecimalFormat format = new DecimalFormat("00");
                                String hour = format.format(sHour);
                                String minute = format.format(sMinute);
                                // set hour and minute value in the edit text
                                timeEditText.setText(hour + ":"
                                        + minute + " " + amPm);
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
            }
        });

        //remove chip
        chipView.setOnChipClickListener(new OnChipClickListener() {
            @Override
            public void onChipClick(Chip chip) {
                chipView.remove(chip);
                mTagList = chipView.getChipList();
            }
        });
        // Each day checkbox keeps its flag in step, since getRepeatDays reads only the flags.
        monCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isMonChecked = isChecked;
            }
        });
        tueCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isTueChecked = isChecked;
            }
        });
        wedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isWedChecked = isChecked;
            }
        });
        thrCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isThrChecked = isChecked;
            }
        });
        friCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFriChecked = isChecked;
            }
        });
        satCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSatChecked = isChecked;
            }
        });
        sunCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSunChecked = isChecked;
            }
        });

    }

    /**
     * get Days as string
     *
     * @return days
     */
    private String getRepeatDays() {
        // The tokens "mon" through "sun", including "thr", must match the cases in onResume and
        // scheduleRepeat and the days cancelled on update. Otherwise a saved day is not restored,
        // not scheduled or not cancelled.
        String days = "";
        // Days are appended in the fixed order Monday to Sunday, each with a trailing comma except
        // Sunday; Monday, Wednesday and Sunday give "mon,wed,sun", Monday and Wednesday give
        // "mon,wed,", and no day gives "".
        if (isMonChecked) {
            days += "mon,";
        }
        if (isTueChecked) {
            days += "tue,";
        }
        if (isWedChecked) {
            days += "wed,";
        }
        if (isThrChecked) {
            days += "thr,";
        }
        if (isFriChecked) {
            days += "fri,";
        }
        if (isSatChecked) {
            days += "sat,";
        }
        if (isSunChecked) {
            days += "sun";
        }
        return days;
    }

    /**
     * validate Fields
     *
     * @return true when all fields are filled in
     */
    private boolean isFieldValid() {
        // Every field is checked without stopping at the first failure, so all empty fields show
        // their errors together.
        boolean isValid = true;
        if (TextUtils.isEmpty(titleEditText.getText().toString())) {
            titleTextInputLayout.setError("Enter a vaild title");
            isValid = false;
        }


        // The contact rule counts chips only; a number typed into the field but not added with the
        // add button does not count.
        if (mTagList.size() <= 0) {
            contactTextInputLayout.setError("Enter add atleast one contact");
            isValid = false;
        }


        if (TextUtils.isEmpty(dateEditText.getText().toString())) {
            dateTextInputLayout.setError("Enter a vaild date");
            isValid = false;
        }


        if (TextUtils.isEmpty(timeEditText.getText().toString())) {
            timeTextInputLayout.setError("Enter a vaild time");
            isValid = false;
        }


        if (TextUtils.isEmpty(messageEditText.getText().toString())) {
            messageTextInputLayout.setError("Enter a vaild message");
            isValid = false;
        }

        return isValid;
    }


    /**
     * Schedules a weekly alarm for each selected repeat day.
     */
    private void scheduleRepeat(long timeInMillis, AlarmManager alarmManager, Intent intent) {
        // With no day checked, days is "" and split yields one empty token that matches no case,
        // so no weekly alarm is set.
        String days = getRepeatDays();
        if (days.endsWith(",")) {
            days = days.substring(0, days.length() - 1);
        }
        for (String day : days.split(",")) {
            // Each day has its own PendingIntent (the day is its action): setRepeating with one
            // PendingIntent would replace the first send and the alarm of the day before.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, taskModel.getSmsModel().getId(),
                    new Intent(intent).setAction(day), PendingIntent.FLAG_UPDATE_CURRENT);
            switch (day) {

                // Each case keeps the date and time of the first send and moves only the weekday
                // within that calendar week; if the result is already past, one week is added, and
                // the alarm then repeats every seven days.
                case "mon": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }
                case "tue": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }
                case "wed": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }

                case "thr": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }
                case "fri": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }
                case "sat": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                }
                case "sun": {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInMillis);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    if (calendar.getTimeInMillis() < System.currentTimeMillis())
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);

                    break;
                }

            }
        }
    }

    //Auto Complete Task

    public void populatePeopleList() {
        mPeopleList.clear();
        // Runs on the worker thread of RetrieveContactAsyncTask; every contact is read, and only
        // those flagged with a phone number get a second query for their numbers.
        Cursor people = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        while (people.moveToNext()) {
            String contactName = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String contactId = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));
            String hasPhone = people.getString(people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            if ((Integer.parseInt(hasPhone) > 0)) {

                // Query the phone numbers of this contact
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

                while (phones.moveToNext()) {

                    String phoneNumberStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    String type = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                    Map<String, String> namePhoneType = new HashMap<>();

                    namePhoneType.put("Name", contactName);
                    namePhoneType.put("Phone", phoneNumberStr);

                    // The stored type code is turned into a label: 0 becomes Work, 1 Home, 2
                    // Mobile, and any other code Other; the autocomplete adapter does not display
                    // this key.
                    if (type.equals("0"))
                        namePhoneType.put("Type", "Work");
                    else {
                        if (type.equals("1"))
                            namePhoneType.put("Type", "Home");

                        else if (type.equals("2"))
                            namePhoneType.put("Type", "Mobile");

                        else
                            namePhoneType.put("Type", "Other");

                    }
                    //Then add this map to the list.

                    mPeopleList.add(namePhoneType);

                }
                phones.close();

            }

        }
        people.close();
        // Both cursors are closed before returning; the list is left filled for onPostExecute to
        // bind.
        startManagingCursor(people);

        Log.e("size", "" + mPeopleList.size());

    }

    //on Options selected to handle back press on toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, which finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 must match the one used in onResume. Only the first result is checked
        // because a single permission is asked for; a cancelled request has none.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RetrieveContactAsyncTask retrieveContactAsyncTask = new RetrieveContactAsyncTask();
                retrieveContactAsyncTask.execute();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Retrieve contact list in background
     */
    @SuppressLint("StaticFieldLeak")
    class RetrieveContactAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Loading runs off the main thread, and binding the adapter waits for onPostExecute, which
         * runs back on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            populatePeopleList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The keys "Name" and "Phone" must match those put in populatePeopleList and read in
            // the item click handler.
            mAdapter = new SimpleAdapter(AddMessageActivity.this, mPeopleList, R.layout.contact, new String[]{"Name", "Phone"}, new int[]{R.id.ccontName, R.id.ccontNo});
            autoCompleteTextView.setAdapter(mAdapter);


        }
    }


    /**
     * Add Task Async
     */
    @SuppressLint("StaticFieldLeak")
    class AddSmsAsyncTask extends AsyncTask<Void, Void, Void> {
        Database database;

        @Override
        protected Void doInBackground(Void... voids) {
            // The message row is inserted first; then the row the DAO returns last, found at index
            // 0 after reversing, is taken as the one just inserted, so its id is available for the
            // contacts and alarms.
            database = Database.getDatabase(AddMessageActivity.this);
            database.smsDao().insertSms(taskModel.getSmsModel());

            // Get Sms
            List<SmsModel> models = database.smsDao().getSmsModel();
            Collections.reverse(models);
            taskModel.setSmsModel(models.get(0));
            //Add Contacts
            for (Chip chip : mTagList) {
                // Each chip becomes a Contact carrying the message id, and all are inserted in one
                // call.
                Contact contact = new Contact();
                contact.setNumber(chip.getText());
                contact.setSmsID(taskModel.getSmsModel().getId());
                contactList.add(contact);
            }
            database.contactDao().insertAllContact(contactList);


            // The date is reordered only after the row was written, so the database keeps the
            // dd-MM-yyyy text while the parse uses yyyy-MM-dd: "07-03-" plus the year splits into
            // three parts and becomes the year, then "-03-07".
            String rawDate[] = taskModel.getSmsModel().getDate().split("-");
            taskModel.getSmsModel().setDate(rawDate[2] + "-" + rawDate[1] + "-" + rawDate[0]);
            String completeDate = taskModel.getSmsModel().getDate() + " " + taskModel.getSmsModel().getTime();
            Log.e("RawDate", completeDate);
            // The pattern must match the text built by the pickers: yyyy-MM-dd from the reordered
            // date, then "hh:mm AM" or "hh:mm PM" from the time dialog. The English locale makes
            // those AM/PM markers parse on any device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH);
            Date date = null;
            // If parsing fails, timeInMillis stays 0 and the alarm below is still registered with
            // that value.
            long timeInMillis = 0;
            try {
                date = sdf.parse(completeDate);
                timeInMillis = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Adding Trigger
            Intent intent = new Intent(AddMessageActivity.this, TriggerReceiver.class);
            Log.e("id", "" + taskModel.getSmsModel().getId());
            intent.putExtra("id", taskModel.getSmsModel().getId());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AddMessageActivity.this, taskModel.getSmsModel().getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The one-time alarm fires at the parsed date and time, exactly from API 19 where set()
            // may defer it. The repeat schedule is added on top when repeat is on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);

            // The repeat alarms copy this intent and only add a day action, so they differ from
            // the one-time alarm and from each other while sharing the request code.
            if (isRepeat) {
                scheduleRepeat(timeInMillis, alarmManager, intent);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The toast and finish run on the main thread, after the database write and alarm
            // setup have completed.
            Toast.makeText(AddMessageActivity.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Update Sms Model
     */
    @SuppressLint("StaticFieldLeak")
    class UpdateSmsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The message row is updated before the date is reordered, so the stored date text
            // stays in dd-MM-yyyy form, as when adding.
            Database database = Database.getDatabase(AddMessageActivity.this);
            database.smsDao().updateSms(taskModel.getSmsModel());
            // Contacts are written from the chips currently shown, so chips added or removed while
            // editing are kept: the message's old contacts go and one contact per chip is stored.
            database.contactDao().deleteAllContactWithSmsId(taskModel.getSmsModel().getId());
            for (Chip chip : mTagList) {
                Contact contact = new Contact();
                contact.setNumber(chip.getText());
                contact.setSmsID(taskModel.getSmsModel().getId());
                contactList.add(contact);
            }
            database.contactDao().insertAllContact(contactList);
            // The date and time are reordered and parsed exactly as in AddSmsAsyncTask, and the
            // same pattern and locale rules apply.
            String rawDate[] = taskModel.getSmsModel().getDate().split("-");
            taskModel.getSmsModel().setDate(rawDate[2] + "-" + rawDate[1] + "-" + rawDate[0]);
            String completeDate = taskModel.getSmsModel().getDate() + " " + taskModel.getSmsModel().getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa", Locale.ENGLISH);
            Date date = null;
            long timeInMillis = 0;
            try {
                date = sdf.parse(completeDate);
                timeInMillis = date.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Adding Trigger
            Intent intent = new Intent(AddMessageActivity.this, TriggerReceiver.class);
            Log.e("id", "" + taskModel.getSmsModel().getId());
            Log.e("timeInMillis", "" + timeInMillis);
            intent.putExtra("id", taskModel.getSmsModel().getId());


            // The same request code and an equal intent match the earlier one-time alarm's
            // PendingIntent, so setting it replaces that alarm rather than adding a second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AddMessageActivity.this, taskModel.getSmsModel().getId(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);

            // Each repeat day has its own alarm; all are cancelled, so that only the days still
            // chosen are set again below.
            for (String day : new String[]{"mon", "tue", "wed", "thr", "fri", "sat", "sun"}) {
                // These PendingIntents are built like those in scheduleRepeat, with the same
                // request code, receiver and day action, so each cancel matches the weekly alarm
                // of that day, if one exists.
                alarmManager.cancel(PendingIntent.getBroadcast(AddMessageActivity.this, taskModel.getSmsModel().getId(),
                        new Intent(intent).setAction(day), PendingIntent.FLAG_UPDATE_CURRENT));
            }
            if (isRepeat) {
                scheduleRepeat(timeInMillis, alarmManager, intent);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Returning to the previous screen happens only after the database changes and the
            // alarm rescheduling are done.
            Toast.makeText(AddMessageActivity.this, "Udpated Successfully", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
