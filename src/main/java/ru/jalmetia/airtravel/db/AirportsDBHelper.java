/*
 * Creates the airports database file and fills it once, on first creation, from a gzip-compressed
 * JSON asset chosen by language. SQLiteOpenHelper calls onCreate when the file has no schema. That
 * builds the table through AirportsTable, then Gson parses the asset and each JSON record becomes
 * one insert. Read failures end up as a printed stack trace, leaving whatever rows were inserted
 * before.
 */
package ru.jalmetia.airtravel.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import ru.jalmetia.airtravel.utils.LocaleUtils;

public class AirportsDBHelper extends SQLiteOpenHelper {

    /**
     * The placeholder is replaced by the string LocaleUtils.getLanguage() returns, so each
     * language loads its own asset.
     */
    private static final String AIRPORTS_JSON_TEMPLATE = "airports.<LANGUAGE>.zf";

    private static final String DATABASE_NAME = "airtravel.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Set by the first constructor because onCreate receives only the database and needs the
     * assets.
     */
    Context context;

    public AirportsDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The inserts run on the database passed in, inside the transaction SQLiteOpenHelper opens
     * around onCreate; a DatabaseException is caught and printed here rather than propagated.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        AirportsTable.onCreate(database);
        try {
            initAirports(context, database);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        AirportsTable.onUpgrade(database, oldVersion, newVersion);
    }

    public AirportsDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Seeding runs only when the file at the app's database path can be opened read-only via
     * checkDataBase.
     */
    public void initAirports(Context context, SQLiteDatabase db) throws DatabaseException {
        File database = context.getDatabasePath(AirportsDBHelper.DATABASE_NAME);
        String path = database.getAbsolutePath();
        if (DatabaseUtils.checkDataBase(path)) {
            try {
                String jsonName = AIRPORTS_JSON_TEMPLATE.replace("<LANGUAGE>", LocaleUtils.getLanguage());
                AssetManager assetManager = context.getAssets();
                InputStream in = assetManager.open(jsonName);
                GZIPInputStream gzipInputStream = new GZIPInputStream(in);
                BufferedReader reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                final StringBuilder stringBuilder = new StringBuilder();
                String line;

                try {
                    // Lines are appended without separators, which keeps the JSON parseable
                    // because line breaks there are only whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader.close();

                Type listType = new TypeToken<ArrayList<AirportsJson>>() {
                }.getType();
                List<AirportsJson> airportsList = new Gson().fromJson(stringBuilder.toString(), listType);
                Log.d("initAirports", " size = " + airportsList.size());
                if (db == null) {
                    db = this.getWritableDatabase();
                }
                ContentValues values = new ContentValues();
                for (int i = 0; i < airportsList.size(); i++) {
                    AirportsJson airJson = airportsList.get(i);
                    // Clearing stops a previous airport's coordinates from carrying over to a
                    // record whose coordinates are missing or null.
                    values.clear();
                    values.put(AirportsTable.COLUMN_IATA, airJson.iata);
                    values.put(AirportsTable.COLUMN_NAME, airJson.name);
                    values.put(AirportsTable.COLUMN_NAME_FULL, airJson.airport_name);
                    // The joined index strings are the text that getAirportCursor searches with
                    // LIKE.
                    values.put(AirportsTable.COLUMN_NAME_OTHER, TextUtils.join(", ", airJson.index_strings));
                    // Element 0 is stored as latitude and element 1 as longitude, each parsed from
                    // a string.
                    if (airJson.coordinates.size() > 0) {
                        if (airJson.coordinates.get(0) != null) {
                            values.put(AirportsTable.COLUMN_LATITUDE,
                                    Double.parseDouble(airJson.coordinates.get(0)));
                        }
                        if (airJson.coordinates.get(1) != null) {
                            values.put(AirportsTable.COLUMN_LONGITUDE,
                                    Double.parseDouble(airJson.coordinates.get(1)));
                        }
                    }
                    // The search count becomes the popularity used to order text-search results.
                    values.put(AirportsTable.COLUMN_POPULARITY, airJson.searches_count);
                    db.insert(AirportsTable.TABLE_AIRPORTS, null, values);
                }

            } catch (IOException ex) {
                throw new DatabaseException(ex);
            }
        }
    }
}
