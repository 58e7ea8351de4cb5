/*
 * Feeds a list with one row per DurationDataModel. Each row shows a label, a formatted duration
 * and a disabled range seek bar that marks where that entry sits on a shared timeline.
 * updateModels swaps in a whole new list and triggers a redraw, and getView reads whatever list is
 * current at that moment.
 */
package com.draverio.outdoorchef.adapters.recipe;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.customviews.RangeSeekBar;
import com.draverio.outdoorchef.datamodel.DurationDataModel;

import java.util.ArrayList;
import java.util.List;

public class RecipeDurationListAdapter extends BaseAdapter {

	private Context context;
	private List<DurationDataModel> dataModels;

	public RecipeDurationListAdapter(Context context) {
		dataModels = new ArrayList<>();
		this.context = context;
	}

	/**
	 * The caller's list is kept by reference, not copied, and getCount and getView read it
	 * directly, so it must not be null.
	 */
	public void updateModels(List<DurationDataModel> newDataModels) {
		dataModels = newDataModels;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataModels.size();
	}

	@Override
	public Object getItem(int i) {
		return dataModels.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids only identify an entry for as long as the list
		// order stays the same.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.listtem_recipeduration, null);
		}

		DurationDataModel durationDataModel = dataModels.get(i);


		TextView stepsText       = (TextView) view.findViewById(R.id.recipeDuration_text1);
		TextView timeText        = (TextView) view.findViewById(R.id.recipeDuration_text2);
		RangeSeekBar<Integer> rangeSeekBar = (RangeSeekBar<Integer>) view.findViewById(R.id.recipeDuration_seekbar);

		// The bar spans 0 to maxDuration + 1 in steps of 1, and the thumbs mark startTime and
		// startTime + duration. For example, maxDuration 90, start 30 and duration 20 give a range
		// of 0..91 with thumbs at 30 and 50.
		rangeSeekBar.setRangeValues(0, durationDataModel.getMaxDuration() + 1,1);
		rangeSeekBar.setSelectedMinValue(durationDataModel.getStartTime());
        rangeSeekBar.setSelectedMaxValue(durationDataModel.getStartTime() + durationDataModel.getDuration());


		// A stepId of -1 marks the whole-recipe row: its thumb text is hidden with a transparent
		// colour. Other rows are numbered by list position, not by stepId.
		if (durationDataModel.getStepId() == -1) {
			rangeSeekBar.setTextAboveThumbsColor(ContextCompat.getColor(context, R.color.transperant));
			stepsText.setText(context.getString(R.string.recipe));
		} else {
			rangeSeekBar.setTextAboveThumbsColor(ContextCompat.getColor(context, R.color.mainBlack));

			stepsText.setText(context.getString(R.string.step) + ' ' + i);
		}


		// Durations under 60 read like "45M", whole hours like 120 read "2HRS", and 135 reads "2H
		// 15M".
		int minutes = durationDataModel.getDuration();
		String durationString = context.getString(R.string.duration) + ' ' + minutes + 'M' ;
		if (minutes > 59) {
			int hours = minutes / 60;
			int remainingMinutes = minutes % 60;
			if (remainingMinutes == 0)
				durationString = context.getString(R.string.duration) + ' ' + hours + "HRS" ;
			else
				durationString = context.getString(R.string.duration) + ' ' + hours + 'H' + ' ' + remainingMinutes + 'M' ;
		}
		timeText.setText(durationString);

		// Disabled so the bar only displays the timing and cannot be dragged.
		rangeSeekBar.setEnabled(false);

		return view;
	}

}
