/*
 * Room queries for the contact table, each keyed by the owning message's id, plus inserts and a
 * batch update.
 */
package com.beldefen.automessage.databaseModel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    /**
     * Gives an empty list when the message has no contacts.
     */
    @Query("SELECT * FROM contact WHERE smsID = :smsId")
    List<Contact> getAllContactWithSmsId(int smsId);

    @Query("DELETE FROM contact WHERE smsID = :smsId")
    void deleteAllContactWithSmsId(int smsId);

    @Insert
    void insertContact(Contact contact);

    @Insert
    void insertAllContact(List<Contact> contacts);

    @Update
    void updateContact(List<Contact> contacts);
}
