/*
 * Backs an airport type-ahead list. The adapter inflates one row layout per visible item and fills
 * its three text views from the current cursor row by column name. Whenever the filter text
 * changes, it swaps in a new cursor, queried on a background thread through a data source created
 * once with the adapter.
 */
package ru.jalmetia.airtravel.db;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import ru.jalmetia.airtravel.R;

/**
 * Type-ahead over the airports table: a row shows iata, name and full name, and typed text
 * filters through AirportDataSource.getAirportCursor.
 */
public class AirportCursorAdapter extends CursorAdapter {
    private final AirportDataSource airportDataSource;

    public AirportCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        airportDataSource = new AirportDataSource(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false leaves attaching the row to the list itself; the parent only supplies
        // layout parameters.
        return LayoutInflater.from(context).inflate(R.layout.select_airport_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tv_iata)).setText(cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_IATA)));
        ((TextView) view.findViewById(R.id.tv_name)).setText(cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_NAME)));
        ((TextView) view.findViewById(R.id.tv_name_full)).setText(cursor.getString(cursor.getColumnIndex(AirportsTable.COLUMN_NAME_FULL)));
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null constraint becomes an empty string, so the data source always receives a string.
        return airportDataSource.getAirportCursor(constraint == null ? "" : constraint.toString());
    }
}
