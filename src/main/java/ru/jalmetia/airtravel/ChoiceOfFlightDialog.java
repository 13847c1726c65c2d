/*
 * Collects the parameters of a flight search in a dialog: origin and destination airports,
 * departure and return dates, travel class and passenger counts. Tapping a row opens a picker
 * dialog that has this fragment as its target and a distinct request code, and onActivityResult
 * uses that code to update the labels. Airports and dates are also written into the static
 * BestPricesParam, which the best-prices button hands to AirBestPrices. Once the activity exists,
 * the last known device location picks the nearest airport to prefill the origin. The host
 * activity must implement updateTownListener, because onAttach casts it to that type.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.jalmetia.airtravel.api.best_price.BestPricesParam;
import ru.jalmetia.airtravel.db.AirportDataSource;
import ru.jalmetia.airtravel.db.AirportsModel;

public class ChoiceOfFlightDialog extends BaseDialog {
    /**
     * Request codes handed to each picker through setTargetFragment, spaced ten apart (1001 to
     * 1051), so onActivityResult can tell the pickers apart.
     */
    private static final int DIALOG_SELECT_AIRPORT_FROM = 1001;
    private static final int DIALOG_SELECT_AIRPORT_TO = 1011;
    private static final int DIALOG_SELECT_DATE_FROM = 1021;
    private static final int DIALOG_SELECT_DATE_TO = 1031;
    private static final int DIALOG_SELECT_CLASS = 1041;
    private static final int DIALOG_SELECT_PASSENGER = 1051;
    /**
     * The host activity, set in onAttach, so a dialog restored by the system reaches the current
     * one.
     */
    ChoiceOfFlightDialog.updateTownListener upTownListener;
    /**
     * Static, so every instance shares one parameter object and it outlives a recreated dialog;
     * the airport and date pickers, the swap button and the location prefill all write into it.
     */
    static BestPricesParam bestPricesParam = new BestPricesParam();
    /**
     * Used for the on-screen labels (day, month name, year, weekday); formatDateParm below
     * produces the hyphenated year-month-day string stored in bestPricesParam.
     */
    SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy EEEE");
    SimpleDateFormat formatDateParm = new SimpleDateFormat("yyyy-MM-dd");
    private TextView fromName;
    private TextView fromNameFull;
    private TextView toName;
    private TextView toNameFull;
    private TextView dateFrom;
    private TextView dateBack;
    private String fromIata;
    private String toIata;
    private TextView txtClass;
    /**
     * Taken from the class picker's result, falling back to 0 when the extra is absent.
     */
    private int classId = 0;
    private TextView txtAdults;
    private TextView txtChildren;
    private TextView txtInfants;
    private ImageButton btnBestPrices;
    private LocationManager locationManager;
    double currentLat;
    double currentLon;
    private String provider;

    /**
     * Takes no arguments; all state arrives later from the pickers, the location lookup and the
     * static parameter object.
     */
    public static ChoiceOfFlightDialog newInstance() {
        ChoiceOfFlightDialog fragment = new ChoiceOfFlightDialog();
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
        // requestFeature must run before the window gets content, which is why it happens here and
        // not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside the window does not dismiss the form, so the choices made so far stay on
        // screen.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View view = inflater.inflate(R.layout.choice_of_flight_dialog, container, false);

        fromName = (TextView) view.findViewById(R.id.from_name);
        fromNameFull = (TextView) view.findViewById(R.id.from_name_full);
        toName = (TextView) view.findViewById(R.id.to_name);
        toNameFull = (TextView) view.findViewById(R.id.to_name_full);
        dateFrom = (TextView) view.findViewById(R.id.date_from);
        dateBack = (TextView) view.findViewById(R.id.date_back);
        txtClass = (TextView) view.findViewById(R.id.txt_class);
        txtAdults = (TextView) view.findViewById(R.id.txtAdults);
        txtChildren = (TextView) view.findViewById(R.id.txtChildren);
        txtInfants = (TextView) view.findViewById(R.id.txtInfants);

        btnBestPrices = (ImageButton) view.findViewById(R.id.btnBestPrices);
        btnBestPrices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameter object is passed as filled so far, so any field that no picker has
                // set reaches AirBestPrices unchanged.
                Fragment fragment = AirBestPrices.newInstance(bestPricesParam);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment, "TAG_AIR_BEST_PRICES");
                // Putting the transaction on the back stack lets Back return from the price list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Only the label shows today's date; the departure date in bestPricesParam changes only
        // when a date is picked.
        Date date = new Date();
        dateFrom.setText(formatDate.format(date));

        LinearLayout linearFrom = (LinearLayout) view.findViewById(R.id.linear_from);
        linearFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectAirportDialog.newInstance();
                // Making this fragment the target routes the picker's result to onActivityResult
                // with DIALOG_SELECT_AIRPORT_FROM.
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_AIRPORT_FROM);
                dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
            }
        });
        LinearLayout linearTo = (LinearLayout) view.findViewById(R.id.linear_to);
        linearTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectAirportDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_AIRPORT_TO);
                dialogFrag.show(getFragmentManager(), "dlg_choice_of_flight");
            }
        });

        ImageButton butChange = (ImageButton) view.findViewById(R.id.butChange);
        butChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps both label pairs, the IATA fields and the origin and destination in
                // bestPricesParam, reusing name as the temporary. Example: from "A", to "B"
                // becomes from "B", to "A".
                String name = fromName.getText().toString();
                String nameFull = fromNameFull.getText().toString();
                fromName.setText(toName.getText().toString());
                fromNameFull.setText(toNameFull.getText().toString());
                toName.setText(name);
                toNameFull.setText(nameFull);
                name = fromIata;
                fromIata = toIata;
                toIata = name;
                // The parameter object is swapped too, so the search matches what the labels now
                // show.
                name = bestPricesParam.getOrigin();
                bestPricesParam.setOrigin(bestPricesParam.getDestination());
                bestPricesParam.setDestination(name);
            }
        });


        LinearLayout linearDepartureOn = (LinearLayout) view.findViewById(R.id.linear_departure_on);
        linearDepartureOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The departure and return rows open the same SelectDateDialog; only the request
                // code tells their results apart.
                DialogFragment dialogFrag = SelectDateDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_DATE_FROM);
                dialogFrag.show(getFragmentManager(), "dlg_select_date");
            }
        });

        LinearLayout linearReturnOn = (LinearLayout) view.findViewById(R.id.linear_return_on);
        linearReturnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectDateDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_DATE_TO);
                dialogFrag.show(getFragmentManager(), "dlg_select_date");
            }
        });

        LinearLayout linearClass = (LinearLayout) view.findViewById(R.id.linear_class);
        linearClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectClassDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_CLASS);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });

        LinearLayout linearPassenger = (LinearLayout) view.findViewById(R.id.linear_passenger);
        linearPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectPassengerDialog.newInstance();
                dialogFrag.setTargetFragment(ChoiceOfFlightDialog.this, DIALOG_SELECT_PASSENGER);
                dialogFrag.show(getFragmentManager(), "dlg_select_class");
            }
        });
        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK leave every field as it was, and unknown request codes fall
        // through without effect.
        switch (requestCode) {
            case DIALOG_SELECT_AIRPORT_FROM:
                if (resultCode == Activity.RESULT_OK) {
                    String iata = intent.getStringExtra("iata");
                    String name = intent.getStringExtra("name");
                    fromIata = iata;
                    // The code and the name are joined with no separator: "ABC" plus "City" shows
                    // "ABCCity".
                    fromName.setText(iata + name);
                    fromNameFull.setText(intent.getStringExtra("namefull"));
                    // Upper-cased before it is stored, so "abc" is stored as "ABC".
                    bestPricesParam.setOrigin(iata.toUpperCase());
                }
                break;
            case DIALOG_SELECT_AIRPORT_TO:
                if (resultCode == Activity.RESULT_OK) {
                    String iata = intent.getStringExtra("iata");
                    String name = intent.getStringExtra("name");
                    toIata = iata;
                    toName.setText(iata + name);
                    toNameFull.setText(intent.getStringExtra("namefull"));
                    // Only the destination picker notifies the host here; an origin chosen in the
                    // picker does not.
                    upTownListener.updateImageTown(iata);
                    bestPricesParam.setDestination(iata.toUpperCase());
                }
                break;
            case DIALOG_SELECT_DATE_FROM:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = new Date();
                    // The picker returns its date as epoch milliseconds under Consts.DATE_SELECT.
                    date.setTime(intent.getLongExtra(Consts.DATE_SELECT, -1));
                    dateFrom.setText(formatDate.format(date));
                    bestPricesParam.setDepartDate(formatDateParm.format(date));
                }
                break;
            case DIALOG_SELECT_DATE_TO:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = new Date();
                    date.setTime(intent.getLongExtra(Consts.DATE_SELECT, -1));
                    dateBack.setText(formatDate.format(date));
                    bestPricesParam.setReturnDate(formatDateParm.format(date));
                }
                break;
            case DIALOG_SELECT_CLASS:
                if (resultCode == Activity.RESULT_OK) {
                    txtClass.setText(intent.getStringExtra(Consts.SELECT_CLASS_NAME));
                    classId = intent.getIntExtra(Consts.SELECT_CLASS_ID, 0);
                }
                break;
            case DIALOG_SELECT_PASSENGER:
                if (resultCode == Activity.RESULT_OK) {
                    int infants = intent.getIntExtra(Consts.SELECT_INFANTS, 0);
                    int children = intent.getIntExtra(Consts.SELECT_CHILDREN, 0);
                    int adults = intent.getIntExtra(Consts.SELECT_ADULTS, 0);
                    // The empty-string concatenation turns each count into text, e.g. 2 becomes
                    // "2"; the counts are shown but not copied into bestPricesParam.
                    txtAdults.setText("" + adults);
                    txtChildren.setText("" + children);
                    txtInfants.setText("" + infants);
                }
                break;
        }
    }

    /**
     * onAttach overwrites this with the host activity, so a listener set before attaching is
     * replaced.
     */
    public void setUpdateTownListener(ChoiceOfFlightDialog.updateTownListener listener) {
        this.upTownListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the hosting activity does not implement
        // updateTownListener.
        upTownListener = (ChoiceOfFlightDialog.updateTownListener) activity;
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

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Create a criteria object to retrieve provider
        Criteria criteria = new Criteria();

        // Get the name of the best provider
        provider = locationManager.getBestProvider(criteria, false);

        // Get Current Location
        Location myLocation = locationManager.getLastKnownLocation(provider);

        // getLastKnownLocation gives null when the provider has no cached fix; the origin then
        // stays blank until the user picks one.
        if (myLocation != null) {
            // Get latitude of the current location
            currentLat = myLocation.getLatitude();

            // Get longitude of the current location
            currentLon = myLocation.getLongitude();
            AirportDataSource airportDataSource = new AirportDataSource(getActivity());
            // Pre-fills the departure from the airport nearest the last known position.
            AirportsModel airportsModel = airportDataSource.getNearestLocations(currentLat, currentLon);
            // Here the label shows only the airport name, and only bestPricesParam receives the
            // IATA code; fromIata keeps its previous value.
            fromName.setText(airportsModel.name);
            fromNameFull.setText(airportsModel.nameFull);
            bestPricesParam.setOrigin(airportsModel.iata);

            // Guarded here, unlike the destination branch of onActivityResult.
            if (upTownListener != null) {
                upTownListener.updateImageTown(airportsModel.iata);
            }
        }

    }

    /**
     * Lets the host react to a city: it receives the IATA code of a picked destination or of the
     * prefilled nearest origin.
     */
    public interface updateTownListener {
        void updateImageTown(String cityIata);
    }
}
