/*
 * Runs the ticket search for the given parameters while showing a map of the route and a progress
 * bar, then hands the result to the ticket list. onViewCreated starts the work only while
 * airSearch is null. It sets up the map, marking each segment's origin and destination from the
 * local airport database and joining them with a polyline, and launches GetSearchAirTask. The task
 * locks the screen orientation and fills airSearch in the background. It then sorts the tickets by
 * price, unlocks orientation and replaces the container with AirTickets. onDestroy also unlocks
 * orientation, which covers the case where the task has not finished.
 */
package ru.jalmetia.airtravel;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ru.jalmetia.airtravel.api.search_air.SearchAirHttp;
import ru.jalmetia.airtravel.api.search_air.SearchAirModel;
import ru.jalmetia.airtravel.api.search_air.SearchAirParam;
import ru.jalmetia.airtravel.api.search_air.SegmentModel;
import ru.jalmetia.airtravel.api.search_air.TicketModel;
import ru.jalmetia.airtravel.db.AirportDataSource;
import ru.jalmetia.airtravel.utils.MapUtils;
import ru.jalmetia.airtravel.utils.ScreenUtils;

public class AirTicketsLoad extends Fragment {
    public static final String ARG_PARAM = "ARG_PARAM_AIR_TICKETS";
    public static final String TAG_AIR_TICKETS_LOAD = "TAG_AIR_TICKETS_LOAD";

    /**
     * Search parameters from the arguments. If none were given this stays null, and the map then
     * shows no route or markers.
     */
    private SearchAirParam param;
    private GoogleMap googleMap;
    private ProgressBar progressBar;

    /**
     * Search result, assigned in the background task and read on the main thread in onPostExecute.
     * Once it is non-null, onViewCreated does not start another search.
     */
    private SearchAirModel airSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param = getArguments().getParcelable(ARG_PARAM);
        }
    }

    public static AirTicketsLoad newInstance(SearchAirParam param) {
        AirTicketsLoad fragment = new AirTicketsLoad();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    public AirTicketsLoad() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.air_tickets_load, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fragment fields outlive the view. Returning here from the back stack after a search only
        // sets the title again and does not search a second time.
        if (airSearch == null) getRequest();
        updateBar();
    }


    private void updateBar() {
        FragmentActivity fragmentActivity = getActivity();
        // The title is set only when the host is an ActionBarActivity that has a support action
        // bar.
        if (fragmentActivity instanceof ActionBarActivity) {
            ActionBarActivity actionBarActivity = (ActionBarActivity) fragmentActivity;
            ActionBar actionBar = actionBarActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.search_tickets);
            }
        }
    }

    private void getRequest() {
        // The map is prepared before the task starts, so the route is on screen during the search.
        setUpMapIfNeeded();
        GetSearchAirTask searchAirTask = new GetSearchAirTask();
        searchAirTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getMap can return null while the map is not ready, so setup is retried on each resume
        // until googleMap is non-null.
        setUpMapIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlocks orientation even if the task never reached onPostExecute.
        ScreenUtils.unlockScreenOrientation(getActivity());
    }

    private void setUpMapIfNeeded() {
        if (googleMap == null) {
            // The map is a child fragment of this layout, so it is found through the child
            // fragment manager.
            googleMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();

            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                setUpMap();
            }

        }
    }


    /**
     * Route points in segment order, each segment adding its origin and then its destination. The
     * location listener also appends the user's positions.
     */
    ArrayList<Location> listLocation = new ArrayList<Location>();

    private void setUpMap() {
        if (param != null) {
            AirportDataSource airportDS = new AirportDataSource(getActivity());
            // Both ends of every segment are added. For A to B then B to C, the list holds A, B,
            // B, C. Codes with no coordinates in the database are skipped.
            for (SegmentModel segment : param.segments) {
                LatLng latLng = airportDS.getLatLngIata(segment.origin);
                if (latLng != null) {
                    Location targetLocation = new Location("");//provider name is unecessary
                    targetLocation.setLatitude(latLng.latitude);
                    targetLocation.setLongitude(latLng.longitude);
                    listLocation.add(targetLocation);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude())).title(segment.origin));

                }
                latLng = airportDS.getLatLngIata(segment.destination);
                if (latLng != null) {
                    Location targetLocation = new Location("");//provider name is unecessary
                    targetLocation.setLatitude(latLng.latitude);
                    targetLocation.setLongitude(latLng.longitude);
                    listLocation.add(targetLocation);
                    googleMap.addMarker(new MarkerOptions().position(new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude())).title(segment.destination));
                }
            }
            //drawing the path
            drawPrimaryLinePath(listLocation);
            // The camera moves to the central point that MapUtils computes from all collected
            // locations.
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(MapUtils.GetCentralLocation(listLocation)));
        }

        // Each location update adds another marker and appends the position to listLocation. The
        // polyline was drawn once above and is not redrawn with these points.
        googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {

                googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("It's Me!"));
                listLocation.add(location);
            }
        });
    }

    /**
     * Draws a single polyline, 2 pixels wide, through the locations in list order.
     */
    private void drawPrimaryLinePath(ArrayList<Location> listLocsToDraw) {
        if (googleMap == null) return;
        if (listLocsToDraw.size() < 2) {
        }

        PolylineOptions options = new PolylineOptions();
        options.color(Color.parseColor("#CC0000FF"));
        options.width(2);
        options.visible(true);

        for (Location locRecorded : listLocsToDraw) {
            options.add(new LatLng(locRecorded.getLatitude(), locRecorded.getLongitude()));
        }
        googleMap.addPolyline(options);
    }

    class GetSearchAirTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // getActivity is called here on the background thread. param and progressBar are
                // passed so SearchAirHttp can use them.
                SearchAirHttp http = new SearchAirHttp(getActivity(), param);
                // Assigned before the request, so airSearch is non-null even if getTickets throws.
                // In that case the exception is only printed, and onPostExecute still runs with
                // whatever was filled in.
                airSearch = new SearchAirModel();
                http.getTickets(airSearch, progressBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not read the returned flag.
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locking orientation keeps a rotation from recreating the activity while the request
            // runs.
            ScreenUtils.lockScreenOrientation(getActivity());
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // If the fragment is no longer attached, the result is dropped and nothing else in
            // this method runs.
            if (!isAdded()) return;
            // The two increments mark the end of loading and the end of sorting.
            progressBar.incrementProgressBy(1);

            //Sort list tickets
            Collections.sort(airSearch.tickets, new Comparator<TicketModel>() {
                // Ascending by priceInt, so prices 5000, 3200 and 4100 become 3200, 4100 and 5000.
                // Equal prices return 0, and Collections.sort keeps their original order.
                public int compare(TicketModel model1, TicketModel model2) {
                    return (model1.priceInt > model2.priceInt) ? 1 : ((model1.priceInt < model2.priceInt) ? -1 : 0);
                }
            });
            progressBar.incrementProgressBy(1);
            ScreenUtils.unlockScreenOrientation(getActivity());
            AirTickets fragment = AirTickets.newInstance(airSearch);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, "TAG_AIR_TICKETS");
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the switch happen even after the activity's state was
            // saved, a case in which commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }
}
