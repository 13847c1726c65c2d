/*
 * Shows a list of currencies in a dialog and hands the tapped one back to the fragment that opened
 * it. newInstance stores a copy of the list in the arguments, onCreate reads it back into
 * currencyList, and onCreateView builds the list view from that field. A tap sends the entry's
 * name, code and currency as extras to the target fragment's onActivityResult with RESULT_OK, then
 * dismisses. The close button only dismisses and sends nothing. A target fragment must be set
 * before the dialog is shown, because the tap handler calls getTargetFragment().
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.jalmetia.airtravel.dummy.CurrencyArrayAdapter;
import ru.jalmetia.airtravel.dummy.CurrencyModel;

public class SelectCurrencyDialog extends BaseDialog {

    public static final String ARG_PARAM = "ARG_PARAM_SELECT_CURRENCY";
    ListView listView;
    List<CurrencyModel> currencyList;

    /**
     * The list goes into the arguments bundle, so a dialog that the system recreates through the
     * no-argument constructor gets it back in onCreate.
     */
    public static SelectCurrencyDialog newInstance(List<CurrencyModel> currencies) {
        SelectCurrencyDialog fragment = new SelectCurrencyDialog();
        Bundle args = new Bundle();
        // The copy is an ArrayList because putSerializable needs a Serializable value, and the
        // List interface is not one.
        args.putSerializable(ARG_PARAM, new ArrayList<>(currencies));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is an unchecked cast. It relies on the arguments set in newInstance; an instance
        // built with the bare constructor has no arguments, so getArguments() returns null here.
        currencyList = (List<CurrencyModel>) getArguments().getSerializable(ARG_PARAM);
    }

    public SelectCurrencyDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_currency, container, false);
        Window window = getDialog().getWindow();
        Rect displayRectangle = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The minimum width is 40% of the visible frame: a 1080-pixel-wide frame gives 432. The
        // minimum height is the frame's full visible height.
        view.setMinimumWidth((int) (displayRectangle.width() * 0.4f));
        view.setMinimumHeight(displayRectangle.height());

        listView = (ListView) view.findViewById(R.id.listView);
        ArrayAdapter<CurrencyModel> adapter = new CurrencyArrayAdapter(getActivity(), currencyList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("your selected item",""+view.toString());
                Intent intent = new Intent();
                // The position indexes currencyList directly, so the adapter must show this same
                // list in the same order.
                intent.putExtra("SELECT_CURRENCY_NAME", currencyList.get(position).name);
                intent.putExtra("SELECT_CURRENCY_CODE", currencyList.get(position).code);
                intent.putExtra("SELECT_CURRENCY", currencyList.get(position).currency);

                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        ImageButton btn = (ImageButton) view.findViewById(R.id.butClose);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

}
