/*
 * Wraps the airports SQLite table behind three lookups: text search, nearest airport by
 * coordinates, and coordinates by IATA code. The helper builds and seeds the database. Each query
 * opens the SQLiteDatabase handle itself when it is null, so callers may skip open(). close()
 * resets the handle so the next query reopens it. Cursor-returning methods hand ownership to the
 * caller, who must close them, and they return null if no database could be obtained.
 */
package ru.jalmetia.airtravel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

public class AirportDataSource {

    // Database fields
    private SQLiteDatabase database;
    private AirportsDBHelper dbHelper;

    public AirportDataSource(Context context) {
        dbHelper = new AirportsDBHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
        database = null;
    }

    /**
     * Matches the lowercased text anywhere inside the nameother column, which holds the joined
     * index strings, and lists the most-searched airports first; for example "Mos" becomes the
     * pattern "%mos%".
     */
    public Cursor getAirportCursor(String requestText) {
        Cursor cursor = null;

        String request = " SELECT " + AirportsTable.COLUMN_ID + " , "
                + AirportsTable.COLUMN_IATA + " , " + AirportsTable.COLUMN_NAME + " , " +
                AirportsTable.COLUMN_NAME_FULL;
        request = request + " FROM " + AirportsTable.TABLE_AIRPORTS;
        request = request + " WHERE " + AirportsTable.COLUMN_NAME_OTHER
                + " LIKE ? ";
        request = request + " ORDER BY " + AirportsTable.COLUMN_POPULARITY + " DESC";
        String pattern = "%" + requestText.toLowerCase() + "%";
        if (database == null) {
            open();
        }
        if (database != null) {
            cursor = database.rawQuery(request, new String[]{pattern});
        }
        return cursor;
    }

    /**
     * Orders rows by squared distance in degrees, with the coordinates written straight into the
     * SQL text; for a point at 55, 37, an airport at 56, 38 scores 1 + 1 = 2. A limitCount of zero
     * or less returns all rows.
     */
    public Cursor getNearestLocations(double latitude, double longitude, int limitCount) {
        Cursor cursor = null;
        String request = " SELECT " + AirportsTable.COLUMN_ID + " , "
                + AirportsTable.COLUMN_IATA + " , " + AirportsTable.COLUMN_NAME + " , " +
                AirportsTable.COLUMN_NAME_FULL;
        request = request + " FROM " + AirportsTable.TABLE_AIRPORTS;
        request = request + " ORDER BY ";
        request = request + " ((" + latitude + " - " + AirportsTable.COLUMN_LATITUDE + ") * "
                + " (" + latitude + " - " + AirportsTable.COLUMN_LATITUDE + ") + ";
        request = request + " (" + longitude + " - " + AirportsTable.COLUMN_LONGITUDE + ")" +
                " * " + " (" + longitude + " - " + AirportsTable.COLUMN_LONGITUDE + ")" + ")";
        if (limitCount > 0) {
            request = request + " LIMIT " + limitCount;
        }
        if (database == null) {
            open();
        }
        if (database != null) {
            cursor = database.rawQuery(request, null);
        }
        return cursor;
    }

    /**
     * Reads the single closest row into a new model and closes the cursor; with no rows or no
     * database, the model comes back with null iata and names.
     */
    public AirportsModel getNearestLocations(double latitude, double longitude) {
        Cursor cursor = getNearestLocations(latitude, longitude, 1);
        AirportsModel airportModel = new AirportsModel();
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                airportModel.iata = cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_IATA));
                airportModel.name = cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_NAME));
                airportModel.nameFull = cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_NAME_FULL));
            }
            cursor.close();
        }
        return airportModel;
    }

    /**
     * Returns the first row's latitude and longitude for an exact IATA match, or null when nothing
     * matches; the cursor is closed here.
     */
    public LatLng getLatLngIata(String iata) {
        Cursor cursor = null;
        LatLng latLng = null;
        String request = " SELECT " + AirportsTable.COLUMN_LATITUDE + " , "
                + AirportsTable.COLUMN_LONGITUDE;
        request = request + " FROM " + AirportsTable.TABLE_AIRPORTS;
        request = request + " WHERE " + AirportsTable.COLUMN_IATA + " = ?";
        if (database == null) {
            open();
        }
        if (database != null) {
            cursor = database.rawQuery(request, new String[]{String.valueOf(iata)});
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                double latitude = cursor.getDouble(cursor.getColumnIndex(AirportsTable.COLUMN_LATITUDE));
                double longitude = cursor.getDouble(cursor.getColumnIndex(AirportsTable.COLUMN_LONGITUDE));
                latLng = new LatLng(latitude, longitude);
            }
            cursor.close();
        }
        return latLng;
    }
}
