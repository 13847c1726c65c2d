/*
 * A flight search form: the user picks origin and destination airports, departure and return
 * dates, a travel class and passenger counts, each through a dialog fragment whose reply arrives
 * in onActivityResult. Each reply is written to the on-screen labels, and airports and dates also
 * go into the shared static bestPricesParam. On first creation the origin is prefilled from the
 * airport nearest the last known device location, and a chosen destination loads a city photo
 * sized to the screen. Most of the form, but not the origin, is written to activity preferences in
 * onPause and read back in onActivityCreated, which then clamps the restored dates. The
 * best-prices button opens AirBestPrices with the current bestPricesParam.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalmetia.airtravel.api.best_price.BestPricesParam;
import ru.jalmetia.airtravel.api.search_air.SearchAirParam;
import ru.jalmetia.airtravel.db.AirportDataSource;
import ru.jalmetia.airtravel.db.AirportsModel;

public class ChoiceOfFlight2 extends Fragment {
    /**
     * Request codes: each dialog is started with its own code through setTargetFragment, and
     * onActivityResult switches on that code to route the reply, so the values only need to differ
     * from one another.
     */
    private static final int DIALOG_SELECT_AIRPORT_FROM = 1001;
    private static final int DIALOG_SELECT_AIRPORT_TO = 1011;
    private static final int DIALOG_SELECT_DATE_FROM = 1021;
    private static final int DIALOG_SELECT_DATE_TO = 1031;
    private static final int DIALOG_SELECT_CLASS = 1041;
    private static final int DIALOG_SELECT_PASSENGER = 1051;

    public static final String TAG_CHOICEOFFLIGHT = "TAG_CHOICEOFFLIGHT";
    /**
     * Static, so one object is shared by every ChoiceOfFlight2 and lives as long as the class, not
     * the fragment; it holds the upper-cased origin and destination codes and the yyyy-MM-dd dates
     * passed to AirBestPrices.
     */
    static BestPricesParam bestPricesParam = new BestPricesParam();
    /**
     * Reassigned on each onCreateView. updateImageTown checks it for null because it can be called
     * before any view exists.
     */
    private ImageView imageTown;

    /**
     * Both start at construction time; inputRestore later replaces them with stored values and
     * updateDates clamps them.
     */
    Date dateFrom = new Date();
    Date dateBack = new Date();
    /**
     * The first pattern uses full month and weekday names in the default locale for the labels;
     * the second gives zero-padded year-month-day text for request parameters.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy EEEE");
    SimpleDateFormat formatDateParm = new SimpleDateFormat("yyyy-MM-dd");

    private TextView fromName;
    private TextView fromNameFull;
    private TextView toName;
    private TextView toNameFull;
    private TextView tvDateFrom;
    private TextView tvDateBack;
    private CheckBox chkBack;
    private TextView txtClass;
    private TextView txtInfants;
    private TextView txtChildren;
    private TextView txtAdults;
    private ImageButton btnBestPrices;
    private ImageButton btnTickets;
    /**
     * Set from the class dialog's SELECT_CLASS_ID extra, 0 when that extra is absent; unlike the
     * class label, it is not stored in preferences.
     */
    private int classId = 0;
    private LocationManager locationManager;
    private String provider;
    double currentLat;
    double currentLon;
    /**
     * Screen size in pixels, filled in onActivityCreated and used as the requested image size in
     * updateImageTown; both stay 0 until then.
     */
    int widthPixels;
    int heightPixels;

    public static ChoiceOfFlight2 newInstance() {
        ChoiceOfFlight2 f = new ChoiceOfFlight2();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, fields such as dateFrom and classId survive a rotation while
        // onCreateView builds a new view hierarchy.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelable needs BestPricesParam to be Parcelable; the static field is written here
        // even though it already outlives the fragment.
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
        // Saving on every pause keeps the preferences current with the form, so inputRestore can
        // rebuild it after the activity is recreated.
        inputSave();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choice_of_flight, container, false);

        imageTown = (ImageView) view.findViewById(R.id.imageTown);
        // A freshly inflated image has no drawable, so a placeholder background is chosen by
        // orientation; a later Picasso load sets the image drawable on top of it.
        if (imageTown.getDrawable() == null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                imageTown.setBackgroundResource(R.drawable.airplan_portrait);
            } else {
                imageTown.setBackgroundResource(R.drawable.airplan_landscape);
            }
        }

        fromName = (TextView) view.findViewById(R.id.from_name);
        fromNameFull = (TextView) view.findViewById(R.id.from_name_full);
        toName = (TextView) view.findViewById(R.id.to_name);
        toNameFull = (TextView) view.findViewById(R.id.to_name_full);

        tvDateFrom = (TextView) view.findViewById(R.id.date_from);
        tvDateBack = (TextView) view.findViewById(R.id.date_back);
        chkBack = (CheckBox) view.findViewById(R.id.chkBack);
        txtClass = (TextView) view.findViewById(R.id.txt_class);
        txtInfants = (TextView) view.findViewById(R.id.txtInfants);
        txtChildren = (TextView) view.findViewById(R.id.txtChildren);
        txtAdults = (TextView) view.findViewById(R.id.txtAdults);


        btnBestPrices = (ImageButton) view.findViewById(R.id.btnBestPrices);
        btnBestPrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the shared parameters object as it stands at click time.
                AirBestPrices fragment = AirBestPrices.newInstance(bestPricesParam);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment, "TAG_AIR_BEST_PRICES");
                // Adding to the back stack lets Back return to this form instead of leaving the
                // container empty.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        btnTickets = (ImageButton) view.findViewById(R.id.btnTickets);
        btnTickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        Date date = new Date();
        // Only an initial label; onActivityCreated runs inputRestore, whose updateDates call
        // rewrites it from dateFrom.
        tvDateFrom.setText(formatDate.format(date));

        LinearLayout linearFrom = (LinearLayout) view.findViewById(R.id.linear_from);
        linearFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectAirportDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_AIRPORT_FROM);
                // Both airport rows open the same dialog under the same tag; only the request code
                // tells origin from destination in onActivityResult.
                dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
            }
        });

        LinearLayout linearTo = (LinearLayout) view.findViewById(R.id.linear_to);
        linearTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectAirportDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_AIRPORT_TO);
                dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
            }
        });

        ImageButton butChange = (ImageButton) view.findViewById(R.id.butChange);
        butChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Labels and parameters are swapped separately because the labels hold display
                // text while bestPricesParam holds the codes; the city image is not reloaded here.
                String name = fromName.getText().toString();
                String nameFull = fromNameFull.getText().toString();
                fromName.setText(toName.getText().toString());
                fromNameFull.setText(toNameFull.getText().toString());
                toName.setText(name);
                toNameFull.setText(nameFull);

                // name is reused as the temporary for swapping the codes.
                name = bestPricesParam.getOrigin();
                bestPricesParam.setOrigin(bestPricesParam.getDestination());
                bestPricesParam.setDestination(name);

            }
        });

        LinearLayout linearDepartureOn = (LinearLayout) view.findViewById(R.id.linear_departure_on);
        linearDepartureOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectDateDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_DATE_FROM);
                dialogFrag.show(getFragmentManager(), "dlg_select_date");
            }
        });

        LinearLayout linearReturnOn = (LinearLayout) view.findViewById(R.id.linear_return_on);
        linearReturnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectDateDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_DATE_TO);
                dialogFrag.show(getFragmentManager(), "dlg_select_date");
            }
        });

        LinearLayout linearClass = (LinearLayout) view.findViewById(R.id.linear_class);
        linearClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectClassDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_CLASS);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });

        LinearLayout linearPassenger = (LinearLayout) view.findViewById(R.id.linear_passenger);
        linearPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectPassengerDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlight2.this, DIALOG_SELECT_PASSENGER);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });

        return view;
    }

    private SearchAirParam initSearch() {

        SearchAirParam searchAirParam = new SearchAirParam();

        searchAirParam.setPassengers(Integer.parseInt(txtAdults.getText().toString()),
                Integer.parseInt(txtChildren.getText().toString()),
                Integer.parseInt(txtInfants.getText().toString()));

        searchAirParam.setSegment(formatDateParm.format(dateFrom), bestPricesParam.getDestination(), bestPricesParam.getOrigin());

        if (chkBack.isChecked()) {
            searchAirParam.setSegment(formatDateParm.format(dateBack), bestPricesParam.getOrigin(), bestPricesParam.getDestination());
        }

        return searchAirParam;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views exist by now, which inputRestore needs; the display metrics are read before
        // updateImageTown so the photo URL carries the real size rather than 0x0.
        inputRestore();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        widthPixels = displaymetrics.widthPixels;
        heightPixels = displaymetrics.heightPixels;

        // The location lookup runs only on first creation; when the fragment comes back with saved
        // state it is skipped.
        if (null == savedInstanceState) {

            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Passing false lets getBestProvider return a provider even if it is disabled;
            // getLastKnownLocation can then return null, and in that case the origin stays unset.
            provider = locationManager.getBestProvider(criteria, false);
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                currentLat = location.getLatitude();
                currentLon = location.getLongitude();
                AirportDataSource airportDataSource = new AirportDataSource(getActivity());
                AirportsModel airportsModel = airportDataSource.getNearestLocations(currentLat, currentLon);
                // This path shows the bare airport name, whereas the dialog path in
                // onActivityResult prefixes the code.
                fromName.setText(airportsModel.name);
                fromNameFull.setText(airportsModel.nameFull);
                bestPricesParam.setOrigin(airportsModel.iata);
                updateImageTown(airportsModel.iata);
            }
        }
    }


    @Override
    public void onActivityResult(int targetRequestCode, int resultCode, Intent intent) {

        switch (targetRequestCode) {
            case DIALOG_SELECT_AIRPORT_FROM:
                if (resultCode == Activity.RESULT_OK) {
                    // The dialog must supply an "iata" extra: a null value would make toUpperCase
                    // throw below.
                    String iata = intent.getStringExtra("iata");
                    String name = intent.getStringExtra("name");
                    String nameFull = intent.getStringExtra("namefull");
                    fromName.setText(iata + " " + name);
                    fromNameFull.setText(nameFull);
                    // Codes are stored upper-cased here, while updateImageTown lower-cases them
                    // for the image path.
                    bestPricesParam.setOrigin(iata.toUpperCase());
                }
                break;
            case DIALOG_SELECT_AIRPORT_TO:
                if (resultCode == Activity.RESULT_OK) {
                    String iata = intent.getStringExtra("iata");
                    String name = intent.getStringExtra("name");
                    String nameFull = intent.getStringExtra("namefull");
                    toName.setText(name + " " + iata);
                    toNameFull.setText(nameFull);

                    // Only a destination change reloads the city photo; choosing an origin does
                    // not.
                    updateImageTown(iata);

                    bestPricesParam.setDestination(iata.toUpperCase());
                }
                break;
            case DIALOG_SELECT_DATE_FROM:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = new Date();
                    // A missing DATE_SELECT extra falls back to -1, giving a Date one millisecond
                    // before the epoch; the same instant feeds the label and the parameter.
                    date.setTime(intent.getLongExtra("DATE_SELECT", -1));
                    dateFrom = date;
                    tvDateFrom.setText(formatDate.format(date));
                    // The picked date is not clamped here; only updateDates forces it to today or
                    // later.
                    bestPricesParam.setDepartDate(formatDateParm.format(date));
                }
                break;
            case DIALOG_SELECT_DATE_TO:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = new Date();
                    date.setTime(intent.getLongExtra("DATE_SELECT", -1));
                    dateBack = date;
                    tvDateBack.setText(formatDate.format(date));
                    bestPricesParam.setReturnDate(formatDateParm.format(date));
                }
                break;
            case DIALOG_SELECT_CLASS:
                if (resultCode == Activity.RESULT_OK) {
                    txtClass.setText(intent.getStringExtra("SELECT_CLASS_NAME"));
                    classId = intent.getIntExtra("SELECT_CLASS_ID", 0);
                }
                break;
            case DIALOG_SELECT_PASSENGER:
                if (resultCode == Activity.RESULT_OK) {
                    int adult = intent.getIntExtra("SELECT_ADULTS", 0);
                    int children = intent.getIntExtra("SELECT_CHILDREN", 0);
                    int infants = intent.getIntExtra("SELECT_INFANTS", 0);
                    // Counts are stored as decimal text, which inputSave persists as strings and
                    // inputRestore reads back the same way.
                    txtAdults.setText("" + adult);
                    txtChildren.setText("" + children);
                    txtInfants.setText("" + infants);
                }
                break;
        }

    }


    /**
     * Keeps the dates ordered: a dateFrom in the past becomes now, and a dateBack earlier than
     * dateFrom becomes the same Date object. With nothing stored, both load as 0, the epoch, so
     * both end up as now. The return label is only rewritten when the return checkbox is ticked,
     * and bestPricesParam's dates are left untouched.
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
     * Public and callable before any view exists, hence the null check on imageTown.
     */
    public void updateImageTown(String iata) {

        if (imageTown != null) {
            // Fills the path template; for a 1080x1920 screen and code "ABC", the size segment
            // becomes 1080x1920 and the file name abc.jpg.
            String urlImage = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg"
                    .replace("{WIDTH}", String.valueOf(widthPixels))
                    .replace("{HEIGHT}", String.valueOf(heightPixels))
                    .replace("{IATA}", iata.toLowerCase());

            // Picasso fetches asynchronously and sets the result into imageTown once loaded.
            Picasso.with(getActivity())
                    .load(urlImage)
                    .into(imageTown);
        }

    }

    private void inputSave() {

        // Preferences are keyed to this activity, so the keys here must match inputRestore.
        SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The origin is not stored, since it is resolved from location on each fresh start; each
        // key's type here must match the getter used for it in inputRestore.
        editor.putString("destination_iata", bestPricesParam.getDestination());
        editor.putString("destination_name", toName.getText().toString());
        editor.putString("destination_nameFull", toNameFull.getText().toString());
        editor.putString("destination_class", txtClass.getText().toString());
        editor.putLong("dateFrom", dateFrom.getTime());
        editor.putLong("dateBack", dateBack.getTime());
        editor.putBoolean("chkBack", chkBack.isChecked());
        editor.putString("adults", txtAdults.getText().toString());
        editor.putString("children", txtChildren.getText().toString());
        editor.putString("infants", txtInfants.getText().toString());
        // commit writes synchronously and returns whether it succeeded; that result is ignored.
        editor.commit();
        Log.d(TAG_CHOICEOFFLIGHT, "wroteToPrefs");
    }


    private void inputRestore() {

        SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
        try {
            // The destination code falls back to an empty string, while each view falls back to
            // its current text, so a missing key leaves that view unchanged.
            bestPricesParam.setDestination(prefs.getString("destination_iata", ""));
            toName.setText(prefs.getString("destination_name", toName.getText().toString()));
            toNameFull.setText(prefs.getString("destination_nameFull", toNameFull.getText().toString()));
            txtClass.setText(prefs.getString("destination_class", txtClass.getText().toString()));
            chkBack.setChecked(prefs.getBoolean("chkBack", chkBack.isChecked()));
            txtAdults.setText(prefs.getString("adults", txtAdults.getText().toString()));
            txtChildren.setText(prefs.getString("children", txtChildren.getText().toString()));
            txtInfants.setText(prefs.getString("infants", txtInfants.getText().toString()));
            // Missing dates come back as 0, the epoch, which updateDates then lifts to the current
            // time.
            long dt = prefs.getLong("dateFrom", 0);
            dateFrom = new Date(dt);
            dt = prefs.getLong("dateBack", 0);
            dateBack = new Date(dt);
            updateDates();
        } catch (Exception e) {
            Log.e("inputRestore", "Error " + e.getMessage());
            e.printStackTrace();
        }

    }


}
