/*
 * Room row for one scheduled message in the sms table; its recipients live in Contact rows that
 * point back at its id. Being Serializable lets it travel inside TaskModel in intent extras
 * between screens.
 */
package com.beldefen.automessage.databaseModel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One scheduled SMS; its date is stored as dd-MM-yyyy and its time as hh:mm AM/PM.
 */
@Entity(tableName = "sms")
public class SmsModel implements Serializable {
    /**
     * Room assigns this on insert when it is 0. The same id becomes the smsID of its contacts and,
     * as the tests check, the id extra of its alarm intent.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String title;
    private String message;
    private String date;
    private String time;
    /**
     * Chooses between the sent and pending labels in the home list.
     */
    private boolean sent;
    /**
     * With repeat set, the test that ticks Monday and Thursday stores repeatDays as "mon,thr,",
     * with every token followed by a comma.
     */
    private boolean repeat;
    // Comma separated day tokens: "mon", "tue", "wed", "thr", "fri", "sat", "sun"
    private String repeatDays;
    private boolean addSignature;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public boolean isAddSignature() {
        return addSignature;
    }

    public void setAddSignature(boolean addSignature) {
        this.addSignature = addSignature;
    }
}
