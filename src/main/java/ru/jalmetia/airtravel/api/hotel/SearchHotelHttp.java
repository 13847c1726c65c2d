/*
 * Runs a two-step hotel search over HTTP. getHotels asks start.json to begin a search built from
 * the HotelParam and reads back a searchId. getResultFind then polls getResult.json with that id
 * until the results are ready, appends each parsed hotel to the caller's list and advances the
 * caller's progress bar. searchId, hotelSearch and progressBar are fields that getHotels sets and
 * getResultFind reads, so getResultFind relies on getHotels running first. Every failure is logged
 * and swallowed, which leaves the list as it was or partly filled.
 */
package ru.jalmetia.airtravel.api.hotel;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalmetia.airtravel.utils.HttpUtils;

public class SearchHotelHttp {
    Context context;
    HotelParam param;
    /**
     * Taken from the start response; optString gives "" when the key is absent, and that value
     * still goes into the result query.
     */
    String searchId;
    private ProgressBar progressBar;

    List<SearchHotelModel> hotelSearch; // результат поиска отелей


    public SearchHotelHttp(Context context, HotelParam param) {
        this.context = context;
        this.param = param;
    }

    /**
     * Keeps a reference to the caller's list and adds hotels to it, so the caller sees the results
     * in its own list. A start response other than 200 adds nothing.
     */
    public void getHotels(List<SearchHotelModel> hotelSearch, ProgressBar progressBar) {
        this.hotelSearch = hotelSearch; // получим результаты и занесем в объект
        this.progressBar = progressBar;
        // If the URL is malformed, url stays null, openConnection throws NullPointerException and
        // the outer catch ends the call.
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL("http://engine.hotellook.com/api/v2/search/start.json?" + param.generateParams());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
                // Create connection
                urlConnection = (HttpURLConnection) url.openConnection();

                // getResponseCode sends the request and blocks until the server answers.
                int responseCode = urlConnection.getResponseCode();

                Log.e("getHotels", "responseCode " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(responseString);
                        searchId = jsonObj.optString("searchId");
                        // Runs while the start connection is still open; the finally block closes
                        // that connection only after polling and parsing are done.
                        getResultFind();


                    } catch (JSONException e) {

                        Log.e("getRequest", "Error " + e.getMessage());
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
    }

    /**
     * Polls getResult.json with a fresh connection on each pass, a second apart while the server
     * answers 409 (search not finished). Any other code but 200 ends it with no results.
     */
    void getResultFind() {
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL("http://engine.hotellook.com/api/v2/search/getResult.json?"
                    + param.generateParamsResult(searchId));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            // Create connection; repeat until the results are ready
            while (true) {
                // Each pass opens a fresh connection, since one HttpURLConnection carries a single
                // request and response.
                urlConnection = (HttpURLConnection) url.openConnection();

                int responseCode = urlConnection.getResponseCode();

                Log.e("getResultFind", "responseCode " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    break;
                }
                // Closes the rejected connection before retrying or giving up, so only the 200
                // connection stays open for reading.
                urlConnection.disconnect();
                // There is no attempt limit: polling goes on for as long as the server keeps
                // answering 409.
                if (responseCode != HttpURLConnection.HTTP_CONFLICT) {
                    return;
                }
                // An InterruptedException from this sleep lands in the outer catch and ends the
                // search with no results.
                Thread.sleep(1000);
            }

            String responseString = HttpUtils.readStream(urlConnection.getInputStream());
            Log.v("getResultFind", responseString);
            urlConnection.disconnect();
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(responseString);


                JSONArray jsonArray = jsonObj.getJSONArray("result");
                // Max is the hotel count plus 10, and each parsed hotel adds one. For example, 25
                // hotels set the max to 35 and this loop advances the bar by 25.
                progressBar.setMax(jsonArray.length() + 10);
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);


                        // getString returns the element as JSON text. Gson maps it to
                        // SearchHotelModel, with "id" going into hotelId.
                        String json = jsonArray.getString(i);
                        SearchHotelModel hotel = new Gson().fromJson(json,
                                new TypeToken<SearchHotelModel>() {
                                }.getType());
                        hotelSearch.add(hotel);
                        progressBar.incrementProgressBy(1);
                    }
                    Log.v("getResultFind", "airSearch :");
                }
            } catch (JSONException e) {
                Log.e("getResultFind", "Error " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("getResultFind", "Error " + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
