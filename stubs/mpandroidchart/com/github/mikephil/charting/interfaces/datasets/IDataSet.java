// Stand-in for MPAndroidChart's com.github.mikephil.charting.interfaces.datasets.IDataSet (MPAndroidChart is not served here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A series of entries with its colours. */
public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour for the index-th entry (the colours repeat). */
    int getColor(int index);

    String getLabel();

    boolean isDrawValuesEnabled();
}
