package com.brasarex.library.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** Test helper: reads a value from the JavaScript core's own database (the page's WebSQL database). */
final class CoreDatabase {

    private CoreDatabase() {
    }

    static String value(String sql, String... args) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
