/*
 * Requests the cheapest fares from the flight data service and adds them to a caller's list. The
 * query is built from a BestPricesParam, the currency and the API token, and the JSON reply is
 * flattened into BestPricesModel objects. The network I/O blocks, so callers run it off the main
 * thread, as AirBestPrices does from an AsyncTask.
 */
package ru.jalmetia.airtravel.api.best_price;

import android.util.Log;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONObject;

import ru.jalmetia.airtravel.Consts;
import ru.jalmetia.airtravel.utils.HttpUtils;

/**
 * Asks the flight data service for the cheapest known fares of a route and its dates.
 */
public class BestPricesHttp {
    BestPricesParam param;

    public BestPricesHttp(BestPricesParam param) {
        this.param = param;
    }

    /**
     * Appends the fares in the order the service gives them. Errors are only logged.
     */
    public void getBestPrices(List<BestPricesModel> list, String currency) {
        HttpURLConnection urlConnection = null;
        try {
            URIBuilder builder = new URIBuilder()
                    .setScheme("http")
                    .setHost("api.travelpayouts.com")
                    .setPath("/v1/prices/cheap");
            addParameter(builder, "origin", param.getOrigin());
            addParameter(builder, "destination", param.getDestination());
            addParameter(builder, "depart_date", param.getDepartDate());
            addParameter(builder, "return_date", param.getReturnDate());
            addParameter(builder, "currency", currency);
            addParameter(builder, "token", Consts.API_AIR_TOKEN);
            URL url = builder.build().toURL();
            urlConnection = (HttpURLConnection) url.openConnection();
            // Any status other than 200 adds nothing and returns without logging, leaving the list
            // as it was.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                Log.v("bestPrices", responseString);
                // Fares sit two levels under "data": one object per destination, and inside it one
                // object per fare key. Both levels are walked, so every fare ends up in one flat
                // list.
                JSONObject data = new JSONObject(responseString).getJSONObject("data");
                Iterator<String> destinations = data.keys();
                while (destinations.hasNext()) {
                    JSONObject fares = data.getJSONObject(destinations.next());
                    Iterator<String> keys = fares.keys();
                    while (keys.hasNext()) {
                        // A field missing from the JSON keeps its Java default, 0 or null.
                        list.add(new Gson().fromJson(fares.getJSONObject(keys.next()).toString(), BestPricesModel.class));
                    }
                }
            }
        } catch (Exception e) {
            Log.e("bestPrices", "Error " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Disconnects on every path where a connection was opened, including after a failure.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * A null value leaves its name out of the query entirely, so unset route fields or dates are
     * simply omitted.
     */
    private void addParameter(URIBuilder builder, String name, String value) {
        if (value != null) {
            builder.setParameter(name, value);
        }
    }
}
