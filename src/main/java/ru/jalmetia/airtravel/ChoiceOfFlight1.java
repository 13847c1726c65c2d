/*
 * Dialog form that handles airport selection only: it shows origin and destination labels, a
 * two-item class spinner and today's date, and keeps the chosen IATA codes in fromIata and toIata.
 * Airport rows open SelectAirportDialog with this dialog as target, and onActivityResult fills the
 * matching side. When the activity is created the departure is prefilled from the airport nearest
 * the last known location. An optional updateTownListener, set through setUpdateTownListener,
 * receives the departure code after that prefill or after a departure selection.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalmetia.airtravel.db.AirportDataSource;
import ru.jalmetia.airtravel.db.AirportsModel;

public class ChoiceOfFlight1 extends DialogFragment {
	SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy EEEE");
	/**
	 * Labels for the class spinner, in adapter order, so position 0 is the first entry.
	 */
	String[] data = { "Эконом", "Бизнес"};

    private static final int DIALOG_AIRPORT_SELECT_FROM = 1001;
    private static final int DIALOG_AIRPORT_SELECT_TO = 1011;
	private TextView fromName;
	private TextView fromNameFull;
	private TextView toName;
	private TextView toNameFull;
	private TextView dateFrom;
	private TextView dateBack;
	private String fromIata;
	private String toIata;
    double currentLat;
    double currentLon;

    private LocationManager locationManager;
    private String provider;

    public static ChoiceOfFlight1 newInstance() {
		ChoiceOfFlight1 fragment = new ChoiceOfFlight1();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The title feature must be requested before the dialog's content is set, hence here;
		// touches outside the dialog do not dismiss it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choice_of_flight_dialog, container, false);
		fromName = (TextView)view.findViewById(R.id.from_name);
		fromNameFull = (TextView)view.findViewById(R.id.from_name_full);
		toName = (TextView)view.findViewById(R.id.to_name);
		toNameFull = (TextView)view.findViewById(R.id.to_name_full);
		dateFrom = (TextView)view.findViewById(R.id.date_from);
		dateBack = (TextView)view.findViewById(R.id.date_back);

		Date date = new Date();
		dateFrom.setText(formatDate.format(date));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A selection only shows its position in a toast; the choice is not stored.
				Toast.makeText(getActivity().getBaseContext(), "Position = " + position, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		LinearLayout linearFrom = (LinearLayout) view.findViewById(R.id.linear_from);
		linearFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFrag = SelectAirportDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight1.this, DIALOG_AIRPORT_SELECT_FROM);
				dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
			}
		});

		LinearLayout linearTo = (LinearLayout) view.findViewById(R.id.linear_to);
		linearTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFrag = SelectAirportDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight1.this, DIALOG_AIRPORT_SELECT_TO);
				dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
			}
		});

        ImageButton butChange = (ImageButton) view.findViewById(R.id.butChange);
        butChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps labels and codes together; the listener is not told, so any city image
				// still reflects the former departure.
				String name=fromName.getText().toString();
				String nameFull=fromNameFull.getText().toString();
				fromName.setText(toName.getText().toString());
				fromNameFull.setText(toNameFull.getText().toString());
				toName.setText(name);
				toNameFull.setText(nameFull);
				name=fromIata;
				fromIata=toIata;
				toIata=name;
			}
		});
		return view;
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case DIALOG_AIRPORT_SELECT_FROM:
                if (resultCode == Activity.RESULT_OK) {
					String iata = intent.getStringExtra("iata");
					String name = intent.getStringExtra("name");
					String nameFull = intent.getStringExtra("namefull");
					fromIata=iata;
					// Here the code and name are joined without a space, and the code keeps the
					// case it arrived in.
					fromName.setText(iata+name);
					fromNameFull.setText(nameFull);
					if (upTownListener != null) {
						upTownListener.updateImageTown(iata);
					}
                }
                break;
			case DIALOG_AIRPORT_SELECT_TO:
				if (resultCode == Activity.RESULT_OK) {
					String iata = intent.getStringExtra("iata");
					String name = intent.getStringExtra("name");
					String nameFull = intent.getStringExtra("namefull");
					toIata=iata;
					toName.setText(iata+name);
					toNameFull.setText(nameFull);
				}
				break;
		}
	}

    public interface updateTownListener {
        public void updateImageTown(String iata);
    }

    /**
     * Null unless setUpdateTownListener was called; both call sites check for null before using
     * it.
     */
    updateTownListener upTownListener;

    public void setUpdateTownListener(updateTownListener listener){
        upTownListener = listener;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Get the location manager
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // With enabledOnly set to false the chosen provider may be switched off, in which case
        // getLastKnownLocation may return null and the prefill is skipped.
        provider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(provider);

		// Prefill the departure with the airport nearest to the last known location
		if (location != null) {
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
			AirportDataSource airportDataSource = new AirportDataSource(getActivity());
			// Fills the departure labels and code from the nearest airport. The listener receives
			// that airport's IATA code.
			AirportsModel airportsModel = airportDataSource.getNearestLocations(currentLat, currentLon);
			fromIata = airportsModel.iata;
			fromName.setText(airportsModel.name);
			fromNameFull.setText(airportsModel.nameFull);

			if (upTownListener != null) {
				upTownListener.updateImageTown(airportsModel.iata);
			}
		}
	}
}
