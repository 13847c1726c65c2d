/*
 * Opens a DatePickerDialog at today's date. The chosen day is sent to the target fragment through
 * onActivityResult.
 */
package ru.jalmetia.airtravel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that does not offer past days. The picked day goes to the target fragment as epoch
 * milliseconds under Consts.DATE_SELECT.
 */
public class SelectDateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static SelectDateDialog newInstance() {
        return new SelectDateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // One second before now, so today itself stays selectable while earlier days are blocked.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are replaced. The time of day stays that of the moment of
        // picking, so the millis are not midnight; for example, a pick made at 14:30 yields the
        // chosen day at 14:30.
        calendar.set(year, month, day);
        Intent intent = new Intent();
        intent.putExtra(Consts.DATE_SELECT, calendar.getTimeInMillis());
        // Needs a target fragment set before show.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
