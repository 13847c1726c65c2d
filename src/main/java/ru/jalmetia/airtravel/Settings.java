/*
 * Settings screen where the user chooses a currency, which is then kept in the host activity's
 * preferences. When the view is created, the saved currency is restored into two text views. A
 * background task then parses a bundled JSON asset into CurrencyModel entries and sorts them by
 * name. The select button is enabled only after that task finishes, and it opens
 * SelectCurrencyDialog with the loaded list. The choice returns through onActivityResult under
 * request code 1006, which updates the labels and writes three preference keys.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.jalmetia.airtravel.dummy.CurrencyModel;
import ru.jalmetia.airtravel.utils.LocaleUtils;

public class Settings extends Fragment {
    public static final String TAG_SETTING = "TAG_SETTING";

    private static final String COUNTRIES_FILE = "countries.json";
    /**
     * This request code is what lets onActivityResult tell the currency dialog's result apart from
     * other results.
     */
    private static final int DIALOG_SELECT_CURRENCY = 1006;

    private Button butCurrency;

    public static Settings newInstance() {
        Settings fragment = new Settings();
        return fragment;
    }

    /**
     * The bar is only changed when the host is an ActionBarActivity that has a support action bar;
     * otherwise this does nothing.
     */
    private void updateBar() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ActionBar ab = ((ActionBarActivity) activity).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(R.drawable.ic_ab_back_holo_light_am);
                ab.setTitle(R.string.action_settings);
                ab.setDisplayShowHomeEnabled(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the whole host activity rather than popping this fragment, and
        // the event is still passed on to super.
        if (android.R.id.home == item.getItemId()) {
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Settings() {
    }

    ProgressBar progressBar;
    private TextView tvCurrencyCode;
    private TextView tvCurrencyName;

    /**
     * The list starts empty. LoadTask replaces it from a background thread, and it is later handed
     * to the dialog.
     */
    private List<CurrencyModel> currencies = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings, container, false);
        updateBar();

        tvCurrencyCode = (TextView) view.findViewById(R.id.tv_currency_code);
        tvCurrencyName = (TextView) view.findViewById(R.id.tv_currency_name);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        butCurrency = (Button) view.findViewById(R.id.but_select);
        // The button stays disabled until LoadTask.onPostExecute, so it cannot open the dialog
        // before loading has finished.
        butCurrency.setEnabled(false);
        butCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFrag = SelectCurrencyDialog.newInstance(currencies);
                // Setting the target fragment with the request code is what lets the dialog call
                // back into this fragment's onActivityResult.
                dialogFrag.setTargetFragment(Settings.this, DIALOG_SELECT_CURRENCY);
                dialogFrag.show(getFragmentManager(), "dlg_choice_currency");
            }
        });
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Восстановление сохраненных данных
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        try {
            // The empty string is shown when nothing has been saved yet. The "currency" value, not
            // "currency_code", goes into the code label.
            tvCurrencyCode.setText(pref.getString("currency", ""));
            tvCurrencyName.setText(pref.getString("currency_name", ""));
        } catch (Exception e) {
            Log.e("inputRestore", "Error " + e.getMessage());
            e.printStackTrace();
        }

        // A new load starts every time the view is created, for example after returning from the
        // back stack.
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_SELECT_CURRENCY:
                // Any other result code leaves both the labels and the preferences unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    String name = data.getStringExtra("SELECT_CURRENCY_NAME");
                    String code = data.getStringExtra("SELECT_CURRENCY_CODE");
                    String currency = data.getStringExtra("SELECT_CURRENCY");
                    // Matching the restore in onViewCreated, the code label shows the currency
                    // field. The code itself is only stored under "currency_code".
                    tvCurrencyCode.setText(currency);
                    tvCurrencyName.setText(name);

                    SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("currency", currency);
                    editor.putString("currency_code", code);
                    editor.putString("currency_name", name);
                    // commit writes all three keys together before returning.
                    editor.commit();
                }
                break;
        }
    }

    /**
     * Streams a JSON array of objects from an asset. The "code", "name" and "currency" keys fill
     * the model, "name_translations" can replace the name, and any other key is skipped. A failure
     * inside one element is logged and the loop goes on. The loop stops at the end of the array or
     * at a null element. The progress bar is advanced by the count of entries parsed so far.
     */
    private List<CurrencyModel> loadCurrencies(String cachedFileName) throws IOException {
        String lang = LocaleUtils.getLanguage();
        List<CurrencyModel> list = new ArrayList<>();
        // The bar reads full after 250 entries, so 125 parsed entries show it half full.
        progressBar.setMax(250);
        InputStream inputStream = getActivity().getAssets().open(cachedFileName);
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
        reader.beginArray();
        // The loop ends at the end of the array, or earlier if the next element is JSON null.
        while (reader.hasNext() && reader.peek() != JsonToken.NULL) {
            try {
                CurrencyModel elm = new CurrencyModel();
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("code")) {
                        elm.code = reader.nextString();
                    } else if (name.equals("name")) {
                        elm.name = reader.nextString();
                    } else if (name.equals("currency") && reader.peek() != JsonToken.NULL) {
                        elm.currency = reader.nextString();
                    } else if (name.equals("name_translations") && reader.peek() != JsonToken.NULL) {
                        // Key order matters here. If "name" comes after "name_translations" in the
                        // object, it overwrites the translated name.
                        String t = getTranslations(reader, lang);
                        if (t != null) {
                            elm.name = t;
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // The entry is added even if some keys were missing from the object.
                list.add(elm);
                progressBar.setProgress(list.size());
            } catch (Exception e) {
                Log.e("bestPrices", "Error " + e.getMessage());
                e.printStackTrace();
            }
        }
        // The array is only closed when the loop reached its end, not when it stopped at a null
        // element.
        if (reader.peek() != JsonToken.NULL) {
            reader.endArray();
        }
        reader.close();
        inputStream.close();
        return list;
    }

    /**
     * Consumes a whole object that maps languages to strings and returns the value for lang, or
     * null if none is found. Because it reads through endObject, the caller's reader ends up
     * positioned after the object. For example, {"en":"Euro","de":"Euro"} with lang "de" returns
     * the "de" value. If a key repeats, the last value wins.
     */
    public String getTranslations(JsonReader reader, String lang) throws IOException {
        String s = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(lang)) {
                s = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return s;
    }


    /**
     * An inner class, so it works directly on the fragment's fields. doInBackground loads and
     * sorts the list off the main thread, and onPostExecute runs on the main thread to enable the
     * button.
     */
    class LoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            butCurrency.setEnabled(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                currencies = loadCurrencies(COUNTRIES_FILE);
                // String.compareTo sorts by UTF-16 code units, so the order is case-sensitive:
                // "Zloty" sorts before "euro".
                Collections.sort(currencies, new Comparator<CurrencyModel>() {
                    @Override
                    public int compare(CurrencyModel m1, CurrencyModel m2) {
                        return m1.name.compareTo(m2.name);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not read this result; it enables the button either way.
            return false;
        }
    }
}
