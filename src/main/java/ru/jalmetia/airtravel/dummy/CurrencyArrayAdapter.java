/*
 * Binds a list of currencies to rows that show name, code, a flag image from assets and a radio
 * button. The adapter tracks which single row is selected. The asset listing is read once in the
 * constructor. Each getView reuses a row's ViewHolder and rebinds text, radio state and flag, and
 * a radio click stores that row's position and refreshes the list.
 */
package ru.jalmetia.airtravel.dummy;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.jalmetia.airtravel.R;

public class CurrencyArrayAdapter extends ArrayAdapter<CurrencyModel> {

    private final Activity context;
    /**
     * Starts at 0, so the first row is checked until the user picks another.
     */
    int selectedPosition = 0;
    /**
     * Names of files in the currency asset folder; stays empty if the listing fails, so every row
     * uses the fallback image.
     */
    List<String> listFiles = new ArrayList<>();

    private final List<CurrencyModel> list;
    int widthPixels;
    int heightPixels;

    static class ViewHolder {
        protected TextView name;
        protected TextView code;
        protected RadioButton rbSelect;
        protected ImageView logo;
    }

    public CurrencyArrayAdapter(Activity context, List<CurrencyModel> list) {
        super(context, R.layout.select_currency_row, list);
        this.context = context;
        this.list = list;
        widthPixels = context.getResources().getInteger(R.integer.airline_logo_width);
        heightPixels = context.getResources().getInteger(R.integer.airline_logo_height);
        try {
            listFiles = Arrays.asList(context.getResources().getAssets().list("currency"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A recycled row already carries its ViewHolder as tag, so inflation and view lookups
        // happen only for new rows.
        View rowView = view;
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.select_currency_row, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) rowView.findViewById(R.id.tv_currency_name);
            viewHolder.code = (TextView) rowView.findViewById(R.id.tv_currency_code);
            viewHolder.logo = (ImageView) rowView.findViewById(R.id.tv_currency_logo);
            viewHolder.rbSelect = (RadioButton) rowView.findViewById(R.id.rb_currency_select);

            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.name.setText(list.get(position).name);
        holder.code.setText(list.get(position).code);
        // The position is stored on the button because recycled views move between positions, and
        // it is reset on every bind.
        holder.rbSelect.setTag(position);
        holder.rbSelect.setChecked(position == selectedPosition);
        holder.rbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = (Integer) v.getTag();
                // Rebinding all visible rows leaves only the clicked one checked; clicking row 3
                // sets selectedPosition to 3.
                notifyDataSetChanged();
            }
        });

        try {

            // A currency value X looks for X.png in the listing; if it is not there,
            // flag_empty.png is loaded instead.
            String fileName = list.get(position).currency + ".png";
            if (!listFiles.contains(fileName)) {
                fileName = "flag_empty.png";
            }

            InputStream ims = context.getAssets().open("currency/" + fileName);
            if (ims != null) {
                Drawable d = Drawable.createFromStream(ims, null);
                holder.logo.setImageDrawable(d);
                ims.close();
            }
        } catch (IOException e) {
            Log.e("CurrencyArrayAdapter", "Error " + e.getMessage());
            e.printStackTrace();
        }
        return rowView;
    }

}
