/*
 * Fragment screen where the user builds a flight query: origin and destination airports, departure
 * and optional return dates, travel class and passenger counts. Each row opens a dialog whose
 * answer comes back through onActivityResult, keyed by a request code, which updates the labels,
 * the Date fields and the static bestPricesParam. The two image buttons check connectivity and
 * then replace the container with either a best-price screen built from bestPricesParam or a
 * ticket search built by initSearch. Form state is written to activity preferences in onPause and
 * read back in onActivityCreated, which runs after onCreateView has bound the views that
 * inputRestore writes into.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalmetia.airtravel.api.best_price.BestPricesParam;
import ru.jalmetia.airtravel.api.search_air.SearchAirParam;
import ru.jalmetia.airtravel.utils.HttpUtils;

public class ChoiceOfFlight extends Fragment {
	public static final String TAG_CHOICEOFFLIGHT = "TAG_CHOICEOFFLIGHT";
	/**
	 * The view of the most recently created view hierarchy. updateImageTown checks it for null
	 * before loading into it.
	 */
	private ImageView imageTown;
	/**
	 * Display size in pixels, filled in onActivityCreated and used as the requested image size in
	 * updateImageTown; both stay 0 until then.
	 */
	int heightPixels;
	int widthPixels;
	/**
	 * Chosen departure and return moments. Both start as the creation time and are replaced by
	 * dialog results and by inputRestore. They are formatted into the search, the best-price
	 * parameters and the preferences.
	 */
	Date dateFrom = new Date();
	Date dateBack = new Date();

    /**
     * Request codes passed with setTargetFragment so onActivityResult can tell which dialog
     * answered; each value must stay distinct.
     */
    private static final int DIALOG_SELECT_AIRPORT_FROM = 1001;
    private static final int DIALOG_SELECT_AIRPORT_TO = 1011;
    private static final int DIALOG_SELECT_DATE_FROM = 1021;
    private static final int DIALOG_SELECT_DATE_TO = 1031;
    private static final int DIALOG_SELECT_CLASS = 1041;
    private static final int DIALOG_SELECT_PASSENGER = 1051;
	private TextView fromName;
	private TextView fromNameFull;
	private TextView toName;
	private TextView toNameFull;

    private TextView txtClass;
    private TextView txtInfants;
    private TextView txtChildren;
    private TextView txtAdults;

	private TextView tvDateFrom;
	private TextView tvDateBack;
	private CheckBox chkBack;
	/**
	 * Long form for on-screen labels, yyyy-MM-dd for query parameters; both use the default
	 * locale, so month and weekday names follow the device language.
	 */
	SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy EEEE");
	SimpleDateFormat formatDateParm = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Static, so one BestPricesParam is shared by every instance and outlives each view; its
	 * origin and destination hold the uppercased IATA codes from the airport dialogs.
	 */
	static BestPricesParam bestPricesParam = new BestPricesParam();
    private ImageButton btnBestPrices ;
    private ImageButton btnTickets ;

	public static ChoiceOfFlight newInstance() {
		ChoiceOfFlight fragment = new ChoiceOfFlight();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across activity recreation, so fields such as dateFrom and classId
		// survive rotation while onCreateView rebuilds the views.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restoring goes through preferences in inputRestore rather than through this bundle
		// entry.
		outState.putParcelable("bestPricesParam", bestPricesParam);
	}

		@Override
	public void onResume() {
		super.onResume();
		setRetainInstance(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause lets inputRestore reload the form the next time the activity is
		// created.
		inputSave();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Travel class id from the class dialog, 0 until one is chosen; passed to setTripClass and
	 * saved as class_id.
	 */
	private int classId=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choice_of_flight, container, false);
		imageTown = (ImageView) view.findViewById(R.id.imageTown);
		// A freshly inflated view has no drawable, so an airplane background matching the current
		// orientation is set; updateImageTown later loads a city photo into the same view.
		if (imageTown.getDrawable() == null) {
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				imageTown.setBackgroundResource(R.drawable.airplan_portrait);
			} else {
				imageTown.setBackgroundResource(R.drawable.airplan_landscape);
			}
		}

		fromName = (TextView)view.findViewById(R.id.from_name);
		fromNameFull = (TextView)view.findViewById(R.id.from_name_full);
		toName = (TextView)view.findViewById(R.id.to_name);
		toNameFull = (TextView)view.findViewById(R.id.to_name_full);
		tvDateFrom = (TextView)view.findViewById(R.id.date_from);
		tvDateBack = (TextView)view.findViewById(R.id.date_back);
		chkBack = (CheckBox)view.findViewById(R.id.chkBack);
        txtClass = (TextView)view.findViewById(R.id.txt_class);
        txtInfants = (TextView)view.findViewById(R.id.txtInfants);
        txtChildren = (TextView)view.findViewById(R.id.txtChildren);
        txtAdults = (TextView)view.findViewById(R.id.txtAdults);

        btnBestPrices = (ImageButton) view.findViewById(R.id.btnBestPrices);
        btnBestPrices.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Both buttons check connectivity first and show a long toast instead of
                // navigating when offline.
                if (!HttpUtils.isInternetOn(getActivity())) {
                    Toast.makeText(getActivity(), R.string.internet_not_available, Toast.LENGTH_LONG).show();
                } else {
                    // The best-price screen is built from the shared bestPricesParam and pushed
                    // onto the back stack, so Back returns to this form.
                    Fragment fr = AirBestPrices.newInstance(bestPricesParam);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fr, "TAG_AIR_BEST_PRICES");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        btnTickets = (ImageButton) view.findViewById(R.id.btnTickets);
        btnTickets.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!HttpUtils.isInternetOn(getActivity())) {
                    Toast.makeText(getActivity(), R.string.internet_not_available, Toast.LENGTH_LONG).show();
                } else {
                    // initSearch parses the passenger labels, so they must hold integer text when
                    // this button is pressed.
                    SearchAirParam param = initSearch();
                    Fragment fr = AirTicketsLoad.newInstance(param);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.container, fr, "TAG_AIR_TICKETS_LOAD");
                    // Unlike the best-price entry, this back stack entry is named TAG_CHOICE, so
                    // it can be found by that name.
                    fragmentTransaction.addToBackStack("TAG_CHOICE");
                    fragmentTransaction.commit();
                }
            }
        });

		// Shows today as the departure label until inputRestore overwrites it with the stored or
		// clamped dateFrom.
		Date date=new Date();
		tvDateFrom.setText(formatDate.format(date));

		LinearLayout linearFrom = (LinearLayout) view.findViewById(R.id.linear_from);
		linearFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both airport rows open the same dialog; only the request code tells
				// onActivityResult whether to fill the origin or the destination.
				DialogFragment dialogFrag = SelectAirportDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_AIRPORT_FROM);
				dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
			}
		});

		LinearLayout linearTo = (LinearLayout) view.findViewById(R.id.linear_to);
		linearTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFrag = SelectAirportDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_AIRPORT_TO);
				dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
			}
		});

        ImageButton butChange = (ImageButton) view.findViewById(R.id.butChange);
        butChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Swaps the visible labels and the codes in bestPricesParam together, keeping
                // screen and query consistent; the city image is not reloaded.
                String name=fromName.getText().toString();
                String nameFull =fromNameFull.getText().toString();
                fromName.setText( toName.getText().toString());
                fromNameFull.setText(toNameFull.getText().toString());
                toName.setText(name);
                toNameFull.setText(nameFull);
                name=bestPricesParam.getOrigin();
                bestPricesParam.setOrigin(bestPricesParam.getDestination());
                bestPricesParam.setDestination(name);
			}
		});


        LinearLayout linearDepartureOn = (LinearLayout) view.findViewById(R.id.linear_departure_on);
		linearDepartureOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Departure and return rows share one date dialog and differ only by request code.
				DialogFragment dialogFrag = SelectDateDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_DATE_FROM);
				dialogFrag.show(getFragmentManager(), "dlg_select_date");
			}
		});

		LinearLayout linearReturnOn = (LinearLayout) view.findViewById(R.id.linear_return_on);
		linearReturnOn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialogFrag = SelectDateDialog.newInstance();
				dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_DATE_TO);
				dialogFrag.show(getFragmentManager(), "dlg_select_date");
			}
		});

        LinearLayout linearClass = (LinearLayout) view.findViewById(R.id.linear_class);
        linearClass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectClassDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_CLASS);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });

        LinearLayout linearPassenger = (LinearLayout) view.findViewById(R.id.linear_passenger);
        linearPassenger.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectPassengerDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight.this, DIALOG_SELECT_PASSENGER);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });

		return view;
	}



    /**
     * Builds the ticket search from the form: passenger counts parsed from the three labels,
     * classId, and a segment on dateFrom; when the return box is checked a second segment on
     * dateBack is added with the two codes in the opposite order. Integer.parseInt throws
     * NumberFormatException if a label is empty or not a number.
     */
    private SearchAirParam initSearch() {
        SearchAirParam params = new SearchAirParam();
        params.setPassengers(Integer.parseInt(txtAdults.getText().toString()), Integer.parseInt(txtChildren.getText().toString()), Integer.parseInt(txtInfants.getText().toString()));
        params.setTripClass(classId);
        params.setSegment(formatDateParm.format(dateFrom) , bestPricesParam.getDestination(), bestPricesParam.getOrigin());
        if (chkBack.isChecked()) {
            params.setSegment(formatDateParm.format(dateBack), bestPricesParam.getOrigin(), bestPricesParam.getDestination());
        }
        return params;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so every view that inputRestore writes into is already bound.
		inputRestore();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Display size read here is what updateImageTown puts into the image URL.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthPixels = displaymetrics.widthPixels;
        heightPixels = displaymetrics.heightPixels;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each case acts only on RESULT_OK, so a cancelled dialog leaves the form unchanged. For
        // an airport answer with iata "abc" and name "Town", the label shows "abc Town" while
        // bestPricesParam receives "ABC".
        switch (requestCode) {
        case DIALOG_SELECT_AIRPORT_FROM:
            if (resultCode == Activity.RESULT_OK) {
                String iata = intent.getStringExtra("iata");
                String name = intent.getStringExtra("name");
                String nameFull = intent.getStringExtra("namefull");
                fromName.setText(iata+" "+name);
                fromNameFull.setText(nameFull);
                bestPricesParam.setOrigin(iata.toUpperCase());
            }
            break;
        case DIALOG_SELECT_AIRPORT_TO:
            if (resultCode == Activity.RESULT_OK) {
                String iata = intent.getStringExtra("iata");
                String name = intent.getStringExtra("name");
                String nameFull = intent.getStringExtra("namefull");
                toName.setText(iata+" "+name);
                toNameFull.setText(nameFull);
                // Only a destination choice reloads the city image.
                updateImageTown(iata);
                bestPricesParam.setDestination(iata.toUpperCase());
            }
            break;
        case DIALOG_SELECT_DATE_FROM:
            if (resultCode == Activity.RESULT_OK) {
                Date date = new Date();
                // A missing DATE_SELECT extra yields -1, one millisecond before the epoch; the
                // label and the yyyy-MM-dd parameter come from the same Date.
                date.setTime( intent.getLongExtra("DATE_SELECT", -1)  );
                dateFrom=date;
                tvDateFrom.setText(formatDate.format(date));
                bestPricesParam.setDepartDate(formatDateParm.format(date));
            }
            break;
        case DIALOG_SELECT_DATE_TO:
            if (resultCode == Activity.RESULT_OK) {
                Date date = new Date();
                date.setTime( intent.getLongExtra("DATE_SELECT", -1)  );
                dateBack = date;
                tvDateBack.setText(formatDate.format(date));
                bestPricesParam.setReturnDate(formatDateParm.format(date));
            }
            break;
        case DIALOG_SELECT_CLASS:
            if (resultCode == Activity.RESULT_OK) {
                txtClass.setText(intent.getStringExtra("SELECT_CLASS_NAME"));
                // Class name is shown as received and the id falls back to 0 when the extra is
                // absent.
                classId = intent.getIntExtra("SELECT_CLASS_ID",0);
            }
            break;
        case DIALOG_SELECT_PASSENGER:
            if (resultCode == Activity.RESULT_OK) {
                int adults = intent.getIntExtra("SELECT_ADULTS",0);
                int children = intent.getIntExtra("SELECT_CHILDREN", 0);
                int infants = intent.getIntExtra("SELECT_INFANTS",0);

                // Counts live only as label text; initSearch and inputSave read them back from
                // these labels.
                txtAdults.setText(adults+"");
                txtChildren.setText(children + "");
                txtInfants.setText(infants + "");
            }
            break;
        }
    }


	/**
	 * Clamps the dates: a departure in the past becomes now, then a return earlier than the
	 * departure becomes the departure. For example a saved departure of yesterday and return of
	 * last week both end up as the current time. The return label is refreshed only when the
	 * return box is checked.
	 */
	private void updateDates() {
		Date date = new Date();
		if (dateFrom.getTime() < date.getTime()) {
			dateFrom = date;
		}
		if (dateBack.getTime() < dateFrom.getTime()) {
			dateBack = dateFrom;
		}
		tvDateFrom.setText(formatDate.format(dateFrom));
		if (chkBack.isChecked()) {
			tvDateBack.setText(formatDate.format(dateBack));
		}
	}

	/**
	 * Fills width, height and the lowercased code into the URL template and lets Picasso load it
	 * into the current imageTown; on a 1080 by 1920 display with code "ABC" the path ends in
	 * 1080x1920/abc.jpg.
	 */
	public void updateImageTown(String iata) {
		if (imageTown != null) {
			String urlImage = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg";
			String urlImageParm = urlImage.replace("{WIDTH}", String.valueOf(widthPixels)).replace("{HEIGHT}", String.valueOf(heightPixels)).replace("{IATA}", iata.toLowerCase());
			Picasso.with(getActivity()).load(urlImageParm).into(imageTown);
		}
	}

    private void inputSave() {
        // Private, activity-scoped preferences. Keys here must match those read in inputRestore.
        SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores codes, labels, class, dates as epoch milliseconds, the return flag and the
        // passenger label text; commit writes synchronously before onPause returns.
        editor.putString("origin_iata", bestPricesParam.getOrigin());
        editor.putString("destination_iata", bestPricesParam.getDestination());
        editor.putString("destination_from_name", fromName.getText().toString());
        editor.putString("destination_from_nameFull", fromNameFull.getText().toString());
        editor.putString("destination_name", toName.getText().toString());
        editor.putString("destination_nameFull", toNameFull.getText().toString());
        editor.putString("destination_class", txtClass.getText().toString());
        editor.putInt("class_id", classId);

        editor.putLong("dateFrom", dateFrom.getTime());
        editor.putLong("dateBack", dateBack.getTime());
        editor.putBoolean("chkBack", chkBack.isChecked());
        editor.putString("adults", txtAdults.getText().toString());
        editor.putString("children", txtChildren.getText().toString());
        editor.putString("infants", txtInfants.getText().toString());
        editor.commit();                                       // Применяем изменения

        Log.d(TAG_CHOICEOFFLIGHT, "wroteToPrefs");
    }

    private void inputRestore() {
        SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        try {
            // Codes default to empty strings, while each label falls back to its current text, so
            // a first run keeps the layout's texts.
            bestPricesParam.setOrigin(prefs.getString("origin_iata", ""));
            bestPricesParam.setDestination(prefs.getString("destination_iata", ""));
            fromName.setText(prefs.getString("destination_from_name", fromName.getText().toString()));
            fromNameFull.setText(prefs.getString("destination_from_nameFull", fromNameFull.getText().toString()));
            toName.setText(prefs.getString("destination_name", toName.getText().toString()));
            toNameFull.setText(prefs.getString("destination_nameFull", toNameFull.getText().toString()));
            txtClass.setText(prefs.getString("destination_class", txtClass.getText().toString()));
            classId = prefs.getInt("class_id", classId);
            chkBack.setChecked(prefs.getBoolean("chkBack", chkBack.isChecked()));

            txtAdults.setText(prefs.getString("adults", txtAdults.getText().toString()));
            txtChildren.setText(prefs.getString("children", txtChildren.getText().toString()));
            txtInfants.setText(prefs.getString("infants", txtInfants.getText().toString()));

            // Missing dates default to 0, the epoch, which updateDates then raises to the current
            // time.
            long millis = prefs.getLong("dateFrom", 0);
            dateFrom = new Date(millis);
            millis = prefs.getLong("dateBack", 0);
            dateBack = new Date(millis);
            updateDates();
        } catch (Exception e) {
            Log.e("inputRestore", "Error " + e.getMessage());
            e.printStackTrace();
        }
    }
}
