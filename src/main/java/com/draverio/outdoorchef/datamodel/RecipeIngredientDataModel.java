/*
 * Read-only view of one ingredient fetched from the Parse cloud; the constructor copies the name,
 * image flag, image file, quantity and unit from the record, and nothing changes afterwards.
 */
package com.draverio.outdoorchef.datamodel;

import com.parse.ParseFile;
import com.parse.ParseObject;

public class RecipeIngredientDataModel {
	private String name;
	private boolean hasImage;
	private ParseFile imageFile;
	private String quantity;
	private String unit;

	public RecipeIngredientDataModel(ParseObject parseObject) {
		this.name = parseObject.getString("name");
		this.hasImage = parseObject.getBoolean("hasImage");
		// The image file is read from the imageData key.
		this.imageFile = parseObject.getParseFile("imageData");
		this.quantity = parseObject.getString("quantity");
		this.unit = parseObject.getString("unit");
	}

	public String getQuantity() {
		return quantity;
	}

	public ParseFile getImageFile() {
		return imageFile;
	}

	public String getName() {
		return name;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public String getUnit() {
		return unit;
	}
}
