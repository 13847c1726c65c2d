/*
 * Resolves the booking link for one flight offer. getUrl stores the offer's url key and the search
 * id in fields, starts GetTask and waits on get() for the result. The task runs getRequest, which
 * asks clicks/<url>.json under that search and returns the response's "url" value. Any failure
 * along the way yields "".
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalmetia.airtravel.utils.HttpUtils;

public class AirGetUrlBuyHttp {
    /**
     * Both fields are set by getUrl before the task starts, and getRequest reads them on the
     * background thread.
     */
    String url;
    String searchId;

    String getRequest() {

        URI uri = null;
        // Returned unchanged when building the URI, the request or the JSON parsing fails, or when
        // the status is not 200.
        String urlBuy = "";
        HttpURLConnection urlConnection = null;

        try {
            uri = new URIBuilder()
                    .setScheme("http")
                    .setHost("api.travelpayouts.com")
                    .setPath("/v1/flight_searches/" + searchId + "/clicks/" + url + ".json")
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        try {
            // This local url shadows the field, which has already been placed into the path above.
            URL url = uri.toURL();
            // Create connection
            urlConnection = (HttpURLConnection) url.openConnection();

            // узнаем код ответа
            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                Log.v("bestPrices", responseString);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseString);
                    urlBuy = jsonObj.optString("url");
                } catch (JSONException e) {
                    Log.e("bestPrices", "Error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return urlBuy;
    }

    public String getUrl(String url, String searchId) {
        this.url = url;
        this.searchId = searchId;
        String result = "";
        GetTask getTask = new GetTask();
        try {
            // get() makes getUrl wait until doInBackground returns. On interruption or an
            // execution failure, result stays "".
            result = getTask.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    class GetTask extends AsyncTask< String, Void, String > {

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                result = getRequest();
            } catch (Exception e) {
                result = "";
                e.printStackTrace();
            }
            return result;
        }
    }
}
