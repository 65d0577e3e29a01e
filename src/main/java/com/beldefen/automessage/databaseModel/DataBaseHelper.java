/*
 * Opens the older SQLite file through the platform's open helper and offers two operations on its
 * single table: reading every row as an OldSmsModel in id order, and deleting all rows.
 */
package com.beldefen.automessage.databaseModel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The earlier version's database, read once at launch to move its rows into {@link Database}.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private static final String TABLE = "messages";

    public DataBaseHelper(Context context) {
        // onCreate runs only when the file is new, so on a device without earlier data the table
        // is created empty and getList returns an empty list.
        super(context, "AutoMessage.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT,"
                + " date TEXT, time TEXT, contactnumber TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<OldSmsModel> getList() {
        ArrayList<OldSmsModel> list = new ArrayList<>();
        // Columns are listed in the constructor's parameter order, so indexes 0 to 4 map straight
        // onto title, message, date, time and number.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "message", "date", "time", "contactnumber"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(new OldSmsModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4)));
        }
        cursor.close();
        return list;
    }

    public void deleteAll() {
        // A null where clause deletes every row and leaves the table in place.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
