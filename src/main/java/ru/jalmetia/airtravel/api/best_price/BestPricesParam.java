/*
 * Carries origin, destination and both dates between screens as a Parcelable, with plain getters
 * and setters. writeToParcel and CREATOR handle the four strings in the same order; a change to
 * one without the other would swap fields. Any field may be null, and BestPricesHttp then leaves
 * that parameter out of the query.
 */
package ru.jalmetia.airtravel.api.best_price;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Route and dates of a flight search: airport codes and yyyy-MM-dd dates.
 */
public class BestPricesParam implements Parcelable {
    private String origin;
    private String destination;
    private String departDate;
    private String returnDate;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDepartDate() {
        return departDate;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel. writeString accepts null, so unset fields come
        // back as null.
        dest.writeString(origin);
        dest.writeString(destination);
        dest.writeString(departDate);
        dest.writeString(returnDate);
    }

    /**
     * Parcelable requires this exact public static name. getParcelable uses it to rebuild the
     * object from the arguments Bundle.
     */
    public static final Creator<BestPricesParam> CREATOR = new Creator<BestPricesParam>() {
        @Override
        public BestPricesParam createFromParcel(Parcel in) {
            BestPricesParam param = new BestPricesParam();
            param.origin = in.readString();
            param.destination = in.readString();
            param.departDate = in.readString();
            param.returnDate = in.readString();
            return param;
        }

        @Override
        public BestPricesParam[] newArray(int size) {
            return new BestPricesParam[size];
        }
    };
}
