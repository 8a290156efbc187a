/*
 * Builds a six-column GridView of colour swatches from a fixed table. The grid is sized from the
 * screen density, and the caller reads a picked colour as the Integer item.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * Builds a grid of colour swatches; each item of the grid is the swatch's opaque ARGB colour as an
 * Integer.
 */
public class ColorPicker {

    /**
     * 24 opaque ARGB values, so the grid shows four rows of six.
     */
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E,
            0xFF607D8B, 0xFF000000, 0xFF3366CC, 0xFF1B5E20, 0xFFB71C1C, 0xFF5D4037};

    /** Returns a GridView of swatches; the caller sets its item click listener. */
    public static View getColorPicker(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Sizes scale with density; for example, a density of 2 gives 96 px swatches and 16 px
        // gaps.
        final int size = (int) (48 * density);
        int spacing = (int) (8 * density);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(6);
        gridView.setColumnWidth(size);
        // Extra width goes into the gaps, so swatches keep their 48 dp size.
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                // Boxed as an Integer, so a click listener casts getItemAtPosition to Integer.
                return COLORS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(parent.getContext());
                // Layout params are set on recycled views as well as new ones, so every swatch is
                // a size by size square.
                swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
                swatch.setBackgroundColor(COLORS[position]);
                return swatch;
            }
        });
        return gridView;
    }
}
