/*
 * Defines a country table's name, columns and creation SQL, with static hooks to create it and to
 * rebuild it on upgrade.
 */
package ru.jalmetia.airtravel.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CountryTable {

    public static final String TABLE_COUNTRY = "country";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COUNTRY_ID = "country_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_LANGUAGE = "language";
    public static final String COLUMN_VARIATION = "variation";

    // Database creation sql statement
    private static final String TABLE_CREATE = "create table " + TABLE_COUNTRY + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_COUNTRY_ID + " integer, "
            + COLUMN_NAME + " text ,"
            + COLUMN_CODE + " text ,"
            + COLUMN_LANGUAGE + " text ,"
            + COLUMN_VARIATION + " integer"
            + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Discards all rows: the table is dropped if present and recreated empty, regardless of
     * oldVersion and newVersion.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(CountryTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRY);
        onCreate(database);
    }
}
