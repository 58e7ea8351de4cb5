/*
 * Keeps presets as one Serializable list; removePreset matches by object identity because
 * PresetsDataModel doesn't override equals.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

public class PresetDataModelArray implements Serializable {

	private ArrayList<PresetsDataModel> dataModels = new ArrayList<>();

	public void addPreset(PresetsDataModel presetsDataModel) {
		dataModels.add(presetsDataModel);
	}

	public void removePreset(PresetsDataModel presetsDataModel) {
		dataModels.remove(presetsDataModel);
	}

	public ArrayList<PresetsDataModel> getDataModels() {
		return dataModels;
	}

}
