package com.brasarex.library.session;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brasarex.library.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.device.Device;

/** Steps the session tests share: the side menu's rows and a look into the core's database. */
final class SessionSteps {

    private SessionSteps() {
    }

    static void openMenu(Device device) {
        if (device.find("sectionsExpandableListView") == null) {
            device.tap("toggleSlidingMenuButton");
        }
    }

    /** Opens the side menu, scrolls its sections to the row (as a finger does) and taps it. */
    static void menuRow(Device device, String text) {
        openMenu(device);
        ExpandableListView sections = (ExpandableListView) device.find("sectionsExpandableListView");
        for (int i = 0; i < sections.getExpandableListAdapter().getGroupCount(); i++) {
            View row = sections.getExpandableListAdapter().getGroupView(i, false, null, sections);
            if (text.contentEquals(((TextView) row.findViewById(R.id.slidingMenuSectionGroupTextView)).getText())) {
                sections.setSelectedGroup(i);
            }
        }
        device.settle();
        device.tapText(text);
    }

    /** The subtitle of a row of the settings menu (rows share the ids name/subName). */
    static String settingsRow(Device device, String rowId) {
        View row = device.find(rowId);
        return ((TextView) row.findViewById(R.id.subName)).getText().toString();
    }

    static String text(Device device, String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static SQLiteDatabase core() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("websql_brasarex_core.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** First column of each row of a query on the data the JavaScript core keeps. */
    static List<String> coreQuery(String sql, String... args) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = core();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    static void coreExec(String sql, Object... args) {
        SQLiteDatabase db = core();
        try {
            db.execSQL(sql, args);
        } finally {
            db.close();
        }
    }
}
