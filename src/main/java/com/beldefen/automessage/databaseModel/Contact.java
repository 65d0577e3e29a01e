/*
 * Room row for one recipient number; several rows can share one smsID, which is how a message gets
 * several recipients.
 */
package com.beldefen.automessage.databaseModel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One number that an SMS is sent to, tied to its SmsModel by smsID.
 */
@Entity(tableName = "contact")
public class Contact implements Serializable {
    /**
     * Left at 0 before insert so that Room assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String number;
    private int smsID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getSmsID() {
        return smsID;
    }

    public void setSmsID(int smsID) {
        this.smsID = smsID;
    }
}
