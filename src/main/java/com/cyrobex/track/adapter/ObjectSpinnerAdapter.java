/*
 * Spinner adapter over a list of mixed model objects. The int type picks which class each item is
 * cast to and which getter supplies its label: 0 Role title, 1 UserRole title, 2 TicketStatus
 * status, 3 Interval, 4 IntervalRange, 5 KeyValue, 6 plain String, 7 LeaveHolidayFilter name, 8
 * TagList name, 9 DocTypeSearch, 10 FormFieldType, 11 KeyValue with selection colouring. getView
 * and getDropDownView each build a new FontTextView on every call and ignore convertView. Position
 * 0 is drawn in the hint colour unless hintInvisible is set. The flags only change how rows look.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

import com.cyrobex.track.R;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.IntervalRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.TicketStatus;
import com.cyrobex.track.model.UserRole;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

/**
 * Object spinner adapter
 */
public class ObjectSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<Object> objectList;
    private Context baseActivity;
    /**
     * An item that is not of the class this type expects throws ClassCastException when drawn. A
     * value outside 0 to 11 gives a row with no text.
     */
    private int type;
    /**
     * When false, the closed spinner shows a down-arrow drawable on the right of its text.
     */
    private boolean arrowInvisible = false;
    /**
     * When true, position 0 is drawn black like the other rows instead of in the hint colour. Type
     * 11 overrides this.
     */
    private boolean hintInvisible = false;
    /**
     * Adds activity_vertical_margin padding on all sides of the closed view only. The drop-down
     * rows always use fab_margin.
     */
    private boolean padding = false;

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
    }

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type, boolean arrowInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.arrowInvisible = arrowInvisible;
    }

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type, boolean arrowInvisible, boolean hintInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.arrowInvisible = arrowInvisible;
        this.hintInvisible = hintInvisible;
    }

    /**
     * padding comes before type in this signature. This order, together with the extra argument,
     * sets it apart from the (list, context, type, arrowInvisible) constructor.
     */
    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, boolean padding, int type, boolean arrowInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.padding = padding;
        this.arrowInvisible = arrowInvisible;
    }

    /**
     * Only swaps the list and does not call notifyDataSetChanged. The spinner shows the new items
     * once that is called or when it next asks for views.
     */
    public void updateData(List<Object> objectList) {
        this.objectList = objectList;
    }

    /**
     * Takes effect on the next getView call, since each closed view is built afresh.
     */
    public void arrowInvisible(boolean b) {
        arrowInvisible = b;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        FontTextView textView = new FontTextView(baseActivity);
        // getDimension returns pixels as a float, and the int cast truncates it. The same
        // fab_margin value is applied to all four sides.
        textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.fab_margin), (int) baseActivity.getResources().getDimension(R.dimen.fab_margin), (int) baseActivity.getResources().getDimension(R.dimen.fab_margin), (int) baseActivity.getResources().getDimension(R.dimen.fab_margin));
        // With no unit given, the size is in scaled pixels (sp).
        textView.setTextSize(15);
        textView.setGravity(Gravity.LEFT);
        // The default reserves position 0 as a greyed hint entry. For example, with hintInvisible
        // false, position 0 is grey and position 3 is black.
        if (!hintInvisible) {
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        } else {
            textView.setTextColor(Color.BLACK);
        }
        if (type == 0) {
            textView.setText(((Role) getItem(position)).getTitle());
        } else if (type == 1) {
            textView.setText(((UserRole) getItem(position)).getTitle());
        } else if (type == 2) {
            textView.setText(((TicketStatus) getItem(position)).getStatus());
        } else if (type == 3) {
            textView.setText(((Interval) getItem(position)).getValue());
        } else if (type == 4) {
            textView.setText(((IntervalRange) getItem(position)).getValue());
        } else if (type == 5) {
            textView.setText(((KeyValue) getItem(position)).getValue());
        } else if (type == 6) {
            textView.setText((String) getItem(position));
        } else if (type == 7) {
            textView.setText(((LeaveHolidayFilter) getItem(position)).getName());
        } else if (type == 8) {
            textView.setText(((TagList) getItem(position)).getName());
        } else if (type == 9) {
            textView.setText(((DocTypeSearch) getItem(position)).getValue());
        } else if (type == 10) {
            textView.setText(((FormFieldType) getItem(position)).getValue());
        } else if (type == 11) {
            // For type 11, grey marks an entry that is already selected, as well as position 0.
            // This colour replaces the one set above, so with hintInvisible true, position 0 is
            // still grey.
            KeyValue keyValue = (KeyValue) getItem(position);
            textView.setText(keyValue.getValue());
            if (keyValue.isSelected() || position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }

        // Drop-down rows paint their own white background. The closed view does not.
        textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return textView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FontTextView textView = new FontTextView(baseActivity);
        textView.setGravity(Gravity.LEFT);
        if (padding) {
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        }
        textView.setTextSize(15);
        // The arrow is attached as a right compound drawable at its intrinsic size.
        if (!arrowInvisible) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        }
        if (!hintInvisible) {
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        } else {
            textView.setTextColor(Color.BLACK);
        }

        if (type == 0) {
            textView.setText(((Role) getItem(position)).getTitle());
        } else if (type == 1) {
            textView.setText(((UserRole) getItem(position)).getTitle());
        } else if (type == 2) {
            textView.setText(((TicketStatus) getItem(position)).getStatus());
        } else if (type == 3) {
            textView.setText(((Interval) getItem(position)).getValue());
        } else if (type == 4) {
            textView.setText(((IntervalRange) getItem(position)).getValue());
        } else if (type == 5) {
            textView.setText(((KeyValue) getItem(position)).getValue());
        } else if (type == 6) {
            textView.setText((String) getItem(position));
        } else if (type == 7) {
            textView.setText(((LeaveHolidayFilter) getItem(position)).getName());
        } else if (type == 8) {
            textView.setText(((TagList) getItem(position)).getName());
        } else if (type == 9) {
            textView.setText(((DocTypeSearch) getItem(position)).getValue());
        } else if (type == 10) {
            textView.setText(((FormFieldType) getItem(position)).getValue());
        } else if (type == 11) {
            // Same rule as the drop-down: selected KeyValues and position 0 appear greyed in the
            // closed spinner too.
            KeyValue keyValue = (KeyValue) getItem(position);
            textView.setText(keyValue.getValue());
            if (keyValue.isSelected() || position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
        }
        return textView;
    }
}
