/*
 * Binds each ticket of a SearchAirModel to a row showing its price, its first direct flight and
 * its return flights. Airport codes are looked up in airSearch.airports to add a name and country,
 * and the operating carrier's logo is loaded with Picasso from a URL sized by integer resources.
 * Return flights are built into one HTML string and rendered with Html.fromHtml. The ticket and
 * airport fields are scratch values that each getView call overwrites.
 */
package ru.jalmetia.airtravel.api.search_air;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.jalmetia.airtravel.R;

public class AirPriceArrayAdapter extends ArrayAdapter< TicketModel > {
    private final Activity context;
    private List< TicketModel > list;

    /**
     * Overwritten on every getView call; they hold only the row being bound.
     */
    TicketModel ticket;
    AirportModel airport;
    private final SearchAirModel airSearch;
    int widthPixels; // ширина логотипа авиакомпании
    int heightPixels; // высота лого

    public AirPriceArrayAdapter(Activity context, SearchAirModel airSearch) {
        super(context, R.layout.air_best_prices_row, airSearch.tickets);
        this.context = context;
        this.airSearch = airSearch;
        this.list = airSearch.tickets;
        // Both sizes are read from integer resources once and go into every logo URL.
        widthPixels = context.getResources().getInteger(R.integer.airline_logo_width);
        heightPixels = context.getResources().getInteger(R.integer.airline_logo_height);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.air_tickets_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.price = (TextView) rowView.findViewById(R.id.price);
            viewHolder.flightNumber = (TextView) rowView.findViewById(R.id.flightNumber);
            viewHolder.departureAt = (TextView) rowView.findViewById(R.id.departureAt);
            viewHolder.returnAt = (TextView) rowView.findViewById(R.id.returnAt);
            viewHolder.duration = (TextView) rowView.findViewById(R.id.duration);

            viewHolder.arrival = (TextView) rowView.findViewById(R.id.arrival);
            viewHolder.arrivalTime = (TextView) rowView.findViewById(R.id.arrivalTime);
            viewHolder.arrivalInfo = (TextView) rowView.findViewById(R.id.arrivalInfo);
            viewHolder.departure = (TextView) rowView.findViewById(R.id.departure);
            viewHolder.departureTime = (TextView) rowView.findViewById(R.id.departureTime);
            viewHolder.departureInfo = (TextView) rowView.findViewById(R.id.departureInfo);
            viewHolder.textInfo = (TextView) rowView.findViewById(R.id.textInfo);
            viewHolder.airlineLogo = (ImageView) rowView.findViewById(R.id.airlineLogo);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // The int is concatenated to a String because setText(int) would treat it as a resource
        // id.
        holder.price.setText(list.get(position).priceInt + "");

        ticket = list.get(position);
        if (ticket.directFlights.size() > 0) {

            // первый прямой рейс
            FlightModel flight = ticket.directFlights.get(0);
            holder.arrival.setText(flight.arrival);
            holder.arrivalTime.setText(flight.arrivalDate + " " + flight.arrivalTime);
            // airports is looked up by airport code. An unknown code clears the info text.
            airport = airSearch.airports.get(flight.arrival);
            if (airport != null)
                holder.arrivalInfo.setText(airport.name + " " + airport.country);
            else
                holder.arrivalInfo.setText("");
            holder.duration.setText(flight.getDuration());
            holder.departure.setText(flight.departure);
            holder.departureTime.setText(flight.departureDate + " " + flight.departureTime);
            airport = airSearch.airports.get(flight.departure);
            if (airport != null) {
                holder.departureInfo.setText(airport.name + " " + airport.country);
            } else {
                holder.departureInfo.setText("");
            }
            // A null Integer number shows as the text "null".
            holder.flightNumber.setText(flight.number + "");

            if (flight.operatingCarrier != null && !flight.operatingCarrier.isEmpty()) {
                String urlImage = "http://pics.avs.io/{WIDTH}/{HEIGHT}/{IATA}.png".replace("{WIDTH}", String.valueOf(widthPixels));
                urlImage = urlImage.replace("{HEIGHT}", String.valueOf(heightPixels));
                urlImage = urlImage.replace("{IATA}", flight.operatingCarrier.toUpperCase());
                Picasso.with(context)
                        .load(urlImage)
                        .into(holder.airlineLogo);
            } else {
                // Cancels any pending load aimed at this recycled ImageView so an earlier ticket's
                // logo cannot arrive later, then clears the image.
                Picasso.with(context).cancelRequest(holder.airlineLogo);
                holder.airlineLogo.setImageDrawable(null);
            }

        }

        StringBuilder infoLong = new StringBuilder();
        // поиск обратных авиабилетов
        if (ticket.returnFlights != null) {
            infoLong.append(" Обратные билеты ");
            for (int ic = 0; ic < ticket.returnFlights.size(); ic++) {
                FlightModel flight = ticket.returnFlights.get(ic);
                infoLong.append("<div style=\"border: 1px solid blue; padding: 10px;\">");
                infoLong.append("рейс: <strong> " + flight.number + " </strong> Длительность: " + flight.getDuration());
                infoLong.append(" <br>");
                infoLong.append(flight.departureDate + " " + flight.departureTime);
                infoLong.append(	"<big><font color=\"#ff393e8c\" size=\"15\"> " + flight.departure + "</font></big>");

                // Name and country are appended only when the code is in the airports map;
                // otherwise just the code is shown.
                airport = airSearch.airports.get(flight.departure);
                if (airport != null) {
                    infoLong.append(airport.name + " " + airport.country);
                }
                infoLong.append(" <br>");
                infoLong.append(flight.arrivalDate + " " + flight.arrivalTime);
                infoLong.append(	"<big><font color=\"#ff393e8c\" size=\"15\"> " + flight.arrival + "</font></big>");

                airport = airSearch.airports.get(flight.arrival);
                if (airport != null) {
                    infoLong.append(airport.name + " " + airport.country);
                }
                infoLong.append(" </div>");
            }
            Log.v("arrayAdapter", infoLong.toString());
            // fromHtml turns the strong, br, big and font tags into styled text for the TextView.
            holder.textInfo.setText(Html.fromHtml(infoLong.toString()));
            holder.textInfo.setVisibility(View.VISIBLE);
        } else {
            // Hiding is needed because a recycled row may still show another ticket's return
            // flights.
            holder.textInfo.setVisibility(View.GONE);
        }

        return rowView;
    }

    static class ViewHolder {
        protected TextView price;
        protected TextView flightNumber;
        protected TextView departureAt;
        protected TextView returnAt;
        protected TextView duration;
        protected TextView departure;
        protected TextView departureTime;
        protected TextView departureInfo;
        protected TextView arrival;
        protected TextView arrivalTime;
        protected TextView arrivalInfo;
        protected TextView textInfo;
        protected ImageView airlineLogo;
    }
}
