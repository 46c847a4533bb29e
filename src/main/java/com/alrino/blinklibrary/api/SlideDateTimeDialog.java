/*
 * A dialog fragment that builds an AlertDialog around a DatePicker and a TimePicker, both
 * configured from its arguments. One Calendar holds the initial date and is then overwritten with
 * the picked values when OK is pressed. The result is clamped to the range before it goes to the
 * static listener, so callers must set DateTimeListener before the dialog is shown.
 */
package com.alrino.blinklibrary.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.alrino.blinklibrary.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker between the "minDate" and "maxDate" arguments, starting at "initialDate".
 * OK hands the choice to the static listener, Cancel tells it so.
 */
public class SlideDateTimeDialog extends DialogFragment {

    /**
     * Static, so one listener is shared by every instance of the dialog. The OK handler calls it
     * without a null check.
     */
    public static DateTimeListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The minDate, maxDate and initialDate arguments must all be present as Date values, and
        // is24HourTime is read as a boolean.
        final Date minDate = (Date) getArguments().getSerializable("minDate");
        final Date maxDate = (Date) getArguments().getSerializable("maxDate");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) getArguments().getSerializable("initialDate"));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_date_time, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        datePicker.setMinDate(minDate.getTime());
        datePicker.setMaxDate(maxDate.getTime());
        // Calendar months are zero-based, as DatePicker expects, so they are passed through
        // unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(getArguments().getBoolean("is24HourTime"));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity()).setView(view)
                .setPositiveButton(R.string.ok_caps, (dialog, which) -> {
                    // Seconds are zeroed, but milliseconds keep the initial date's value because
                    // Calendar.set leaves them alone.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute(), 0);
                    // The pickers bound the day only; a time outside the range takes the nearer bound.
                    Date date = calendar.getTime().before(minDate) ? minDate : calendar.getTime().after(maxDate) ? maxDate : calendar.getTime();
                    listener.onDateTimeSet(date);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
