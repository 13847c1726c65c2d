/*
 * Runs a flight search against the remote API in two blocking steps on the calling thread.
 * getTickets posts the request body built by SearchAirParam, stores the returned currency rates in
 * the shared SearchAirModel and hands the returned search id to getResultFind. getResultFind then
 * polls the results endpoint again and again. On each pass it merges airports, airlines and gate
 * details into the model's maps, appends one TicketModel per priced proposal and advances the
 * supplied ProgressBar. The model and progress bar are kept in fields that getTickets sets, so
 * getResultFind relies on getTickets having run first.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalmetia.airtravel.utils.HttpUtils;

public class SearchAirHttp {

    Context context;
    /**
     * Result model that both request steps fill in; it is reassigned on each getTickets call.
     */
    SearchAirModel airSearch;
    SearchAirParam param;
    private ProgressBar progressBar;

    public SearchAirHttp(Context context, SearchAirParam param) {
        this.context = context;
        this.param = param;
    }

    /**
     * Stores the target model and progress bar, then sends the search request. Every exception is
     * caught and printed, so the method returns normally whether or not any results arrived.
     */
    public void getTickets(SearchAirModel airSearch, ProgressBar progressBar) {
        //http://api.travelpayouts.com/v1/flight_search

        this.airSearch = airSearch;
        this.progressBar=progressBar;
        URI uri = null;
        try {
            uri = new URIBuilder()
                    .setScheme("http")
                    .setHost("api.travelpayouts.com")
                    .setPath("/v1/flight_search")
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;

        try {
            URL url = uri.toURL();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // The connection is opened before the body is written, and the body is the JSON from
            // param.generateJson encoded as UTF-8 bytes.
            urlConnection.connect();
            String jsonstr = param.generateJson();
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonstr.getBytes("UTF-8"));
            os.flush();
            os.close();

            int statusCode = urlConnection.getResponseCode();
            // Only an HTTP 200 response is parsed; with any other status the model gets no
            // currency rates and polling never starts.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                Log.v("bestPrices", responseString);
                try {
                    JSONObject jsonObj = new JSONObject(responseString);
                    // getString throws when "currency_rates" is absent, which skips polling. The
                    // value is re-parsed by Gson into a String-to-Double map.
                    String curRates = jsonObj.getString("currency_rates");
                    airSearch.currencyRates = new Gson().fromJson(curRates, new TypeToken<HashMap<String, Double>>() {
                    }.getType());
                    String searchId = jsonObj.optString("search_id");
                    // Polling runs inside this try, so this first connection stays open until
                    // getResultFind returns and the finally block disconnects it.
                    getResultFind(searchId);
                } catch (JSONException e) {
                    Log.e("getRequest", "Error " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Records the search id in the model and polls the results URL, which carries the id as its
     * uuid query parameter. Each pass opens its own connection, and whatever each response yields
     * is added to the model on top of earlier passes.
     */
    void getResultFind(String searchId) {
        airSearch.searchId = searchId;
        URI uri = null;
        try {
            uri = new URIBuilder()
                    .setScheme("http")
                    .setHost("api.travelpayouts.com")
                    .setPath("/v1/flight_search_results")
                    .setParameter("uuid", searchId)
                    .build();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;

        try {
            URL url = uri.toURL();
            // poll the results until the server returns an empty answer or an error
            while (true) {
                urlConnection = (HttpURLConnection) url.openConnection();
                // A non-200 status ends polling at once, and the finally block then disconnects
                // this connection.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                String responseString = HttpUtils.readStream(urlConnection.getInputStream());
                Log.v("getResultFind", responseString);
                // A body under three characters, such as "[]" or "{}" (length 2), is the empty
                // answer that ends polling.
                if (responseString.length() < 3) {
                    return;
                }
                // The connection is closed before parsing because the next pass opens a fresh one
                // at the top of the loop.
                urlConnection.disconnect();
                // A parse failure is logged and drops only the rest of this response; the loop
                // still goes on to the next poll.
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    // The maximum is reset on every poll to the chunk count plus 10, e.g. a
                    // response with 5 chunks sets it to 15.
                    progressBar.setMax(jsonArray.length() + 10);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Chunks with no "proposals" key, or with an empty one, are skipped and do
                        // not advance the progress bar.
                        if (jobj.has("proposals")) {
                            JSONArray jpropArray = jobj.getJSONArray("proposals");
                            if (jpropArray.length() == 0) continue;
                            String sairports = jobj.optString("airports");
                            // Airports, airlines and gate details from each chunk are merged into
                            // the shared model maps with putAll, so a key already present is
                            // replaced by the later chunk's entry.
                            Map<String, AirportModel> airport = new Gson().fromJson(sairports, new TypeToken<Map<String, AirportModel>>() {
                            }.getType());
                            if (airport.size() > 0)
                                airSearch.airports.putAll(airport);

                            String sairlines = jobj.optString("airlines");
                            Map<String, AirlineModel> airlines = new Gson().fromJson(sairlines, new TypeToken<Map<String, AirlineModel>>() {
                            }.getType());
                            if (airlines.size() > 0)
                                airSearch.airlines.putAll(airlines);

                            String sgatesInfo = jobj.optString("gates_info");
                            Log.v("gates_info", sgatesInfo);
                            Map<String, GatesInfoModel> gatesInfo = new Gson().fromJson(sgatesInfo, new TypeToken<Map<String, GatesInfoModel>>() {
                            }.getType());
                            if (gatesInfo.size() > 0)
                                airSearch.gatesInfo.putAll(gatesInfo);

                            // Each ticket starts with the chunk's city distance and the id of the
                            // first gate listed under meta.gates, so every proposal in this chunk
                            // is attributed to that gate.
                            TicketModel ticket = new TicketModel();
                            ticket.cityDistance = jobj.optInt("city_distance");
                            JSONObject metaObj = jobj.getJSONObject("meta");
                            JSONArray jgates = metaObj.getJSONArray("gates");
                            JSONObject jgateObj = jgates.getJSONObject(0);
                            ticket.gateId = jgateObj.optInt("id");

                            for (int iprop = 0; iprop < jpropArray.length(); iprop++) {
                                JSONObject jobjProp = jpropArray.getJSONObject(iprop);
                                ticket.sign = jobjProp.optString("sign");
                                ticket.totalDuration = jobjProp.optInt("total_duration");
                                ticket.maxStopDuration = jobjProp.optInt("max_stop_duration");
                                ticket.maxStop = jobjProp.optInt("max_stops");
                                JSONObject termsObj = jobjProp.getJSONObject("terms");
                                // Terms are keyed by the gate id as a string, so gate 20 reads
                                // terms["20"]. getJSONObject throws when that key is missing,
                                // which ends parsing of this response.
                                JSONObject termsItem = termsObj.getJSONObject(ticket.gateId + "");
                                ticket.price = termsItem.optString("price");
                                ticket.priceInt = termsItem.optInt("unified_price");
                                ticket.url = termsItem.optString("url");

                                // Proposals with a unified price of 0, or with none, are not
                                // added; their ticket object is reused and overwritten by the next
                                // proposal.
                                if (ticket.priceInt != 0) {
                                    JSONArray segmentArr = jobjProp.getJSONArray("segment");
                                    // The first segment's flight list becomes the outbound
                                    // flights. A second segment, when present, fills
                                    // returnFlights; otherwise returnFlights stays null.
                                    JSONObject flightsObj= segmentArr.getJSONObject(0);
                                    String flight =  flightsObj.getString("flight");
                                    ticket.directFlights = new Gson().fromJson(flight, new TypeToken<List<FlightModel>>() {
                                    }.getType());
                                    if(segmentArr.length()>1) {
                                        flightsObj= segmentArr.getJSONObject(1);
                                        flight =  flightsObj.getString("flight");
                                        ticket.returnFlights = new Gson().fromJson(flight, new TypeToken<List<FlightModel>>() {
                                        }.getType());
                                    }
                                    airSearch.tickets.add(ticket);
                                    // each added proposal keeps its own ticket
                                    TicketModel nextTicket = new TicketModel();
                                    nextTicket.cityDistance = ticket.cityDistance;
                                    nextTicket.gateId = ticket.gateId;
                                    ticket = nextTicket;
                                }

                            }//eod for proposals
                            // Progress advances by one for each chunk that had proposals, not for
                            // each ticket.
                            progressBar.incrementProgressBy(1);
                        }
                    }//eol for
                    Log.v("getResultFind", "airSearch :" + airSearch.toString());

                } catch (JSONException e) {
                    Log.e("getResultFind", "Error " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("getResultFind", "Error " + e.getMessage());
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

}
