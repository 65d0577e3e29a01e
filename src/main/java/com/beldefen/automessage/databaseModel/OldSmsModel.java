/*
 * Read-only holder for the five text columns of one old row, filled by DataBaseHelper.getList in
 * the cursor's column order.
 */
package com.beldefen.automessage.databaseModel;

/**
 * One row of the earlier version's database: a message with one contact, its date as dd/MM/yyyy.
 */
public class OldSmsModel {
    private String title;
    private String message;
    private String date;
    private String time;
    /**
     * Holds a single number per row; the new schema keeps numbers as separate Contact rows
     * instead.
     */
    private String contactNumber;

    public OldSmsModel(String title, String message, String date, String time, String contactNumber) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.time = time;
        this.contactNumber = contactNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
