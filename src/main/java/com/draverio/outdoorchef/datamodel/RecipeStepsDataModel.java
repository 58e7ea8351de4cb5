/*
 * Wraps one recipe step read from a Parse object, or a blank step built from an index alone, and
 * exposes its text, position and optional image file, with the text getter adding a step number
 * derived from the zero-based order.
 */
package com.draverio.outdoorchef.datamodel;

import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Holds all the data for a single Step in Recipe
 */

public class RecipeStepsDataModel {

    private String stepsDescription;
    private int order;
    private boolean hasImage;
    private ParseFile imageFile;

    public RecipeStepsDataModel(ParseObject recipeStep) {
        stepsDescription = recipeStep.getString("stepDescription");
        stepsDescription = stepsDescription.replaceFirst("\r\n", "\r\n");
        order = recipeStep.getInt("order");
        hasImage = recipeStep.getBoolean("hasImage");
        imageFile = recipeStep.getParseFile("imageData");
    }

    /**
     * Builds an empty step with no text and no image, for a position that has no stored data yet.
     */
    public RecipeStepsDataModel(int order) {
        stepsDescription = "";
        this.order = order;
        hasImage = false;
        imageFile = null;
    }

    public ParseFile getImageFile() {
        return imageFile;
    }

    public int getOrder() {
        return order;
    }

    public String getStepsDescription() {

        // Order is zero-based, so a step stored with order 2 reads as "3. " followed by its text.
        return (order + 1) + ". " + stepsDescription;
    }

    public boolean isHasImage() {
        return hasImage;
    }
}
