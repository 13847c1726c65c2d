/*
 * Lists the trip classes from the R.array.trip_classes resource and sends the tapped class to the
 * target fragment. The result intent carries both the displayed name and its index.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Economy (id 0) or business (id 1), returned to the target fragment with the class name.
 */
public class SelectClassDialog extends DialogFragment {

    public static SelectClassDialog newInstance() {
        return new SelectClassDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] classes = getResources().getStringArray(R.array.trip_classes);
        return new AlertDialog.Builder(getActivity())
                .setItems(classes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The id is the array index, so the order of R.array.trip_classes decides
                        // which id means which class.
                        intent.putExtra(Consts.SELECT_CLASS_NAME, classes[which]);
                        intent.putExtra(Consts.SELECT_CLASS_ID, which);
                        // setTargetFragment must be called before show, or getTargetFragment() is
                        // null. No dismiss call is needed, because an AlertDialog closes itself
                        // after an item click.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .create();
    }
}
