/*
 * Collects the passengers, trip class and route segments of a flight search and turns them into a
 * signed JSON request body. getSignature joins the credentials, locale, passenger counts, every
 * segment and the trip class with colons and hashes the result with MD5. generateJson and
 * generateJson1 both embed that signature in the body, the first by building the string by hand
 * and the second through JSONObject. The object can also be sent through a Parcel and rebuilt by
 * CREATOR.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalmetia.airtravel.Consts;
import ru.jalmetia.airtravel.utils.LocaleUtils;
import ru.jalmetia.airtravel.utils.MD5;

public class SearchAirParam implements Parcelable {

    /**
     * Passenger counts and trip class stay 0 until set.
     */
    private int adults = 0;
    private int children = 0;
    private int infants = 0;
    private int tripClass = 0;
    private String searchParamsHash;
    public ArrayList<SegmentModel> segments = new ArrayList<>();

    public void setPassengers(int _adults, int _children, int _infants) {
        adults = _adults;
        children = _children;
        infants = _infants;
    }

    /**
     * Each call appends a new segment rather than replacing one. Segments go into both the
     * signature and the body in this insertion order.
     */
    public void setSegment(String _date, String _destination, String _origin) {
        segments.add(new SegmentModel(_date, _destination, _origin));
    }

    public void setTripClass(Integer _tripClass) {
        tripClass = _tripClass;
    }

    /**
     * Only 0 maps to "Y"; every other value, such as 1 or 2, maps to "C".
     */
    public String getTripClass() {
        if (tripClass == 0)
            return "Y";
        else
            return "C";
    }

    public String getSignature() {
        // md5 of token, host, locale, marker, passengers, segments, trip class and user ip joined with ':'

        StringBuilder params = new StringBuilder();
        params.append("YOUR_API_TOKEN").append(":");
        params.append("ru.jalmetia.airtravel").append(":");
        params.append(LocaleUtils.getLanguage()).append(":");
        params.append("YOUR_MARKER").append(":");
        params.append(String.valueOf(adults)).append(":");
        params.append(String.valueOf(children)).append(":");
        params.append(String.valueOf(infants)).append(":");
        // Each segment adds date, destination and origin in that order. For example, one adult, no
        // children or infants, one segment and class 0 give
        // "...:1:0:0:<date>:<destination>:<origin>:Y:<user ip>".
        for (SegmentModel segment : segments) {
            params.append(segment.date).append(":");
            params.append(segment.destination).append(":");
            params.append(segment.origin).append(":");
        }
        params.append(getTripClass()).append(":");
        params.append(Consts.SEARCH_USER_IP);
        Log.d(getClass().getName(), "params: " + params.toString());

        String result = MD5.getInstance().hash(params.toString());
        Log.d(getClass().getName(), "getSignature: " + result);
        return result;
    }

    public String generateJson() {
        StringBuilder params = new StringBuilder();
        // getSignature runs at this point, so the signature reflects the current passengers,
        // segments and trip class each time the body is built.
        params.append("{\"signature\":\"" + getSignature() + "\",");
        params.append("\"marker\":\"YOUR_MARKER\",");
        params.append("\"host\":\"" + Consts.SEARCH_HOST + "\",");
        params.append("\"user_ip\":\"" + Consts.SEARCH_USER_IP + "\",");
        params.append("\"locale\":\"" + LocaleUtils.getLanguage() + "\",");
        params.append("\"trip_class\":\"" + getTripClass() + "\",");
        params.append("\"passengers\":{");
        params.append("\"adults\":" + adults + ",");
        params.append("\"children\":" + children + ",");
        params.append("\"infants\":" + infants + "},");
        params.append("\"segments\":[");
        int i = 0;
        // A comma is written before every segment after the first, so two segments give
        // [{...},{...}] with no trailing comma.
        for (SegmentModel segment : segments) {
            if (i > 0)
                params.append(",");

            params.append("{\"origin\":\"" + segment.origin + "\",");
            params.append("\"destination\":\"" + segment.destination + "\",");
            params.append("\"date\":\"" + segment.date + "\"}");
            i++;
        }
        params.append("]}");

        String result = params.toString();
        Log.d(getClass().getName(), "generateJson: " + result);
        return result;
    }

    /**
     * Builds the request fields through JSONObject and takes the host from a literal string. If a
     * put throws, the error is printed and the initial empty result is returned.
     */
    public String generateJson1() {
        String result = "";
        JSONObject jobjRequest = new JSONObject();
        try {
            JSONObject jPassengers = new JSONObject();
            jPassengers.put("adults", adults);
            jPassengers.put("children", children);
            jPassengers.put("infants", infants);

            JSONArray jSegments = new JSONArray();

            for (SegmentModel segment : segments) {
                JSONObject jSeg = new JSONObject();
                jSeg.put("date", segment.date);
                jSeg.put("destination", segment.destination);
                jSeg.put("origin", segment.origin);
                jSegments.put(jSeg);
            }

            jobjRequest.put("passengers", jPassengers);
            jobjRequest.put("segments", jSegments);
            jobjRequest.put("signature", getSignature());
            jobjRequest.put("host", "ru.jalmetia.airtravel");
            jobjRequest.put("marker", "YOUR_MARKER");
            jobjRequest.put("user_ip", Consts.SEARCH_USER_IP);
            jobjRequest.put("locale", LocaleUtils.getLanguage());
            jobjRequest.put("trip_class", getTripClass());

            result = jobjRequest.toString();
            Log.d(getClass().getName(), "generateSignature: " + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is adults, children, infants, tripClass, segments, and createFromParcel
        // reads them back in exactly that order.
        dest.writeInt(adults);
        dest.writeInt(children);
        dest.writeInt(infants);
        dest.writeInt(tripClass);
        dest.writeTypedList(segments);
    }

    public static final Creator<SearchAirParam> CREATOR = new Creator<SearchAirParam>() {
        @Override
        public SearchAirParam createFromParcel(Parcel in) {
            SearchAirParam param = new SearchAirParam();
            // Java evaluates arguments left to right, so the three reads land in adults, children
            // and infants in the order they were written.
            param.setPassengers(in.readInt(), in.readInt(), in.readInt());
            param.tripClass = in.readInt();
            // Replaces the default empty list with the list rebuilt through SegmentModel.CREATOR.
            param.segments = in.createTypedArrayList(SegmentModel.CREATOR);
            return param;
        }

        @Override
        public SearchAirParam[] newArray(int size) {
            return new SearchAirParam[size];
        }
    };
}
