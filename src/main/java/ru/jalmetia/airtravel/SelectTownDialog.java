/*
 * Searches cities and hotels as the user types and returns the pick. Each text change cancels the
 * running TownTask and starts a new one. The task collects matches from TownHttp into its own
 * list, then, on the main thread, replaces the contents of towns, the list that backs the adapter.
 * A tap reads the town at that position and sends its name fields plus either a city id or a hotel
 * id and location id to the target fragment.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.jalmetia.airtravel.api.hotel.TownArrayAdapter;
import ru.jalmetia.airtravel.api.hotel.TownHttp;
import ru.jalmetia.airtravel.api.hotel.TownModel;

/**
 * City or hotel picker: typed text is looked up on the hotel service, and the pick goes to the
 * target fragment's onActivityResult.
 */
public class SelectTownDialog extends BaseDialog {

    /**
     * Changed only in onPostExecute, on the main thread, so the adapter never reads it
     * half-filled.
     */
    private final List<TownModel> towns = new ArrayList<>();
    private TownArrayAdapter adapter;
    /**
     * Latest lookup, kept so that the next keystroke can cancel it.
     */
    private TownTask townTask;

    public static SelectTownDialog newInstance() {
        return new SelectTownDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_town, container, false);

        adapter = new TownArrayAdapter(getActivity(), towns);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes towns directly, which matches the adapter because both
                // share this list.
                TownModel town = towns.get(position);
                Intent intent = new Intent();
                intent.putExtra(Consts.SELECT_NAME, town.name);
                intent.putExtra(Consts.SELECT_NAME_FULL, town.fullName);
                // Type 1 is treated as a city. Any other type is treated as a hotel, and its
                // location id is sent along with it.
                if (town.type == 1) {
                    intent.putExtra(Consts.SELECT_CITY_ID, town.id);
                } else {
                    intent.putExtra(Consts.SELECT_HOTEL_ID, town.id);
                    intent.putExtra(Consts.SELECT_LOCATION_ID, town.locationId);
                }
                // setTargetFragment must be called before show, or getTargetFragment() is null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        EditText filter = (EditText) view.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (townTask != null) {
                    // A cancelled AsyncTask skips onPostExecute, so a slow earlier answer cannot
                    // overwrite newer matches. With true, the worker thread is also interrupted.
                    townTask.cancel(true);
                }
                townTask = new TownTask();
                // Every edit starts one request, including one for empty text.
                townTask.execute(s.toString());
            }
        });

        ImageButton butClose = (ImageButton) view.findViewById(R.id.butClose);
        butClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    class TownTask extends AsyncTask<String, Void, List<TownModel>> {
        @Override
        protected List<TownModel> doInBackground(String... params) {
            // Each task gets a fresh list, so nothing touches towns from the background thread.
            List<TownModel> found = new ArrayList<>();
            new TownHttp(getActivity(), found).getTown(params[0]);
            return found;
        }

        @Override
        protected void onPostExecute(List<TownModel> found) {
            towns.clear();
            towns.addAll(found);
            // The old matches are cleared first, so a lookup with no matches empties the list
            // shown.
            adapter.notifyDataSetChanged();
        }
    }
}
