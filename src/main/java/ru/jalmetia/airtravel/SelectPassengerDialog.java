/*
 * Lets the user pick counts of adults, children and infants, each from 0 to 10, with three number
 * pickers. The Ready button reads all three values at click time and sends them as int extras to
 * the target fragment's onActivityResult with RESULT_OK, then dismisses. The close button
 * dismisses without calling back. The dialog takes no arguments, and a target fragment must be set
 * before it is shown.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;

public class SelectPassengerDialog extends BaseDialog {

    NumberPicker adults;
    NumberPicker children;
    NumberPicker infants;


    public static SelectPassengerDialog newInstance() {
        SelectPassengerDialog fragment = new SelectPassengerDialog();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public SelectPassengerDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_passenger, container, false);
        adults = (NumberPicker) view.findViewById(R.id.adults);
        children = (NumberPicker) view.findViewById(R.id.children);
        infants = (NumberPicker) view.findViewById(R.id.infants);

        // All three pickers share the range 0 to 10 inclusive, so each extra sent below is always
        // within that range.
        adults.setMinValue(0);
        adults.setMaxValue(10);


        children.setMinValue(0);
        children.setMaxValue(10);

        infants.setMinValue(0);
        infants.setMaxValue(10);

        Button btnReady = (Button) view.findViewById(R.id.butReady);
        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // getValue() returns an int, so the receiver must read these extras with
                // getIntExtra.
                intent.putExtra("SELECT_ADULTS", adults.getValue());
                intent.putExtra("SELECT_CHILDREN", children.getValue());
                intent.putExtra("SELECT_INFANTS", infants.getValue());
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
