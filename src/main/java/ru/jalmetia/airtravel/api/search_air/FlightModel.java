/*
 * Holds one flight leg as Gson reads it, with snake_case keys mapped through SerializedName. The
 * duration helpers format the duration field in different units. The timestamp helpers derive
 * minutes or hours from the local departure and arrival timestamps, taken as seconds. CREATOR
 * rebuilds a flight by reading fields in exactly the order writeToParcel writes them.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FlightModel implements Parcelable {
    public String departure;
    public Integer delay;
    @SerializedName("departure_date")
    public String departureDate;
    @SerializedName("local_departure_timestamp")
    public Long localDeparture;
    public String arrival;
    @SerializedName("departure_time")
    public String departureTime;
    public String aircraft;
    public Integer duration;
    @SerializedName("arrival_time")
    public String arrivalTime;
    @SerializedName("local_arrival_timestamp")
    public Long localArrival;

    @SerializedName("arrival_date")
    public String arrivalDate;
    public Integer number;
    @SerializedName("operating_carrier")
    public String operatingCarrier;

    public String getDuration() {
        // Treats duration as minutes: 135 gives "2:15". A null duration throws
        // NullPointerException on unboxing.
        return String.format("%d:%02d", duration / 60, duration % 60);
    }

    public String getDurationHMS() {
        // Treats duration as seconds: 3725 gives "1:02:05".
        return String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60));
    }

    public String getDurationHM() {
        // Also treats duration as seconds but drops them: 3725 gives "1:02".
        return String.format("%d:%02d", duration / 3600, (duration % 3600) / 60);
    }

    public int getArrivalInMinutesFromDayBeginning() {
        // Converts the seconds to int, takes whole minutes, then wraps at 1440 minutes per day.
        // For example, 90000 s gives 1500 min, and 1500 % 1440 is 60, which is 01:00.
        return localArrival.intValue() / 60 % 1440;
    }

    public Long getArrivalInHoursFromDayBeginning() {
        // Hour of day from the seconds value: 90000 / 3600 is 25, and 25 % 24 is 1.
        return (localArrival / 3600) % 24;
    }

    public Long getArrivalInMinutes() {
        return localArrival / 60;
    }

    public Long getDepartureInMinutes() {
        return localDeparture / 60;
    }

    public int getDepartureInMinutesFromDayBeginning() {
        // Same arithmetic as the arrival version: 90000 s gives 60 minutes past the day's start.
        return localDeparture.intValue() / 60 % 1440;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departure);
        // writeInt and writeLong unbox their values, so a null delay, duration, number or
        // timestamp throws NullPointerException while parceling.
        dest.writeInt(this.delay);
        dest.writeString(this.departureDate);
        dest.writeLong(this.localDeparture);
        dest.writeString(this.arrival);
        dest.writeString(this.departureTime);
        dest.writeString(this.aircraft);
        dest.writeInt(this.duration);
        dest.writeString(this.arrivalTime);
        dest.writeLong(this.localArrival);
        dest.writeString(this.arrivalDate);
        dest.writeInt(this.number);
        dest.writeString(this.operatingCarrier);
    }

    public static final Creator<FlightModel> CREATOR = new Creator<FlightModel>() {
        @Override
        public FlightModel createFromParcel(Parcel in) {
            FlightModel flight = new FlightModel();
            flight.departure = in.readString();
            // Each read must match the write order above field for field; moving one line on
            // either side shifts every later value into the wrong field.
            flight.delay = in.readInt();
            flight.departureDate = in.readString();
            flight.localDeparture = in.readLong();
            flight.arrival = in.readString();
            flight.departureTime = in.readString();
            flight.aircraft = in.readString();
            flight.duration = in.readInt();
            flight.arrivalTime = in.readString();
            flight.localArrival = in.readLong();
            flight.arrivalDate = in.readString();
            flight.number = in.readInt();
            flight.operatingCarrier = in.readString();
            return flight;
        }

        @Override
        public FlightModel[] newArray(int size) {
            return new FlightModel[size];
        }
    };
}
