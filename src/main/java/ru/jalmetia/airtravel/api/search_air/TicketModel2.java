/*
 * Holds a ticket's overall totals, maps of prices and order urls, and its flight lists, and copies
 * them through a Parcel. Maps are written as a count followed by key/value pairs, and CREATOR
 * rebuilds them into new HashMaps, reading in the same order.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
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
        // Each map is stored as its size and then alternating keys and values, e.g.
        // {"A":1.0,"B":2.0} becomes 2, "A", 1.0, "B", 2.0.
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

    public static final Creator<TicketModel2> CREATOR = new Creator<TicketModel2>() {
        @Override
        public TicketModel2 createFromParcel(Parcel in) {
            // Fields not written to the parcel keep their defaults here: filtredNativePrices is
            // null and both boolean flags are false.
            TicketModel2 ticket = new TicketModel2();
            ticket.total = in.readDouble();
            ticket.totalWithFilters = in.readDouble();
            ticket.nativePrices = new HashMap<>();
            // The loop counts the stored size down to zero and reads one key/value pair per pass,
            // so a size of 0 leaves an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                ticket.nativePrices.put(in.readString(), in.readDouble());
            }
            ticket.orderUrls = new HashMap<>();
            for (int i = in.readInt(); i > 0; i--) {
                ticket.orderUrls.put(in.readString(), in.readInt());
            }
            ticket.directFlights = in.createTypedArrayList(FlightModel.CREATOR);
            ticket.returnFlights = in.createTypedArrayList(FlightModel.CREATOR);
            ticket.mainAirline = in.readString();
            return ticket;
        }

        @Override
        public TicketModel2[] newArray(int size) {
            return new TicketModel2[size];
        }
    };
}
