package com.beldefen.automessage.databaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A message with its contacts, as the screens hand it on in the "data" extra.
 */
public class TaskModel implements Serializable {
    private SmsModel smsModel;
    /**
     * Starts empty, so a new task has no contacts rather than null. Being an ArrayList keeps it
     * Serializable.
     */
    private ArrayList<Contact> contactArrayList = new ArrayList<>();

    public SmsModel getSmsModel() {
        return smsModel;
    }

    public void setSmsModel(SmsModel smsModel) {
        this.smsModel = smsModel;
    }

    public ArrayList<Contact> getContactArrayList() {
        return contactArrayList;
    }

    public void setContactArrayList(ArrayList<Contact> contactArrayList) {
        this.contactArrayList = contactArrayList;
    }
}
