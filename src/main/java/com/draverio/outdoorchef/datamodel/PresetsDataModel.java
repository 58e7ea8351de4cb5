/*
 * Holds a preset item under a named header with three temperatures: meat, low and regular. One
 * constructor builds built-in presets that use a drawable resource for the header image; the other
 * builds user presets that point to an image file path instead.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;

public class PresetsDataModel implements Serializable {

	private long headerId;
	private String headerName;
	private int headerResId;
	private String itemName;
	private String imagePath;
	private boolean isDefault;
	private float lowTemp;
	private float meatTemp;
	private float regularTemp;

	/**
	 * Built-in preset: imagePath is empty and isDefault is true. The arguments come in the order
	 * meatTemp, lowTemp, regularTemp, which differs from the field order.
	 */
	public PresetsDataModel(long headerId, String headerName, int imageResId, String itemName, float meatTemp, float lowTemp, float regularTemp) {
		this.headerId = headerId;
		this.headerName = headerName;
		headerResId = imageResId;
		this.itemName = itemName;
		isDefault = true;
		this.meatTemp = meatTemp;
		this.lowTemp = lowTemp;
		this.regularTemp = regularTemp;
		imagePath = "";
	}

	/**
	 * User preset: headerId is fixed at 100 and headerResId is -1, so the image comes from
	 * imagePath rather than from a resource id.
	 */
	public PresetsDataModel(String headerName, String imagePath, String itemName, float meatTemp, float lowTemp, float regularTemp) {
		headerId = 100;
		this.headerName = headerName;
		this.imagePath = imagePath;
		this.itemName = itemName;
		isDefault = false;
		this.meatTemp = meatTemp;
		this.lowTemp = lowTemp;
		this.regularTemp = regularTemp;
		headerResId = -1;
	}

	public int getHeaderResId() {
		return headerResId;
	}

	public long getHeaderId() {
		return headerId;
	}

	public String getHeaderName() {
		return headerName;
	}

	public String getItemName() {
		return itemName;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public float getLowTemp() {
		return lowTemp;
	}

	public float getMeatTemp() {
		return meatTemp;
	}

	public float getRegularTemp() {
		return regularTemp;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setHeaderId(long headerId) {
		this.headerId = headerId;
	}

	public void setLowTemp(float lowTemp) {
		this.lowTemp = lowTemp;
	}

	public void setMeatTemp(float meatTemp) {
		this.meatTemp = meatTemp;
	}

	public void setRegularTemp(float regularTemp) {
		this.regularTemp = regularTemp;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}
