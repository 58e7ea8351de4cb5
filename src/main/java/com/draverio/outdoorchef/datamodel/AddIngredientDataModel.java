/*
 * Holds one ingredient a user is entering: a name, a measurement value, a unit, a type string, an
 * optional image path and an image flag. Every text field starts as a string rather than null, so
 * isEqual can call equals on them, and AddRecipeDataModel copies these values into its stored
 * ingredients by index.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;

public class AddIngredientDataModel implements Serializable {

	private String ingredientName;
	private String measurementUnit;
	private String measuremntTypeString;
	/**
	 * Kept as text and starting at "0", so it is compared and stored exactly as typed rather than
	 * as a number.
	 */
	private String measurementValue;
	private String ingredientImagePath;
	private boolean hasImage;

	public AddIngredientDataModel() {
		ingredientName = "";
		measurementUnit = "";
		measuremntTypeString = "";
		measurementValue = "0";
		ingredientImagePath = "";
		hasImage = false;
	}

	/**
	 * Stops at the first differing field. hasImage is not compared, so two ingredients that differ
	 * only in that flag count as equal.
	 */
	public boolean isEqual(AddIngredientDataModel dataModel) {
		boolean isEqual = true;
		if (!ingredientName.equals(dataModel.getIngredientName()) || !measurementUnit.equals(dataModel.getMeasurementUnit())) {
			isEqual = false;
		} else if (!measurementValue.equals(dataModel.getMeasurementValue())) {
			isEqual = false;
		} else if (!measuremntTypeString.equals(dataModel.getMeasuremntTypeString())) {
			isEqual = false;
		} else if (!ingredientImagePath.equals(dataModel.getIngredientImagePath())) {
			isEqual = false;
		}
		return isEqual;
	}

	public void setIngredientImagePath(String ingredientImagePath) {
		this.ingredientImagePath = ingredientImagePath;
	}

	public void setIngredientName(String ingredientName) {
		this.ingredientName = ingredientName;
	}

	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public void setMeasurementValue(String measurementValue) {
		this.measurementValue = measurementValue;
	}

	public void setMeasuremntTypeString(String measuremntTypeString) {
		this.measuremntTypeString = measuremntTypeString;
	}

	public String getIngredientImagePath() {
		return ingredientImagePath;
	}

	public String getIngredientName() {
		return ingredientName;
	}

	public String getMeasurementUnit() {
		return measurementUnit;
	}

	public String getMeasurementValue() {
		return measurementValue;
	}

	public String getMeasuremntTypeString() {
		return measuremntTypeString;
	}

	public boolean getHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

}
