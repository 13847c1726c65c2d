package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public class TicketModel2 implements Parcelable {
    private Double total;
    private Double totalWithFilters;
    private Map<String, Double> nativePrices; // сумма каждой возможной валюты
    private Map<String, Double> filtredNativePrices;
    private List<FlightModel> directFlights;
    private List<FlightModel> returnFlights;
    private Map<String, Integer> orderUrls;
    private boolean inFavorites = false;
    private boolean onlyAgenciesWithMobileInterface = false;
    private String mainAirline;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(total);
        dest.writeDouble(totalWithFilters);
        dest.writeInt(nativePrices.size());
        for (String key : nativePrices.keySet()) {
            dest.writeString(key);
            dest.writeDouble(nativePrices.get(key));
        }
        dest.writeInt(orderUrls.size());
        for (String key : orderUrls.keySet()) {
            dest.writeString(key);
            dest.writeInt(orderUrls.get(key));
        }
        dest.writeTypedList(directFlights);
        dest.writeTypedList(returnFlights);
        dest.writeString(mainAirline);
    }
}
