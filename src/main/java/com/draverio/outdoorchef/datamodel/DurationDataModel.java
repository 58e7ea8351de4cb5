/*
 * Describes one step's time span by its start and end times, with a stored duration and an upper
 * bound.
 */
package com.draverio.outdoorchef.datamodel;

public class DurationDataModel {

	private int stepId;
	private int maxDuration;
	private int duration;
	private int startTime;
	private int endTime;

	/**
	 * Duration is derived once as end minus start, so start 10 and end 25 give 15; later changes
	 * to the start do not update it.
	 */
	public DurationDataModel(int stepId, int startTime, int endTime, int maxDuration) {
		this.stepId = stepId;
		this.maxDuration = maxDuration;
		duration = endTime - startTime;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public int getStepId() {
		return stepId;
	}

	public int getDuration() {
		return duration;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
		// Only the step with id 0 copies the new maximum into its duration.
		if (stepId == 0) {
			duration = this.maxDuration;
		}
	}

	/**
	 * Shifts the start by a signed amount and clamps it at 0: start 5 moved by -8 becomes 0.
	 */
	public void changeStartTime(int duration) {
		if (startTime + duration <= 0) {
			startTime = 0;
		} else {
			startTime += duration;
		}
	}

}
