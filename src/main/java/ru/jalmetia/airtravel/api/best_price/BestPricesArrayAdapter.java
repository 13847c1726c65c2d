/*
 * Binds each cheap fare to an air_best_prices_row view, reusing recycled rows. The currency code
 * comes from the fragment, because each fare holds only a number.
 */
package ru.jalmetia.airtravel.api.best_price;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.jalmetia.airtravel.R;

/**
 * One fare a row: price, airline and flight number, departure and return.
 */
public class BestPricesArrayAdapter extends ArrayAdapter<BestPricesModel> {
    private final Activity context;
    private final String currency;

    public BestPricesArrayAdapter(Activity context, List<BestPricesModel> list, String currency) {
        super(context, R.layout.air_best_prices_row, list);
        this.context = context;
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.air_best_prices_row, parent, false);
        }
        // Every text field is set on each call, so a reused row keeps nothing from its previous
        // fare. For example, price 4500 with currency RUB shows "4500 RUB", and airline "XX" with
        // flight 100 shows "XX 100".
        BestPricesModel fare = getItem(position);
        ((TextView) rowView.findViewById(R.id.price)).setText(fare.price + " " + currency);
        ((TextView) rowView.findViewById(R.id.flightNumber)).setText(fare.airline + " " + fare.flightNumber);
        ((TextView) rowView.findViewById(R.id.departureAt)).setText(fare.departureAt);
        ((TextView) rowView.findViewById(R.id.returnAt)).setText(fare.returnAt);
        return rowView;
    }
}
