/*
 * Represents one priced proposal from one gate: price text and value, booking url, duration and
 * stop figures, and the outbound and return flight lists. SearchAirHttp fills it, and it can
 * travel through a Parcel, with CREATOR reading fields back in the same order writeToParcel writes
 * them.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TicketModel implements Parcelable {
        public int gateId;
        public int cityDistance;
        public String sign;
        public String price;
        public int priceInt;
        public String url;
        public String[] stopsAirports;
        public int totalDuration;
        public int maxStopDuration;
        public int maxStop;
        public List<FlightModel> directFlights;
        public List<FlightModel> returnFlights;

        public int getPriceInt() {
            return priceInt;
        }

        public String getTotalDuration() {
            // Splits totalDuration by 60 with integer division and pads the remainder to two
            // digits, e.g. 135 gives "2:15" and 65 gives "1:05".
            return String.format("%d:%02d",  totalDuration/60, totalDuration%60);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This sequence must stay identical to createFromParcel; adding or reordering a field
            // in only one place misaligns every later read.
            dest.writeInt(gateId);
            dest.writeInt(cityDistance);
            dest.writeString(sign);
            dest.writeString(price);
            dest.writeInt(priceInt);
            dest.writeString(url);
            dest.writeStringArray(stopsAirports);
            dest.writeInt(totalDuration);
            dest.writeInt(maxStopDuration);
            dest.writeInt(maxStop);
            // writeTypedList records a null list as null, so a returnFlights that was never set
            // comes back as null rather than as an empty list.
            dest.writeTypedList(directFlights);
            dest.writeTypedList(returnFlights);
        }

        public static final Creator<TicketModel> CREATOR = new Creator<TicketModel>() {
            @Override
            public TicketModel createFromParcel(Parcel in) {
                TicketModel ticket = new TicketModel();
                ticket.gateId = in.readInt();
                ticket.cityDistance = in.readInt();
                ticket.sign = in.readString();
                ticket.price = in.readString();
                ticket.priceInt = in.readInt();
                ticket.url = in.readString();
                ticket.stopsAirports = in.createStringArray();
                ticket.totalDuration = in.readInt();
                ticket.maxStopDuration = in.readInt();
                ticket.maxStop = in.readInt();
                ticket.directFlights = in.createTypedArrayList(FlightModel.CREATOR);
                ticket.returnFlights = in.createTypedArrayList(FlightModel.CREATOR);
                return ticket;
            }

            @Override
            public TicketModel[] newArray(int size) {
                return new TicketModel[size];
            }
        };
    }
