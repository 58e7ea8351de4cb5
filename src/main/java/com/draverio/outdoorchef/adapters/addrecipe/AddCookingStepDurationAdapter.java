/*
 * Shows each step's time slice as a disabled range bar spanning the recipe's total length, so a
 * reader can compare when steps start and end. The form passes in its list through
 * setStepsDuration, which redraws the rows and then resizes the list view to fit every row.
 * getView builds each row from one DurationDataModel.
 */
package com.draverio.outdoorchef.adapters.addrecipe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.customviews.RangeSeekBar;
import com.draverio.outdoorchef.datamodel.DurationDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the steps' time slices in the cooking step form, each a read-only range bar from the
 * step's start to its end. Step id 0 is the whole recipe. The list is kept by reference: the form
 * changes it and then calls notifyDataSetChanged.
 */
public class AddCookingStepDurationAdapter extends BaseAdapter {

    private Context context;
    private List<DurationDataModel> durations = new ArrayList<>();

    public AddCookingStepDurationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it appear after the
     * next notify. ListHeight runs after notifyDataSetChanged so that it measures the new rows.
     */
    public void setStepsDuration(List<DurationDataModel> durations, ListView listView) {
        this.durations = durations;
        notifyDataSetChanged();
        ListHeight.update(listView, this);
    }

    @Override
    public int getCount() {
        return durations.size();
    }

    @Override
    public Object getItem(int i) {
        return durations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(context, R.layout.listitem_addcookingstepduration, null);
        }
        DurationDataModel model = durations.get(i);
        TextView stepText = (TextView) view.findViewById(R.id.addCookingStepDuration_step);
        if (model.getStepId() == 0) {
            stepText.setText(context.getString(R.string.recipe));
        } else {
            stepText.setText(context.getString(R.string.step) + model.getStepId());
        }
        ((TextView) view.findViewById(R.id.addCookingStepDuration_duration)).setText(model.getDuration() + " min");
        RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.addCookingStepDuration_seekbar);
        // The upper bound is one past the longest duration, so a slice ending at the maximum still
        // falls inside the bar. For example, a maximum of 90 gives a range of 0 to 91 in steps of
        // one minute.
        rangeSeekBar.setRangeValues(0, model.getMaxDuration() + 1, 1);
        // The selection covers start to start plus duration. For example, start 10 and duration 15
        // select 10 to 25.
        rangeSeekBar.setSelectedMaxValue(model.getStartTime() + model.getDuration());
        rangeSeekBar.setSelectedMinValue(model.getStartTime());
        // Disabled so the row only displays the slice and the thumbs cannot be dragged.
        rangeSeekBar.setEnabled(false);
        return view;
    }
}
