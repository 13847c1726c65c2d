/*
 * Holds one gate's details as Gson parses them from a "gates_info" object of a search result, with
 * JSON keys mapped to fields through SerializedName, and flattens them into a Parcel.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GatesInfoModel implements Parcelable {

        public Integer rates;
        @SerializedName("airline_iatas")
        public String[] airlineIatas;
        public String label;
        @SerializedName("mobile_version")
        public Boolean mobileVersion;
        @SerializedName("average_rate")
        public String averageRate;
        public String[] phone;
        @SerializedName("working_hours")
        public String workingHours;
        @SerializedName("payment_methods")
        public String[] paymentMethods;
        @SerializedName("is_airline")
        public Boolean isAirline;
        @SerializedName("currency_code")
        public String currencyCode;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields go into the Parcel in this fixed order, which differs from declaration order
            // near the end (currencyCode is written before paymentMethods), so anything reading it
            // back has to follow this exact sequence. Both Booleans are flattened to 1 or 0, the
            // first as a byte and the second as an int.
            dest.writeInt(rates);
            dest.writeStringArray(airlineIatas);
            dest.writeString(label);
            dest.writeByte((byte) (mobileVersion ? 1 : 0));
            dest.writeString(averageRate);
            dest.writeStringArray(phone);
            dest.writeString(workingHours);
            dest.writeString(currencyCode);
            dest.writeStringArray(paymentMethods);
            dest.writeInt(isAirline ? 1 : 0);
        }
}
