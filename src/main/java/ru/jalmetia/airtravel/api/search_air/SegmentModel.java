/*
 * Carries one flight segment across Android parcels: writeToParcel writes the three strings, and
 * CREATOR reads them back in the same order into the constructor, whose parameter order is date,
 * destination, origin.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One flight of a search: its date (yyyy-MM-dd) and the two airport codes.
 */
public class SegmentModel implements Parcelable {
    public String date;
    public String destination;
    public String origin;

    public SegmentModel(String date, String destination, String origin) {
        this.date = date;
        this.destination = destination;
        this.origin = origin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(destination);
        dest.writeString(origin);
    }

    public static final Creator<SegmentModel> CREATOR = new Creator<SegmentModel>() {
        @Override
        public SegmentModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads land on date, destination
            // and origin exactly as they were written; reordering either side would swap the
            // airports.
            return new SegmentModel(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SegmentModel[] newArray(int size) {
            return new SegmentModel[size];
        }
    };
}
