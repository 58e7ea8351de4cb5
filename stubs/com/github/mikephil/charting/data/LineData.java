/*
 * Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves.
 * Written from the calls in LiveCookingFragment; only those members exist.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart's data sets. Values are never printed, so setDrawValues is accepted and ignored.
 */
public class LineData {
    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public void setDrawValues(boolean enabled) {
    }

    /**
     * Returns null when there is no set at that index.
     */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public void addDataSet(ILineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    /**
     * Appends the entry to the set at dataSetIndex; an index with no set is ignored.
     */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.addEntry(entry);
        }
    }

    /**
     * Entries of all sets together.
     */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Largest y of all entries, or -Float.MAX_VALUE when there are none.
     */
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        return max;
    }

    /**
     * Smallest y of all entries, or Float.MAX_VALUE when there are none.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getY());
            }
        }
        return min;
    }

    /**
     * Smallest x of all entries, or 0 when there are none.
     */
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() > 0) {
                min = Math.min(min, set.getEntryForIndex(0).getX());
            }
        }
        return min == Float.MAX_VALUE ? 0 : min;
    }

    /**
     * Largest x of all entries (each set is in x order), or 0 when there are none.
     */
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            if (set.getEntryCount() > 0) {
                max = Math.max(max, set.getEntryForIndex(set.getEntryCount() - 1).getX());
            }
        }
        return max == -Float.MAX_VALUE ? 0 : max;
    }

    /**
     * Removes every set.
     */
    public void clearValues() {
        dataSets.clear();
    }
}
