/*
 * Holds the accumulated state of one flight search: its id, currency rates, lookup maps for
 * airlines, airports and gates, and the list of found tickets.
 */
package ru.jalmetia.airtravel.api.search_air;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAirModel {
    public String searchId;
    public Integer searchCacheTime;
    /**
     * Stays null until the first search response supplies rates, while the maps below start empty
     * so results can be merged straight in.
     */
    public Map<String, Double> currencyRates;
    public Map<String, AirlineModel> airlines = new HashMap<>();
    public Map<String, AirportModel> airports = new HashMap<>();
    public Map<String, GatesInfoModel> gatesInfo = new HashMap<>();
    public List<TicketModel> tickets = new ArrayList<>();

    /**
     * Falls back to 15 when no cache time has been set.
     */
    public Integer getSearchCacheTime() {
        if (searchCacheTime == null) {
            return 15;
        } else
            return searchCacheTime;
    }
}
