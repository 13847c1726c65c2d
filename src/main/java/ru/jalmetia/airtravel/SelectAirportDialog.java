/*
 * Lets the user pick an airport through an auto-complete field backed by an AirportDataSource
 * cursor. Choosing an entry sends iata, name and namefull with RESULT_OK to the target fragment's
 * onActivityResult under the target request code, then closes the dialog. The location button
 * finds the airport nearest the last known position and puts its full name into the field. The
 * cursor and data source are opened in onActivityCreated and released in onDestroy.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import ru.jalmetia.airtravel.db.AirportCursorAdapter;
import ru.jalmetia.airtravel.db.AirportDataSource;
import ru.jalmetia.airtravel.db.AirportsModel;

public class SelectAirportDialog extends BaseDialog {

	private AutoCompleteTextView autoComplete;
	private ImageButton butLocation;
		private Cursor mItemCursor;
		private AirportCursorAdapter mAdapter;


	private LocationManager locationManager;
	private String provider;
	double currentLat;
	double currentLon;
		private AirportDataSource airportDataSource;


	public static SelectAirportDialog newInstance() {
		SelectAirportDialog fragment = new SelectAirportDialog();

		return fragment;
	}

	public SelectAirportDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Anchors the dialog window to the top-right corner.
		dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_airport, container, false);

		autoComplete = (AutoCompleteTextView) view.findViewById(R.id.filter);
		butLocation = (ImageButton) view.findViewById(R.id.butLocation);

		Window window = getDialog().getWindow();
		Rect displayRectangle = new Rect();

		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		// The minimum width is 70% of the visible frame and the minimum height is all of it; for
		// example, a 1000 px wide frame gives at least 700 px.
		view.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		view.setMinimumHeight(displayRectangle.height());

		final ImageButton btn = (ImageButton) view.findViewById(R.id.butClose);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button first keeps a second tap during dismissal from calling
				// dismiss again.
				btn.setEnabled(false);
				dismiss();
			}
		});


		butLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findLocation();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		airportDataSource = new AirportDataSource(getActivity());
		mItemCursor = airportDataSource.getAirportCursor("");
		mAdapter = new AirportCursorAdapter(getActivity(), mItemCursor, true );

		autoComplete.setAdapter(mAdapter);

        autoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.d("your selected item", "" + position);
                Cursor cursor = (Cursor) mAdapter.getItem(position);
                String iata = cursor.getString(cursor.getColumnIndex("iata"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String nameFull = cursor.getString(cursor.getColumnIndex("namefull"));

				Intent intent = new Intent();
				intent.putExtra("iata", iata);
				intent.putExtra("name", name);
				intent.putExtra("namefull", nameFull);

				// The caller must have set a target fragment with setTargetFragment; without one,
				// getTargetFragment returns null and this call throws.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

				dismiss();
            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// changeCursor(null) closes the adapter's current cursor before the data source behind it
		// is closed.
		mAdapter.changeCursor(null);
		airportDataSource.close();
	}

	private void findLocation() {
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly false, the best provider may be a disabled one, whose last known
		// location can be null; in that case the tap does nothing.
		provider = locationManager.getBestProvider(criteria, false);

		Location location = locationManager.getLastKnownLocation(provider);
		if (location != null) {
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
			AirportDataSource airportDataSource = new AirportDataSource(getActivity());
			AirportsModel model = airportDataSource.getNearestLocations(currentLat, currentLon);

			// The drop-down is shown half a second later, after the setText below has started
			// filtering the list.
			autoComplete.postDelayed(new Runnable() {
				@Override public void run() {autoComplete.showDropDown();}
			}, 500);

			autoComplete.setText(model.nameFull);
			autoComplete.setSelection(autoComplete.getText().length());
		}
	}
}
