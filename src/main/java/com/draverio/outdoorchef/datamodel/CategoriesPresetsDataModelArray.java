/*
 * Keeps the category presets as one Serializable list; presets are added and removed by reference
 * and edited by presetId.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoriesPresetsDataModelArray implements Serializable {

	private ArrayList<CategoriesPresetsDataModel> dataModels = new ArrayList<>();

	public void addPreset(CategoriesPresetsDataModel dataModel) {
		dataModels.add(dataModel);
	}

	/**
	 * ArrayList.remove relies on equals, which this preset type doesn't override, so only the same
	 * instance is removed, and only its first occurrence.
	 */
	public void removePreset(CategoriesPresetsDataModel dataModel) {
		dataModels.remove(dataModel);
	}

	/**
	 * Updates every stored preset with a matching id, not just the first; the image resource and
	 * the built-in flag are left unchanged.
	 */
	public void updatePreset(CategoriesPresetsDataModel dataModel) {
		for (CategoriesPresetsDataModel storedModel : dataModels) {
			if (storedModel.getPresetId() == dataModel.getPresetId()) {
				storedModel.setIsCelsius(dataModel.isCelsius());
				storedModel.setPresetName(dataModel.getPresetName());
				storedModel.setTemperature(dataModel.getTemperature());
				storedModel.setHasImage(dataModel.getHasImage());
			}
		}
	}

	public List<CategoriesPresetsDataModel> getDataModels() {
		return dataModels;
	}

}
