/*
 * Holds one price offer: its agent gate code, sign, url, airline, price, total duration, and its
 * outbound and return flight lists. writeToParcel writes these in declaration order, so anything
 * reading the Parcel has to follow the same order, reading the flight lists through
 * FlightModel.CREATOR.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AirPriceListModel implements Parcelable {
    public int gateId; // agent code
    public String sign;
    public String url;

    public String airline;
    public int priceInt; // price

    public int totalDuration;
    public List< FlightModel > directFlights;
    public List< FlightModel > returnFlights;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gateId);
        dest.writeString(this.sign);
        dest.writeString(this.url);
        dest.writeString(this.airline);
        dest.writeInt(this.priceInt);
        dest.writeInt(this.totalDuration);
        // writeTypedList calls writeToParcel on each FlightModel, so a flight with null boxed
        // fields throws here.
        dest.writeTypedList(this.directFlights);
        dest.writeTypedList(this.returnFlights);
    }
}
