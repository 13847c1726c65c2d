/*
 * Static helpers to probe and to delete a SQLite file under the app's database directory.
 */
package ru.jalmetia.airtravel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public class DatabaseUtils {

    /**
     * Returns true only if the file opens read-only; the handle is closed at once, and an open
     * failure is logged and yields false.
     */
    public static boolean checkDataBase(String path) {

        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS
                            | SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.d("DatabaseUtils", "checkDataBase: " + e.getMessage());
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Deletes the file only if it exists; the boolean result of delete is ignored.
     */
    public static void deleteDataBase(Context context, String DB_NAME) {
        Log.d("DatabaseUtils", "deleteDataBase");
        File localFile = new File(context.getDatabasePath(DB_NAME).toString());
        Log.d("deleteDataBase", localFile.toString());
        if (localFile.exists()) {
            Log.d("deleteDataBase", "DataBase exists");
            localFile.delete();
        }
    }
}
