/*
 * Renders hotel results into find_hotel_row views, recycling rows, and loads each photo with
 * Picasso from a URL built from the hotel id and a pixel size. The size is computed once per
 * adapter from the screen density.
 */
package ru.jalmetia.airtravel.api.hotel;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import ru.jalmetia.airtravel.Consts;
import ru.jalmetia.airtravel.R;

/**
 * One hotel a row: name, stars, price of the stay, address and photo.
 */
public class HotelArrayAdapter extends ArrayAdapter<SearchHotelModel> {
    private final Activity context;
    private final String currency;
    private final int photoPixels;

    public HotelArrayAdapter(Activity context, List<SearchHotelModel> list, String currency) {
        super(context, R.layout.find_hotel_row, list);
        this.context = context;
        this.currency = currency;
        Resources r = context.getResources();
        // 80 dp in pixels for this screen; for example, density 2.0 gives 160, so the photo is
        // requested as a 160 by 160 image.
        photoPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, r.getDisplayMetrics());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.find_hotel_row, parent, false);
        }
        // Every field is set on each call, so recycled rows keep no old text. For example, 4 stars
        // shows "4 ★", and minPriceTotal 12000 with RUB shows "12000 RUB". The photo URL always
        // uses photo index 0.
        SearchHotelModel hotel = getItem(position);
        ((TextView) rowView.findViewById(R.id.tv_name)).setText(hotel.name);
        ((TextView) rowView.findViewById(R.id.tv_stars)).setText(hotel.stars + " \u2605");
        ((TextView) rowView.findViewById(R.id.tv_price)).setText(hotel.minPriceTotal + " " + currency);
        ((TextView) rowView.findViewById(R.id.tv_address)).setText(hotel.address);
        // Photo of the hotel: h<id>_<photo>/<width>/<height>.jpg
        String urlImage = Consts.HOTEL_PHOTO_URL + hotel.hotelId + "_0/" + photoPixels + "/" + photoPixels + ".jpg";
        // Picasso loads off the main thread and replaces a pending load when a recycled ImageView
        // is reused, so a row does not end up with another hotel's photo.
        Picasso.with(context).load(urlImage).into((ImageView) rowView.findViewById(R.id.iv_photo));
        return rowView;
    }
}
