/*
 * Shows cheap fares for the route and dates passed in as a Parcelable. onCreate restores the
 * parameter. onActivityCreated reads the saved currency and starts BestPricesTask. The task fills
 * the fragment's prices list through BestPricesHttp off the main thread, and onPostExecute
 * attaches the adapter to that same list, but only while the fragment is still added.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;
import java.util.List;

import ru.jalmetia.airtravel.api.best_price.BestPricesArrayAdapter;
import ru.jalmetia.airtravel.api.best_price.BestPricesHttp;
import ru.jalmetia.airtravel.api.best_price.BestPricesModel;
import ru.jalmetia.airtravel.api.best_price.BestPricesParam;

/**
 * The cheapest known fares of the route and dates, in the currency chosen in Settings.
 */
public class AirBestPrices extends ListFragment {
    private static final String ARG_PARAM = "ARG_PARAM";
    BestPricesParam param;
    private final List<BestPricesModel> prices = new ArrayList<>();

    public static AirBestPrices newInstance(BestPricesParam param) {
        AirBestPrices fragment = new AirBestPrices();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = getArguments().getParcelable(ARG_PARAM);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the hosting activity's private preferences. Without a saved "currency" value, the
        // request and the row labels use "RUB".
        String currency = getActivity().getPreferences(Activity.MODE_PRIVATE).getString("currency", "RUB");
        new BestPricesTask().execute(currency);
    }

    class BestPricesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // getBestPrices appends to the prices field in place. The currency is returned so that
            // onPostExecute can label the rows with it.
            new BestPricesHttp(param).getBestPrices(prices, params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(String currency) {
            // The fragment may have been detached while the request ran, and getActivity() would
            // then be null, so no adapter is set.
            if (isAdded()) {
                setListAdapter(new BestPricesArrayAdapter(getActivity(), prices, currency));
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
