/*
 * Describes one temperature preset inside a category: a display image, a temperature with its
 * Celsius flag, a name, an id and whether it is built in. CategoriesPresetsDataModelArray stores
 * these presets and updates them by id. The edit-mode flag is kept only in memory.
 */
package com.draverio.outdoorchef.datamodel;

import com.draverio.outdoorchef.R;

import java.io.Serializable;

public class CategoriesPresetsDataModel implements Serializable {

	private int imageResId;
	private float temperature;
	private boolean isCelsius;
	private boolean defaultPreset;
	private long presetId;
	private String presetName;
	private boolean hasImage;
	/**
	 * Because this field is transient it is not serialized, so it comes back false after
	 * deserialization.
	 */
	transient private boolean showEdit;

	public CategoriesPresetsDataModel() {
		presetId = 0;
		temperature = 0;
		isCelsius = true;
		defaultPreset = true;
		presetName = "";
		imageResId = R.drawable.outdoorcheficon_small;
		hasImage = false;
		showEdit = false;
	}

	/**
	 * Built-in preset: defaultPreset is true and presetId stays 0, so every preset made this way
	 * shares one id, which affects the id match in updatePreset.
	 */
	public CategoriesPresetsDataModel(int imageResId, float temperature, boolean isCelsius, String presetName) {
		defaultPreset = true;
		this.imageResId = imageResId;
		this.temperature = temperature;
		this.isCelsius = isCelsius;
		this.presetName = presetName;
		hasImage = false;
	}

	/**
	 * User preset: it is identified by the given id, uses the generic app icon, has defaultPreset
	 * false and starts with hasImage false.
	 */
	public CategoriesPresetsDataModel(long presetId, float temperature, boolean isCelsius, String presetName) {
		imageResId = R.drawable.outdoorcheficon_small;
		this.presetId = presetId;
		this.temperature = temperature;
		this.isCelsius = isCelsius;
		defaultPreset = false;
		this.presetName = presetName;
	}

	public float getTemperature() {
		return temperature;
	}

	public String getPresetName() {
		return presetName;
	}

	public void setPresetName(String presetName) {
		this.presetName = presetName;
	}

	public int getImageResId() {
		return imageResId;
	}

	public long getPresetId() {
		return presetId;
	}

	public boolean isCelsius() {
		return isCelsius;
	}

	public boolean isDefaultPreset() {
		return defaultPreset;
	}

	public void setIsCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	/**
	 * Writes the same field as setIsCelsius.
	 */
	public void setCelsius(boolean isCelsius) {
		this.isCelsius = isCelsius;
	}

	public void setDefaultPreset(boolean defaultPreset) {
		this.defaultPreset = defaultPreset;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setPresetId(long presetId) {
		this.presetId = presetId;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	public boolean getHasImage() {
		return hasImage;
	}

	public void setShowEdit(boolean showEdit) {
		this.showEdit = showEdit;
	}

	public boolean getShowEdit() {
		return showEdit;
	}
}
