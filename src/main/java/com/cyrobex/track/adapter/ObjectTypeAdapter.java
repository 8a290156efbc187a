/*
 * Spinner adapter for lists of strings, where the className key passed in decides how textAt
 * labels each item. The keys "TAG_CLASS", "DROP_DOWN_FORM_LIST" and "DROP_DOWN_TAGS" all cast the
 * item to String. Any other key, or one Utils.isNotEmpty rejects, returns null, and those rows
 * show no text. Position 0 is always drawn in the hint colour. A new TextView is built on each
 * call: the closed view uses size 16 with no padding, and drop-down rows use size 15, padding and
 * a white background.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.util.Utils;

import java.util.List;

/**
 * Object type adapter
 */
public class ObjectTypeAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<Object> objectList;
    private Context context;
    private String className;

    public ObjectTypeAdapter(Context context, List<Object> objectList, String className) {
        this.objectList = objectList;
        this.context = context;
        this.className = className;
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
        TextView textView = new TextView(context);
        // The same activity_vertical_margin is applied to all four sides, in pixels truncated to
        // int.
        textView.setPadding((int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setTextSize(15);
        textView.setGravity(Gravity.LEFT);
        textView.setText(textAt(position));
        if (position == 0) {
            textView.setTextColor(context.getResources().getColor(R.color.textHint));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        textView.setBackgroundColor(context.getResources().getColor(R.color.white));
        return textView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(16);
        textView.setText(textAt(position));
        if (position == 0) {
            textView.setTextColor(context.getResources().getColor(R.color.textHint));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }

    /**
     * Casting to String throws ClassCastException if the list holds anything else under a
     * recognised key.
     */
    private String textAt(int position) {
        // The switch runs only after Utils.isNotEmpty accepts className. A switch on a null String
        // would throw NullPointerException.
        if (Utils.isNotEmpty(className)) {
            switch (className) {
                case "TAG_CLASS":
                    return (String) objectList.get(position);
                case "DROP_DOWN_FORM_LIST":
                case "DROP_DOWN_TAGS":
                    return (String) objectList.get(position);
            }
        }
        return null;
    }
}
