/*
 * Looks up cities and hotels that match a search text through lookup.json and appends them to the
 * list passed at construction. The request asks for both kinds and at most 20 results, with the
 * device language taken from LocaleUtils. Locations are added first as type 1 ("City"), then
 * hotels as type 2 ("Hotel"). The list is never cleared, so repeated calls accumulate entries. The
 * call blocks on network I/O. Failures are logged and swallowed, and any entries added before a
 * failure stay in the list.
 */
package ru.jalmetia.airtravel.api.hotel;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalmetia.airtravel.utils.HttpUtils;
import ru.jalmetia.airtravel.utils.LocaleUtils;

public class TownHttp {
    Context context;
    List< TownModel > list;

    public TownHttp(Context context, List< TownModel > list) {
        this.context = context;
        this.list = list;
    }

    public void getTown(String search) {
        URI uri = null;
        HttpURLConnection urlConnection = null;
        try {
            // URIBuilder percent-encodes the parameter values, so a search with spaces or
            // non-Latin letters forms a valid query string.
            uri = new URIBuilder()
                    .setScheme("http")
                    .setHost("engine.hotellook.com")
                    .setPath("/api/v2/lookup.json")
                    .setParameter("query", search)
                    .setParameter("lang", LocaleUtils.getLanguage())
                    .setParameter("lookFor", "both")
                    .setParameter("limit", "20")
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        try {
            // If building the URI failed, uri is null here and the resulting NullPointerException
            // goes to the outer catch.
            URL url = uri.toURL();

            // Create connection
            urlConnection = (HttpURLConnection) url.openConnection();

            // добавляем header к запросу
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.connect();
            // узнаем код ответа
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {


                String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                Log.v("getTown", responseString);
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(responseString);
                    // getString throws JSONException when "status" is missing, and the catch below
                    // ends parsing. The check that follows matches "ok" anywhere in the value.
                    String status = jsonObj.getString("status");
                    if (status.contains("ok")) {


                        // A missing "results" or "locations" throws before anything is added.
                        JSONObject jsonResult = jsonObj.getJSONObject("results");
                        JSONArray jsonArray = jsonResult.getJSONArray("locations");
                        // цикл для перечесления всех городов
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            TownModel townModel = new TownModel();
                            // optInt gives 0 and optString gives "" when a key is absent, so a
                            // sparse entry is still added.
                            townModel.type = 1;
                            townModel.typeName = "City";
                            townModel.id = jobj.optInt("id");
                            townModel.name = jobj.optString("cityName");
                            townModel.fullName = jobj.optString("fullName");
                            townModel.countryCode = jobj.optString("countryCode");
                            townModel.countryName = jobj.optString("countryName");
                            townModel.hotelsCount = jobj.optInt("hotelsCount");
                            list.add(townModel);
                        }
/// цикл для поиска отелей
                        jsonArray = jsonResult.getJSONArray("hotels");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            TownModel townModel = new TownModel();
                            townModel.type = 2;
                            townModel.typeName = "Hotel";
                            townModel.id = jobj.optInt("id");
                            townModel.name = jobj.optString("label");
                            townModel.fullName = jobj.optString("fullName");
                            // Hotel entries get locationId instead of the country fields and
                            // hotelsCount, which stay at their defaults.
                            townModel.locationId = jobj.optInt("locationId");
                            list.add(townModel);
                        }
                    }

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


}
