/*
 * Holds one airport as Gson reads it, with time_zone and average_rate mapped to camel-case fields.
 * The list adapter shows its name and country. writeToParcel writes all six strings in declaration
 * order, and any reader has to follow the same order.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AirportModel implements Parcelable {
    public String rates;
    @SerializedName("time_zone")
    public String timeZone;
    @SerializedName("average_rate")
    public String averageRate;
    public String city;
    public String country;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rates);
        dest.writeString(this.timeZone);
        dest.writeString(this.averageRate);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeString(this.name);
    }
}
