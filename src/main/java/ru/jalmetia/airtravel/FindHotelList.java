/*
 * Runs a hotel search for the HotelParam in the arguments and shows a progress bar until results
 * arrive. onCreateView binds the list and the bar, then may start SearchHotelTask. The task passes
 * the fragment's hotels list and the progress bar to SearchHotelHttp in the background. Afterwards
 * it hides the bar and attaches HotelArrayAdapter, which labels prices with the parameter's
 * currency.
 */
package ru.jalmetia.airtravel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import ru.jalmetia.airtravel.api.hotel.HotelArrayAdapter;
import ru.jalmetia.airtravel.api.hotel.HotelParam;
import ru.jalmetia.airtravel.api.hotel.SearchHotelHttp;
import ru.jalmetia.airtravel.api.hotel.SearchHotelModel;

/**
 * Runs a hotel search in the background and lists the hotels found.
 */
public class FindHotelList extends Fragment {
    private static final String ARG_PARAM = "ARG_PARAM";
    HotelParam hotelParam;
    private final List<SearchHotelModel> hotels = new ArrayList<>();
    private ListView listView;
    private ProgressBar progressBar;

    public static FindHotelList newInstance(HotelParam hotelParam) {
        FindHotelList fragment = new FindHotelList();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, hotelParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hotelParam = getArguments().getParcelable(ARG_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_hotel_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A first creation always searches. With saved state, a search runs only if this instance
        // holds no hotels yet, so a list already filled is reused without a new request.
        if (savedInstanceState == null || hotels.isEmpty()) {
            new SearchHotelTask().execute();
        }
        return view;
    }

    class SearchHotelTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Results are appended to the hotels field, which onPostExecute then shows.
            new SearchHotelHttp(getActivity(), hotelParam).getHotels(hotels, progressBar);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during the search, getActivity() would be null, so the
            // bar and the adapter are left alone.
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                listView.setAdapter(new HotelArrayAdapter(getActivity(), hotels, hotelParam.currency));
            }
        }
    }
}
