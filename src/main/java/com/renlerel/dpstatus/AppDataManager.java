/*
 * Keeps the statuses the user saved in a single SQLite table of id, text and category id, where
 * the id is UNIQUE. open() gets the writable database on first need, and every query method calls
 * it first, so init and loadInitialData only force the database file and table to be created
 * early. Saving is an insert that replaces on conflict, so saving an id again overwrites its row,
 * and reading returns StatusItems marked as saved.
 */
package com.renlerel.dpstatus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import models.StatusItem;

/** The statuses the user saved, kept on the device in SQLite. */
public class AppDataManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dpstatus.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SAVED = "saved_status";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_CATEGORY_ID = "cid";

    private SQLiteDatabase db;

    public AppDataManager(Context context) {
        // The application context is used so the helper does not keep an activity alive.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SAVED + " (" + COLUMN_ID + " INTEGER NOT NULL UNIQUE, "
                + COLUMN_TEXT + " TEXT NOT NULL, " + COLUMN_CATEGORY_ID + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops the table and creates it again empty, so every saved status is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVED);
        onCreate(db);
    }

    public void init() {
        open();
    }

    public void open() {
        // Reopens the database if it was closed, so callers never have to track its state.
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    /** Called from a background thread at start: creates the database if needed. No UI. */
    public void loadInitialData() {
        open();
    }

    public long insertStatus(int id, String text, int categoryId) {
        open();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_TEXT, text);
        values.put(COLUMN_CATEGORY_ID, categoryId);
        // CONFLICT_REPLACE deletes the old row with the same id and inserts the new one, so the
        // returned row id may differ from the old one.
        return db.insertWithOnConflict(TABLE_SAVED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteStatus(String id) {
        open();
        // The id is bound as text, and the INTEGER affinity of the column lets "5" match a stored
        // 5.
        db.delete(TABLE_SAVED, COLUMN_ID + " = ?", new String[]{id});
    }

    public boolean isStatusSaved(int id) {
        open();
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_ID + " FROM " + TABLE_SAVED + " WHERE " + COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
        try {
            // True when at least one row matches the id.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Saved statuses, the latest saved first; each has saved = 1. */
    public ArrayList<StatusItem> getSavedStatuses() {
        open();
        ArrayList<StatusItem> list = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_ID + ", " + COLUMN_TEXT + ", " + COLUMN_CATEGORY_ID
                + " FROM " + TABLE_SAVED + " ORDER BY rowid DESC", null);
        try {
            while (cursor.moveToNext()) {
                StatusItem item = new StatusItem();
                item.setId(cursor.getInt(0));
                item.setText(cursor.getString(1));
                item.setCategoryId(cursor.getInt(2));
                item.setSaved(1);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
