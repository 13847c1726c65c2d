/*
 * Groups the data for one booking gate (its id, city distance, counters, currency, outbound and
 * return flight numbers and its ticket proposals) and writes it to a Parcel.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GatesModel implements Parcelable {
        public int gateId;
        public int cityDistance;
        public int countGood;
        public String currency;
        public String[] flightNumDirect;
        public String[] flightNumReturn;
        /**
         * Starts as an empty list, so proposals can be appended and written without a null check.
         */
        public List<TicketModel> proposals = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(gateId);
            dest.writeInt(cityDistance);
            dest.writeInt(countGood);
            dest.writeString(currency);
            dest.writeStringArray(flightNumDirect);
            dest.writeStringArray(flightNumReturn);
            // Proposals are written last with writeTypedList, and each TicketModel is flattened by
            // its own writeToParcel.
            dest.writeTypedList(proposals);
        }
    }
