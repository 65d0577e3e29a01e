package com.beldefen.automessage.databaseModel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface SmsDao {
    // Oldest first: callers reverse the list to find the row they just inserted.
    @Query("SELECT * FROM sms ORDER BY id")
    List<SmsModel> getSmsModel();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM sms WHERE id = :id")
    SmsModel getSmsWithId(int id);

    @Insert
    void insertSms(SmsModel smsModel);

    /**
     * Matches on the primary key, so the model must carry its stored id.
     */
    @Update
    void updateSms(SmsModel smsModel);
}
