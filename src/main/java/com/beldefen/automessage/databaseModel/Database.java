package com.beldefen.automessage.databaseModel;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's database of scheduled messages and their contacts. Room refuses queries on the main
 * thread, so callers run theirs in the background.
 */
@androidx.room.Database(entities = {SmsModel.class, Contact.class}, version = 1, exportSchema = false)
public abstract class Database extends RoomDatabase {
    private static Database database;

    public abstract SmsDao smsDao();

    public abstract ContactDao contactDao();

    // synchronized so two first calls cannot build two instances. The application context keeps no
    // activity alive.
    public static synchronized Database getDatabase(Context context) {
        if (database == null) {
            database = Room.databaseBuilder(context.getApplicationContext(), Database.class, "automessage_database").build();
        }
        return database;
    }
}
