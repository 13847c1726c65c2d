/*
 * Holds hotel search inputs, travels between screens as a Parcelable, and builds the signed query
 * strings for a search's two requests. generateParams starts the search, and generateParamsResult
 * fetches the results of a search id. Both collect parameters in a TreeMap so the names come out
 * sorted, and signedQuery relies on that order to hash the values. The parcel methods write and
 * read all ten fields in one fixed order.
 */
package ru.jalmetia.airtravel.api.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import ru.jalmetia.airtravel.Consts;
import ru.jalmetia.airtravel.utils.LocaleUtils;
import ru.jalmetia.airtravel.utils.MD5;

/**
 * Parameters of a hotel search: a city or one hotel, yyyy-MM-dd dates, guests and currency.
 */
public class HotelParam implements Parcelable {
    /**
     * Sent only when hotelId is 0.
     */
    public int cityId;
    public int hotelId;
    /**
     * Not part of either query, only carried in the parcel.
     */
    public int locationId;
    public String checkIn;
    public String checkOut;
    /**
     * dateIn and dateOut travel in the parcel but are not sent; the queries use the checkIn and
     * checkOut strings.
     */
    public long dateIn;
    public long dateOut;
    /**
     * Defaults: one adult, no children and currency RUB, unless the caller changes them.
     */
    public int adultsCount = 1;
    public int childrenCount;
    public String currency = "RUB";

    /**
     * Query of the search start request. A picked hotel is searched by its id, else the city.
     */
    public String generateParams() {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("adultsCount", String.valueOf(adultsCount));
        // checkIn and checkOut must be non-null, because signedQuery passes every value to
        // URLEncoder.encode, which throws a NullPointerException on null.
        params.put("checkIn", checkIn);
        params.put("checkOut", checkOut);
        params.put("childrenCount", String.valueOf(childrenCount));
        // A hotelId of 0 means no hotel was picked, so cityId is sent instead, even when it is
        // also 0.
        if (hotelId != 0) {
            params.put("hotelId", String.valueOf(hotelId));
        } else {
            params.put("cityId", String.valueOf(cityId));
        }
        params.put("currency", currency);
        params.put("customerIP", Consts.SEARCH_USER_IP);
        params.put("lang", LocaleUtils.getLanguage());
        // Keys sort as adultsCount, checkIn, checkOut, childrenCount, cityId, currency,
        // customerIP, lang. With the defaults, the signed string is
        // token:marker:1:<checkIn>:<checkOut>:0:<cityId>:RUB:<ip>:<lang>.
        return signedQuery(params);
    }

    /**
     * Query of the result request of the search searchId, cheapest first.
     */
    public String generateParamsResult(String searchId) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("searchId", searchId);
        // Keys sort as searchId, sortAsc, sortBy, so the signed string is
        // token:marker:<searchId>:1:price.
        params.put("sortAsc", "1");
        params.put("sortBy", "price");
        return signedQuery(params);
    }

    /**
     * Signed like SearchAirParam: md5 of token, marker, then the values in the order of their names.
     */
    private String signedQuery(TreeMap<String, String> params) {
        StringBuilder signature = new StringBuilder();
        signature.append(Consts.API_AIR_TOKEN).append(":").append(Consts.API_AIR_MARKER);
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Values enter the signature raw but the query URL-encoded, so the hash covers the
                // unencoded text.
                signature.append(":").append(param.getValue());
                query.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8")).append("&");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        // The trailing "&" of the last pair joins marker to the query. Marker and signature are
        // not in the map, so they are not sorted among the other names.
        query.append("marker=").append(Consts.API_AIR_MARKER);
        // Goes last and is the MD5 of the colon-joined string built above.
        query.append("&signature=").append(MD5.getInstance().hash(signature.toString()));
        return query.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel field for field.
        dest.writeInt(cityId);
        dest.writeInt(hotelId);
        dest.writeInt(locationId);
        dest.writeString(checkIn);
        dest.writeString(checkOut);
        dest.writeLong(dateIn);
        dest.writeLong(dateOut);
        dest.writeInt(adultsCount);
        dest.writeInt(childrenCount);
        dest.writeString(currency);
    }

    public static final Creator<HotelParam> CREATOR = new Creator<HotelParam>() {
        @Override
        public HotelParam createFromParcel(Parcel in) {
            HotelParam param = new HotelParam();
            param.cityId = in.readInt();
            param.hotelId = in.readInt();
            param.locationId = in.readInt();
            param.checkIn = in.readString();
            param.checkOut = in.readString();
            param.dateIn = in.readLong();
            param.dateOut = in.readLong();
            param.adultsCount = in.readInt();
            param.childrenCount = in.readInt();
            param.currency = in.readString();
            return param;
        }

        @Override
        public HotelParam[] newArray(int size) {
            return new HotelParam[size];
        }
    };
}
