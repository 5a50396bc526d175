/*
 * Keeps one offline copy of the current instance and user in a SQLite table, each serialized with
 * Gson to JSON text. save writes the row with id 1, replacing any earlier one; load reads it back
 * into the public fields of a fresh helper. Both open and close their own helper, so the object
 * load returns only holds the two values and its database is already closed.
 */
package com.telraren.eitvplay.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;

/**
 * The offline copy of the last instance and user, so the app can open without a connection. One row
 * holds both as JSON; each save replaces it.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eitv_offline.db";
    private static final String TABLE = "offline_session";

    public Instance instance;
    public User user;

    private DbHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising the version would leave the old
        // table as it is.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, instance TEXT, user TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void save(Instance instance, User user) {
        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        // The fixed id makes CONFLICT_REPLACE overwrite the single row instead of adding another.
        values.put("id", 1);
        values.put("instance", gson.toJson(instance));
        values.put("user", gson.toJson(user));
        DbHelper helper = new DbHelper(EitvApplication.getInstance());
        try {
            // A null instance or user is written as the JSON text "null" and reads back as null.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            // Closed in finally so a failed write does not leave the database open.
            helper.close();
        }
    }

    /**
     * Returns the stored instance and user, or null when nothing was saved yet.
     */
    public static DbHelper load() {
        DbHelper helper = new DbHelper(EitvApplication.getInstance());
        // Reads the whole table but uses only the first row, the one save writes.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"instance", "user"},
                null, null, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Gson gson = new Gson();
            // Columns come back in the order asked: 0 is instance, 1 is user.
            helper.instance = gson.fromJson(cursor.getString(0), Instance.class);
            helper.user = gson.fromJson(cursor.getString(1), User.class);
            return helper;
        } finally {
            // The database closes before the helper returns, but its two fields stay filled for
            // the caller.
            helper.close();
        }
    }
}
