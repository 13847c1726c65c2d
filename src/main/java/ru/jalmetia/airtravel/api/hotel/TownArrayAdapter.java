/*
 * Binds TownModel entries to select_town_row rows for a list view. A ViewHolder stored in each
 * row's tag lets a recycled row skip the findViewById lookups. Entries of type 1 also show their
 * hotel count, and every other type hides it.
 */
package ru.jalmetia.airtravel.api.hotel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.jalmetia.airtravel.R;

public class TownArrayAdapter extends ArrayAdapter< TownModel > {
    private final Activity context;
    private List< TownModel > list;

    public TownArrayAdapter(Activity context, List< TownModel > list) {
        super(context, R.layout.select_town_row, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.select_town_row, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tv_name);
            viewHolder.tvTypeName = (TextView) rowView.findViewById(R.id.tv_type_name);
            viewHolder.tvFullName = (TextView) rowView.findViewById(R.id.tv_full_name);
            viewHolder.tvHotelsCount = (TextView) rowView.findViewById(R.id.tv_hotels_count);
            rowView.setTag(viewHolder);
        }

        // The holder was attached when this row was first inflated, including when the row is a
        // recycled convertView.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvName.setText(list.get(position).name);
        // String concatenation turns a null typeName into the text "null".
        holder.tvTypeName.setText(list.get(position).typeName + "");
        holder.tvFullName.setText(list.get(position).fullName);

        // Visibility is set in both branches because a recycled row may last have shown a city
        // with its count visible.
        if (list.get(position).type == 1) {  // в случае если это город выведем количество отелей
            // The int is turned into a String because setText(int) would treat the number as a
            // resource id.
            holder.tvHotelsCount.setText(list.get(position).hotelsCount + "");
            holder.tvHotelsCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvHotelsCount.setVisibility(View.GONE);
        }
        return rowView;
    }

    static class ViewHolder {
        private TextView tvName;
        private TextView tvTypeName;
        private TextView tvFullName;
        private TextView tvHotelsCount;
    }
}
