/*
 * Holds one editable cooking step of a recipe: its text, optional image and audio paths, two probe
 * alarms with target values, a duration and a position in the recipe. A new step starts with empty
 * strings and both alarms off, and callers fill it through setters. AddRecipeDataModel keeps these
 * steps in a list and copies a step's values into a stored step by index, and the class is
 * Serializable so steps travel inside the Serializable recipe.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;

public class AddCookingStepDataModel implements Serializable {

	/**
	 * The hasImage and hasAudio flags are set separately from the paths; nothing here ties them to
	 * a non-empty imagePath or audioPath, so callers must keep each flag and its path in step.
	 */
	private boolean hasImage;
	private boolean hasAudio;
	private String description;
	private String imagePath;
	private boolean isProbe1AlarmOn;
	private boolean isProbe2AlarmOn;
	private float probe1Value;
	private float probe2Value;
	private String audioPath;
	private int duration;
	private int order;

	/**
	 * Every string starts as "" rather than null, because isEqual calls equals on this object's
	 * own fields.
	 */
	public AddCookingStepDataModel() {
		super();
		hasImage = false;
		hasAudio = false;
		description = "";
		imagePath = "";
		isProbe1AlarmOn = false;
		isProbe2AlarmOn = false;
		probe1Value = 86;
		probe2Value = 86;
		audioPath = "";
		duration = 0;
		order = 0;
	}

	/**
	 * Checks fields in a fixed else-if chain and stops at the first mismatch. hasImage, hasAudio
	 * and order are not compared, so two steps at different positions can still count as equal.
	 * Probe values are floats compared with !=, so 86.0 and 86.01 differ.
	 */
	public boolean isEqual(AddCookingStepDataModel dataModel) {
		boolean isEqual = true;
		if (!description.equals(dataModel.getDescription()) || !imagePath.equals(dataModel.getImagePath())) {
			isEqual = false;
		} else if (isProbe1AlarmOn != dataModel.getProbe1AlarmOn()) {
			isEqual = false;
		} else if (isProbe2AlarmOn != dataModel.getProbe2AlarmOn()) {
			isEqual = false;
		} else if (probe1Value != dataModel.getProbe1Value()) {
			isEqual = false;
		} else if (probe2Value != dataModel.getProbe2Value()) {
			isEqual = false;
		} else if (!audioPath.equals(dataModel.getAudioPath())) {
			isEqual = false;
		} else if (duration != dataModel.getDuration()) {
			isEqual = false;
		}
		return isEqual;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setProbe1AlarmOn(boolean isProbe1AlarmOn) {
		this.isProbe1AlarmOn = isProbe1AlarmOn;
	}

	public void setProbe1Value(float probe1Value) {
		this.probe1Value = probe1Value;
	}

	public void setProbe2Value(float probe2Value) {
		this.probe2Value = probe2Value;
	}

	public void setProbe2AlarmOn(boolean isProbe2AlarmOn) {
		this.isProbe2AlarmOn = isProbe2AlarmOn;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public float getProbe1Value() {
		return probe1Value;
	}

	public float getProbe2Value() {
		return probe2Value;
	}

	public int getDuration() {
		return duration;
	}

	public String getDescription() {
		return description;
	}

	public boolean getProbe1AlarmOn() {
		return isProbe1AlarmOn;
	}

	public boolean getProbe2AlarmOn() {
		return isProbe2AlarmOn;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public void setHasAudio(boolean hasAudio) {
		this.hasAudio = hasAudio;
	}

	public boolean getHasAudio() {
		return hasAudio;
	}

}
