/*
 * Shows the details of one ticket from a search result and opens its purchase page. The factory
 * serialises the whole search model to JSON in the arguments, together with the chosen ticket
 * index, and onCreate parses it back. onViewCreated picks that ticket and fills in its price,
 * agency details, the first direct flight's times and airports, and a city photo for the arrival
 * airport. The buy button resolves the purchase URL through AirGetUrlBuyHttp, then replaces the
 * container with AirTicketsBuy and adds the change to the back stack.
 */
package ru.jalmetia.airtravel;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import ru.jalmetia.airtravel.api.search_air.AirGetUrlBuyHttp;
import ru.jalmetia.airtravel.api.search_air.AirportModel;
import ru.jalmetia.airtravel.api.search_air.FlightModel;
import ru.jalmetia.airtravel.api.search_air.GatesInfoModel;
import ru.jalmetia.airtravel.api.search_air.SearchAirModel;
import ru.jalmetia.airtravel.api.search_air.TicketModel;

public class AirTicketsInfo extends Fragment {
    public static final String TAG_AIR_TICKETS_INFO = "TAG_AIR_TICKETS_INFO";
    private static final String ARG_SEARCH = "ARG_SEARCH";
    private static final String ARG_POSITION = "ARG_POSITION";

    /**
     * Full search result restored from the JSON argument. tickets is read by position, gatesInfo
     * by gate id and airports by IATA code.
     */
    SearchAirModel airSearch;
    /**
     * Index into airSearch.tickets. It is not range-checked, so it must be a valid index for the
     * restored list.
     */
    int position;

    private ImageView ivTown;
    private TextView tvPrice;
    private TextView tvFlightNumber;
    private TextView tvDuration;
    private TextView tvAgency;
    private TextView tvAgencyInfo;

    private TextView departureTime;
    private TextView departure;
    private TextView departureInfo;
    private TextView arrivalTime;
    private TextView arrival;
    private TextView arrivalInfo;
    /**
     * Reused for two lookups, first the arrival airport and then the departure airport.
     */
    AirportModel airport;
    /**
     * Starts as the ticket's url. The buy handler overwrites it with the URL returned by
     * AirGetUrlBuyHttp.
     */
    String buyUrl;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AirTicketsInfo.
     */
    public static AirTicketsInfo newInstance(SearchAirModel airSearch, int position) {
        AirTicketsInfo fragment = new AirTicketsInfo();
        Bundle args = new Bundle();
        // The Gson round trip lets the model travel in a Bundle without being Parcelable. onCreate
        // decodes it with the same class.
        args.putString(ARG_SEARCH, new Gson().toJson(airSearch));
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public AirTicketsInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments airSearch stays null and onViewCreated would throw on
        // airSearch.tickets, so instances must come from newInstance.
        if (getArguments() != null) {
            airSearch = new Gson().fromJson(getArguments().getString(ARG_SEARCH), SearchAirModel.class);
            position = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.air_tickets_info, container, false);
        return view;
    }

    /**
     * Photo size in pixels, computed in onViewCreated from 300 by 150 dp.
     */
    int widthPixels;
    int heightPixels;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivTown = (ImageView) view.findViewById(R.id.iv_town);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvFlightNumber = (TextView) view.findViewById(R.id.tv_flight_number);
        tvDuration = (TextView) view.findViewById(R.id.tv_duration);
        tvAgency = (TextView) view.findViewById(R.id.tv_agency);
        tvAgencyInfo = (TextView) view.findViewById(R.id.tv_agency_info);

        departureTime = (TextView) view.findViewById(R.id.departureTime);
        departure = (TextView) view.findViewById(R.id.departure);
        departureInfo = (TextView) view.findViewById(R.id.departureInfo);

        arrivalTime = (TextView) view.findViewById(R.id.arrivalTime);
        arrival = (TextView) view.findViewById(R.id.arrival);
        arrivalInfo = (TextView) view.findViewById(R.id.arrivalInfo);

        TicketModel ticket = airSearch.tickets.get(position);
        buyUrl = ticket.url;

        tvPrice.setText("" + ticket.priceInt);
        // gatesInfo is keyed by the gate id as a string, so the int is concatenated onto an empty
        // string. An unknown gate leaves the agency views as the layout defines them.
        GatesInfoModel gate = airSearch.gatesInfo.get("" + ticket.gateId);
        if (gate != null) {
            tvAgency.setText(gate.label);
            // Built as HTML. The phone and payment parts are each prefixed with <br>, so
            // Html.fromHtml puts them on separate lines. A null or empty phone or payment array is
            // skipped.
            String gateInfo = "";
            if (gate.workingHours != null) gateInfo += getString(R.string.working) + gate.workingHours;
            if (gate.phone != null && gate.phone.length > 0)
                gateInfo += "<br> " + getString(R.string.phone) + TextUtils.join(", ", gate.phone);
            if (gate.paymentMethods != null && gate.paymentMethods.length > 0)
                gateInfo += "<br> " + getString(R.string.payment_methods) + TextUtils.join(", ", gate.paymentMethods);
            tvAgencyInfo.setText(Html.fromHtml(gateInfo));
        }
        // Only the first direct flight is shown. With none, the flight number, times, airports and
        // photo are never set.
        if (ticket.directFlights != null && ticket.directFlights.size() > 0) {
            FlightModel flight = ticket.directFlights.get(0);
            tvFlightNumber.setText("" + flight.number);
            tvDuration.setText(flight.getDuration());

            arrival.setText(flight.arrival);
            arrivalTime.setText(flight.arrivalDate + " " + flight.arrivalTime);
            // The airport map is keyed by IATA code. A missing entry leaves the info line unset.
            airport = airSearch.airports.get(flight.arrival);
            if (airport != null)
                arrivalInfo.setText(airport.name + " " + airport.country);
            departure.setText(flight.departure);
            departureTime.setText(flight.departureDate + " " + flight.departureTime);
            airport = airSearch.airports.get(flight.departure);
            if (airport != null)
                departureInfo.setText(airport.name + " " + airport.country);
            // image size in pixels for 300x150 dp
            Resources r = getResources();
            // applyDimension converts dp to pixels for the screen density. For example, 300 dp at
            // density 2.0 gives 600 pixels, and the int cast truncates any fraction.
            widthPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
            heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics());
            // The photo is requested only when the arrival code is not empty.
            if (!"".equals(flight.arrival)) {
                // city photo of the arrival airport: {WIDTH}x{HEIGHT}/{IATA}.jpg
                String urlImage = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg";
                // Fills the URL template. For example, 600 by 300 pixels with arrival code LED
                // give the path 600x300/led.jpg, because the code is lower-cased.
                urlImage = urlImage.replace("{WIDTH}", String.valueOf(widthPixels)).replace("{HEIGHT}", String.valueOf(heightPixels)).replace("{IATA}", flight.arrival.toLowerCase());
                // Picasso loads the image asynchronously into ivTown, and noFade shows it without
                // the fade-in animation.
                Picasso.with(getActivity()).load(urlImage).noFade().into(ivTown);
            }
        }
        // кнопка купить
        view.findViewById(R.id.but_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AirGetUrlBuyHttp http = new AirGetUrlBuyHttp();
                // getUrl runs inside the click handler on the main thread. Its result replaces
                // buyUrl before the buy fragment is created.
                buyUrl = http.getUrl(buyUrl, airSearch.searchId);
                AirTicketsBuy fragment = AirTicketsBuy.newInstance(buyUrl);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The transaction is added to the back stack, so Back returns to this ticket's
                // details.
                transaction.replace(R.id.container, fragment, "TAG_AIR_TICKETS_BUY");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

}
