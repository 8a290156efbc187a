package com.cyrobex.track.helper;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDropDownID;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a drop-down (spinner) of text options for a tag or form list field; the first row is the
 * hint, and picking an option reports its text to the listener.
 */
public class DropDownView {

    private final Context context;

    public DropDownView(Context context) {
        this.context = context;
    }

    /**
     * Returns the spinner, preset to value when it is one of the options (which reports it to the
     * listener too). listener.getDropDownId(id, option text, tag) follows each pick. It can be used
     * only when editable and not readOnly. A field laid out at the bottom of a form (layoutRes one
     * of the *_bottom rows) opens its options as a dialog instead of a list below it.
     */
    public View buildView(ArrayList<String> options, final String tag, boolean editable, String hint,
                          final String id, String value, final OnDropDownID listener, boolean readOnly, int layoutRes) {
        final List<String> rows = new ArrayList<>();
        rows.add(hint);
        rows.addAll(options);
        int mode = layoutRes == R.layout.form_details_list_bottom ? Spinner.MODE_DIALOG : Spinner.MODE_DROPDOWN;
        AppCompatSpinner spinner = new AppCompatSpinner(context, mode);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        int preset = value != null ? options.indexOf(value) : -1;
        spinner.setSelection(preset + 1, false);
        spinner.setEnabled(editable && !readOnly);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Row 0 is the hint, not an option.
                if (position > 0) {
                    listener.getDropDownId(id, rows.get(position), tag);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }
}
