/*
 * Holds the airports table's name and column constants, plus its create and drop-and-recreate
 * steps. The same constants are shared by the create statement, the helper's inserts and the data
 * source's queries.
 */
package ru.jalmetia.airtravel.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AirportsTable {

    public static final String STRINGS_DELIMITER = ",";
    public static final String TABLE_AIRPORTS = "airports";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IATA = "iata";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NAME_OTHER = "nameother";
    public static final String COLUMN_NAME_FULL = "namefull";
    public static final String COLUMN_POPULARITY = "popularity";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    // Database creation sql statement
    private static final String TABLE_CREATE = "create table " + TABLE_AIRPORTS + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_IATA + " text not null, "
            + COLUMN_NAME + " text ,"
            + COLUMN_NAME_FULL + " text ,"
            + COLUMN_NAME_OTHER + " text ,"
            + COLUMN_LATITUDE + " double, "
            + COLUMN_LONGITUDE + " double, "
            + COLUMN_POPULARITY + " integer);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    /**
     * Drops the table and recreates it empty, so every stored airport is lost whatever the two
     * versions are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.w(AirportsTable.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_AIRPORTS);
        onCreate(database);
    }

}
