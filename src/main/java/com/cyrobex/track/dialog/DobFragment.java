/*
 * Wraps a DatePickerDialog for picking a date of birth: newInstance turns a dd/MM/yyyy string into
 * day, month and year arguments, onCreateDialog opens the picker on them, and onDateSet sends the
 * choice as a d/M/yyyy string to the listener given through setDobListener.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.commons.DobListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DobFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private DobListener dobListener;

    public static DobFragment newInstance(String date) {
        DobFragment myFragment = new DobFragment();
        Bundle args = new Bundle();
        try {
            Calendar calendar = Calendar.getInstance();
            // A null or unparseable date lands in the catch, leaving args empty so onCreateDialog
            // falls back to its defaults.
            calendar.setTime(simpleDateFormat.parse(date));
            args.putInt("dd", calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is 0-based, the same form DatePickerDialog takes.
            args.putInt("mm", calendar.get(Calendar.MONTH));
            args.putInt("yy", calendar.get(Calendar.YEAR));
        } catch (Exception e) {

        }
        myFragment.setArguments(args);
        return myFragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int year = args.getInt("yy", 1991);
        // The month is 0-based, so these defaults open the picker on 1 February 1991.
        int month = args.getInt("mm", 1);
        int day = args.getInt("dd", 1);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // Stops the user from picking a day after the current time.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The listener is a plain field rather than an argument, so a fragment rebuilt by the
        // system reports nothing until it is set again.
        if (dobListener != null) {
            // Adds 1 back to the 0-based month with no zero padding, so 5 March 2000 is sent as
            // "5/3/2000".
            dobListener.update(dayOfMonth + "/" + (month + 1) + "/" + year);
        }
    }

    public void setDobListener(DobListener dobListener) {
        this.dobListener = dobListener;
    }
}
