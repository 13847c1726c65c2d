/*
 * Lists the offers of one ticket search and opens the details of a tapped offer. The search model
 * is stored in the arguments as a Gson JSON string and rebuilt in onCreate. It is handed to
 * AirPriceArrayAdapter once the activity exists. On a tap, the model and the row position go to
 * AirTicketsInfo, which replaces this list in R.id.container.
 */
package ru.jalmetia.airtravel;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import ru.jalmetia.airtravel.api.search_air.AirPriceArrayAdapter;
import ru.jalmetia.airtravel.api.search_air.SearchAirModel;

/**
 * The offers of a ticket search, one row each. A row opens its details.
 */
public class AirTickets extends ListFragment {
    private static final String ARG_SEARCH = "ARG_SEARCH";
    SearchAirModel airSearch;

    public static AirTickets newInstance(SearchAirModel airSearch) {
        AirTickets fragment = new AirTickets();
        Bundle args = new Bundle();
        // The model is kept as JSON text rather than a Parcelable, so onCreate must parse it back
        // with the same class.
        args.putString(ARG_SEARCH, new Gson().toJson(airSearch));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        airSearch = new Gson().fromJson(getArguments().getString(ARG_SEARCH), SearchAirModel.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new AirPriceArrayAdapter(getActivity(), airSearch));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The detail screen receives the whole search plus the tapped row index, not a single
        // offer.
        AirTicketsInfo fragment = AirTicketsInfo.newInstance(airSearch, position);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, AirTicketsInfo.TAG_AIR_TICKETS_INFO);
        // With the back stack entry, Back returns to this list instead of leaving the activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
