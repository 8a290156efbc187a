package com.cyrobex.track.views;

import android.content.Context;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Marker of a line chart whose points use their list index as x: it shows the touched point's
 * x label (from xLabels), the value with its unit and, when given, the series name.
 */
public class MyMarkerView extends MarkerView {
    private final TextView tvContent;
    private final List<String> xLabels;
    private final String unit;
    private final String reffName;

    public MyMarkerView(Context context, int layoutResource, List<String> xLabels, String unit, String reffName) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        this.xLabels = xLabels;
        this.unit = unit;
        this.reffName = reffName;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int index = (int) e.getX();
        StringBuilder text = new StringBuilder();
        if (reffName != null && !reffName.isEmpty()) {
            text.append(reffName).append('\n');
        }
        if (xLabels != null && index >= 0 && index < xLabels.size()) {
            text.append(xLabels.get(index)).append('\n');
        }
        text.append(e.getY());
        if (unit != null && !unit.isEmpty()) {
            text.append(' ').append(unit);
        }
        tvContent.setText(text);
        super.refreshContent(e, highlight);
    }
}
