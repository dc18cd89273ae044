/*
 * Keeps EventRecord objects in one SQLite table, one row per record, with an autoincrement id that
 * fixes their order. insert adds a row, queryAll reads every row back oldest first, getCount
 * counts rows, and deleteOldest removes the lowest ids. A caller that uploads a queryAll result
 * and then deletes that many rows removes only what it sent, even if newer rows arrived in
 * between. Each method obtains its database from the helper's getWritableDatabase or
 * getReadableDatabase.
 */
package com.drateno.plugin.dmp.drateno.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drateno.plugin.dmp.drateno.constants.EventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics records, kept in SQLite until the server takes them.
 */
public class EventDatabase extends SQLiteOpenHelper {
    private static final String NAME = "drateno_events.db";
    /**
     * onCreate runs only when the file is first created, and onUpgrade changes nothing, so a
     * column added to onCreate does not reach a database that already exists.
     */
    private static final int VERSION = 1;
    private static final String TABLE = "events";

    public EventDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the keys put in insert and read by text in queryAll; the
        // id column is not carried into EventRecord.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, session_id TEXT,"
                + " timestamp TEXT, device_id TEXT, channel TEXT, client_version TEXT, event_id TEXT, event_data TEXT,"
                + " os TEXT, os_version TEXT, phone_version TEXT, device_name TEXT, bundle_id TEXT, info TEXT, terminal TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(EventRecord record) {
        ContentValues values = new ContentValues();
        values.put("type", record.getType());
        values.put("session_id", record.getSessionId());
        values.put("timestamp", record.getTimestamp());
        values.put("device_id", record.getDeviceId());
        values.put("channel", record.getChannel());
        values.put("client_version", record.getClientVersion());
        values.put("event_id", record.getEventId());
        values.put("event_data", record.getEventData());
        values.put("os", record.getOs());
        values.put("os_version", record.getOsVersion());
        values.put("phone_version", record.getPhoneVersion());
        values.put("device_name", record.getDeviceName());
        values.put("bundle_id", record.getBundleId());
        values.put("info", record.getInfo());
        values.put("terminal", record.getTerminal());
        // ContentValues stores a null getter result as SQL NULL; SQLiteDatabase.insert reports a
        // failed row by returning -1 rather than throwing.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Every record, in the order they were stored.
     */
    public List<EventRecord> queryAll() {
        List<EventRecord> records = new ArrayList<>();
        // Ordering by id gives insertion order because AUTOINCREMENT ids only grow;
        // try-with-resources closes the cursor even if a setter or lookup throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord();
                record.setType(text(cursor, "type"));
                record.setSessionId(text(cursor, "session_id"));
                record.setTimestamp(text(cursor, "timestamp"));
                record.setDeviceId(text(cursor, "device_id"));
                record.setChannel(text(cursor, "channel"));
                record.setClientVersion(text(cursor, "client_version"));
                record.setEventId(text(cursor, "event_id"));
                record.setEventData(text(cursor, "event_data"));
                record.setOs(text(cursor, "os"));
                record.setOsVersion(text(cursor, "os_version"));
                record.setPhoneVersion(text(cursor, "phone_version"));
                record.setDeviceName(text(cursor, "device_name"));
                record.setBundleId(text(cursor, "bundle_id"));
                record.setInfo(text(cursor, "info"));
                record.setTerminal(text(cursor, "terminal"));
                records.add(record);
            }
        }
        return records;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a misspelled column instead of
        // returning -1; getString yields null for a NULL cell.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public long getCount() {
        // Runs a COUNT over the whole table, so the result includes rows added since the last
        // queryAll.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * Deletes the count records stored first, the ones that an upload sent.
     */
    public void deleteOldest(int count) {
        // The subquery picks the count smallest ids: with ids 5, 6, 7, 8 and count 2, rows 5 and 6
        // go. A count of 0 deletes nothing, a count above the row total deletes every row, and a
        // negative count, which SQLite reads as no limit, also deletes every row.
        getWritableDatabase().delete(TABLE, "id IN (SELECT id FROM " + TABLE + " ORDER BY id LIMIT ?)",
                new String[]{String.valueOf(count)});
    }

    public void clear() {
        // A null where clause removes all rows; AUTOINCREMENT keeps its counter in
        // sqlite_sequence, so new ids continue above the highest one ever used.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
