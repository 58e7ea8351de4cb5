/*
 * Keeps the user's recipes as one Serializable list addressed by index.
 */
package com.draverio.outdoorchef.datamodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyRecipeDataModelArray implements Serializable {

	private List<AddRecipeDataModel> dataModelList = new ArrayList<>();

	public void addRecipe(AddRecipeDataModel dataModel) {
		dataModelList.add(dataModel);
	}

	/**
	 * After a removal, every later recipe shifts down one index.
	 */
	public void removeRecipe(int index) {
		dataModelList.remove(index);
	}

	public void updateRecipe(AddRecipeDataModel dataModel, int index) {
		dataModelList.set(index, dataModel);
	}

	public List<AddRecipeDataModel> getDataModelList() {
		return dataModelList;
	}

}
