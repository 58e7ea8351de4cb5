/*
 * Holds one recipe category for display: an image resource, a numeric id, a recipe count and a
 * name. Only the count and the name can change after construction.
 */
package com.draverio.outdoorchef.datamodel;

public class CategoryDataModel {

	private int resourceId;
	private int recipeCount;
	private int categoryId;
	private String categoryName;

	/**
	 * The count starts at 0 and the name empty, for callers that fill them in later.
	 */
	public CategoryDataModel(int resourceID, int categoryId) {
		resourceId = resourceID;
		recipeCount = 0;
		this.categoryId = categoryId;
		categoryName = "";
	}

	public CategoryDataModel(int resourceId, int categoryId, int count, String categoryName) {
		this.resourceId = resourceId;
		this.recipeCount = count;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public int getRecipeCount() {
		return recipeCount;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getResourceId() {
		return resourceId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setRecipeCount(int recipeCount) {
		this.recipeCount = recipeCount;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
