/*
 * Holds a recipe being written or edited, together with its ingredient and step lists. The
 * duration is kept twice, as minutes and as display text: setDurationString parses text into
 * minutes and setDuration formats minutes into text, so use those setters to keep the pair in
 * step. Ingredients and steps are appended with the add methods and edited in place by index.
 * getParseObject maps the top-level fields, not the lists or images, onto a new PersonalRecipe
 * cloud record.
 */
package com.draverio.outdoorchef.datamodel;

import android.content.Context;

import com.draverio.outdoorchef.R;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddRecipeDataModel implements Serializable {

	private String recipeCategory;
	private List<String> recipeImagesPath;
	private String recipeName;
	private String numberOfServings;
	private String description;
	/**
	 * Display text for the duration, for example "2h 30 min"; the duration field holds the same
	 * span in minutes.
	 */
	private String durationString;
	private int duration;
	private List<AddCookingStepDataModel> addCookingStepDataModels;
	private List<AddIngredientDataModel> addIngredientDataModels;
	private String languageString;
	private boolean imported;

	/**
	 * The given text is stored without parsing, so duration stays 0 until setDurationString or
	 * setDuration runs.
	 */
	public AddRecipeDataModel(String durationString) {
		recipeCategory = "";
		recipeImagesPath = new ArrayList<>();
		recipeName = "";
		numberOfServings = "";
		description = "";
		this.durationString = durationString;
		languageString = "English";
		duration = 0;
		addCookingStepDataModels = new ArrayList<>();
		addIngredientDataModels = new ArrayList<>();
	}

	/**
	 * Keeps the given lists without copying them, so later add and update calls also change the
	 * caller's lists; durationString and languageString stay null.
	 */
	public AddRecipeDataModel(List<String> recipeImagesPath, String recipeName, String recipeCategory, String servings, String description, int duration,
			List<AddIngredientDataModel> addIngredientDataModels, List<AddCookingStepDataModel> addCookingStepDataModels) {
		super();
		this.recipeImagesPath = recipeImagesPath;
		this.recipeName = recipeName;
		this.recipeCategory = recipeCategory;
		this.numberOfServings = servings;
		this.description = description;
		this.duration = duration;
		this.addIngredientDataModels = addIngredientDataModels;
		this.addCookingStepDataModels = addCookingStepDataModels;
	}

	/**
	 * Stops at the first difference. The lists are compared with List.equals, and the element
	 * classes here don't override equals, so two lists match only when they hold the same element
	 * objects in the same order. Minutes and imported are not compared; durationString stands for
	 * the duration.
	 */
	public boolean isEquals(AddRecipeDataModel dataModel) {
		boolean isEquals = true;
		if (!recipeCategory.equals(dataModel.getRecipeCategory()) || !recipeImagesPath.equals(dataModel.getRecipeImagesPath())) {
			isEquals = false;
		} else if (!recipeName.equals(dataModel.getRecipeName())) {
			isEquals = false;
		} else if (!numberOfServings.equals(dataModel.getNumberOfServings())) {
			isEquals = false;
		} else if (!description.equals(dataModel.getDescription())) {
			isEquals = false;
		} else if (!durationString.equals(dataModel.getDurationString())) {
			isEquals = false;
		} else if (!addIngredientDataModels.equals(dataModel.getAddIngredientDataModels())) {
			isEquals = false;
		} else if (!addCookingStepDataModels.equals(dataModel.getAddCookingStepDataModels())) {
			isEquals = false;
		} else if (!languageString.equals(dataModel.getLanguageString())) {
			isEquals = false;
		}
		return isEquals;
	}

	public void setDurationString(String durationString) {
		this.durationString = durationString;
		updateDuration();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAddCookingStepDataModels(List<AddCookingStepDataModel> addCookingStepDataModels) {
		this.addCookingStepDataModels = addCookingStepDataModels;
	}

	public void setAddIngredientDataModels(List<AddIngredientDataModel> addIngredientDataModels) {
		this.addIngredientDataModels = addIngredientDataModels;
	}

	public void setNumberOfServings(String numberOfServings) {
		this.numberOfServings = numberOfServings;
	}

	public boolean isImported() {
		return imported;
	}

	public void setRecipeCategory(String recipeCategory) {
		this.recipeCategory = recipeCategory;
	}

	public void setRecipeImages(List<String> recipeImages) {
		this.recipeImagesPath = recipeImages;
	}

	public void setRecipeName(String recipeName) {
		this.recipeName = recipeName;
	}

	public String getNumberOfServings() {
		return numberOfServings;
	}

	public String getDescription() {
		return description;
	}

	public int getDuration() {
		return duration;
	}

	public List<AddCookingStepDataModel> getAddCookingStepDataModels() {
		return addCookingStepDataModels;
	}

	public List<AddIngredientDataModel> getAddIngredientDataModels() {
		return addIngredientDataModels;
	}

	public String getLanguageString() {
		return languageString;
	}

	public void setLanguageString(String languageString) {
		this.languageString = languageString;
	}

	public List<String> getRecipeImagesPath() {
		return recipeImagesPath;
	}

	public String getRecipeCategory() {
		return recipeCategory;
	}

	public String getRecipeName() {
		return recipeName;
	}

	public void addNewImagePath(String imagePath) {
		recipeImagesPath.add(imagePath);
	}

	public void addNewIngredient(AddIngredientDataModel addIngredientDataModel) {
		addIngredientDataModels.add(addIngredientDataModel);
	}

	/**
	 * Copies field by field into the existing element, so its identity and position stay the same.
	 * An index past the end is ignored without any error.
	 */
	public void updateIngredient(AddIngredientDataModel newDataModel, int position) {
		if (addIngredientDataModels.size() > position) {
			addIngredientDataModels.get(position).setIngredientImagePath(newDataModel.getIngredientImagePath());
			addIngredientDataModels.get(position).setMeasuremntTypeString(newDataModel.getMeasuremntTypeString());
			addIngredientDataModels.get(position).setIngredientName(newDataModel.getIngredientName());
			addIngredientDataModels.get(position).setMeasurementUnit(newDataModel.getMeasurementUnit());
			addIngredientDataModels.get(position).setMeasurementValue(newDataModel.getMeasurementValue());
			addIngredientDataModels.get(position).setHasImage(newDataModel.getHasImage());
		}
	}

	/**
	 * Same in-place copy for a step. Only order is left as it was.
	 */
	public void updateCookingStep(AddCookingStepDataModel newDataModel, int stepNo) {
		if (addCookingStepDataModels.size() > stepNo) {
			addCookingStepDataModels.get(stepNo).setAudioPath(newDataModel.getAudioPath());
			addCookingStepDataModels.get(stepNo).setDescription(newDataModel.getDescription());
			addCookingStepDataModels.get(stepNo).setDuration(newDataModel.getDuration());
			addCookingStepDataModels.get(stepNo).setImagePath(newDataModel.getImagePath());
			addCookingStepDataModels.get(stepNo).setProbe1AlarmOn(newDataModel.getProbe1AlarmOn());
			addCookingStepDataModels.get(stepNo).setProbe2AlarmOn(newDataModel.getProbe2AlarmOn());
			addCookingStepDataModels.get(stepNo).setProbe1Value(newDataModel.getProbe1Value());
			addCookingStepDataModels.get(stepNo).setProbe2Value(newDataModel.getProbe2Value());
			addCookingStepDataModels.get(stepNo).setHasImage(newDataModel.getHasImage());
			addCookingStepDataModels.get(stepNo).setHasAudio(newDataModel.getHasAudio());
		}
	}

	public void addNewCookingStep(AddCookingStepDataModel newDataModel) {
		addCookingStepDataModels.add(newDataModel);
	}

	public String getDurationString() {
		return durationString;
	}

	/**
	 * Text starting with a capital S gives 0, and that check runs before lower-casing. Otherwise
	 * the text is split on spaces: "2h 30 min" gives 2 * 60 + 30 = 150, and "45 min" gives 45.
	 */
	private void updateDuration() {
		try {
			if (durationString.startsWith("S")) {
				duration = 0;
				return;
			}
			String durationArray[] = durationString.toLowerCase().split(" ");

			if (durationArray[0].contains("h")) {
				duration = Integer.valueOf(durationArray[0].substring(0, durationArray[0].indexOf("h"))) * 60;
				// Minutes must be a separate token: "2h30" gives 120, because the text after h in
				// the first token is dropped.
				if (durationArray.length > 1) {
					duration += Integer.valueOf(durationArray[1]);
				}
			} else {
				duration = Integer.valueOf(durationArray[0]);
			}
		} catch (NumberFormatException e) {
			duration = 0;
			e.printStackTrace();
		}
	}

	/**
	 * Setting minutes rewrites durationString; the Context supplies the resource text used when
	 * the value is zero.
	 */
	public void setDuration(int duration, Context context) {
		this.duration = duration;
		convertDurationToString(context);
	}

	/**
	 * 150 gives "2h 30 min", 120 gives "2h " with a trailing space, and 45 gives "45 min"; each
	 * result parses back through updateDuration to the same number of minutes.
	 */
	private void convertDurationToString(Context context) {
		if (duration == 0) {
			durationString = context.getString(R.string.setRecipeDuration);
			return;
		}
		String hoursString = "";
		int hours = duration / 60;
		if (hours > 0) {
			hoursString = hours + "h ";
		}
		int mins = duration % 60;
		if (mins > 0) {
			hoursString = hoursString + mins + " min";
		}
		// The text is empty here only for negative minutes: -30 gives hours 0 by truncating
		// division and mins -30, so the old text is kept.
		durationString = hoursString.equals("") ? durationString : hoursString;
	}

	/**
	 * Builds a new record on each call without saving it; optional fields are added only when they
	 * hold real input rather than empty or placeholder resource text.
	 */
	public ParseObject getParseObject(Context context) {
		ParseObject recipeObject = new ParseObject("PersonalRecipe");

		recipeObject.put("name", getRecipeName());
		recipeObject.put("lowercaseName", getRecipeName().toLowerCase());
		recipeObject.put("isImported", isImported());
		recipeObject.put("language", getLanguageString());
		recipeObject.put("isSavedOnCloud", true);
		if (!getNumberOfServings().equals("")) {
			// Reads the digits before the first space, so "4 people" stores 4. The text must start
			// with a number followed by a space, or this line throws instead of skipping the
			// field.
			recipeObject.put("serves", Integer.valueOf(getNumberOfServings().substring(0, getNumberOfServings().indexOf(" "))));
			recipeObject.put("servesDescription", getNumberOfServings());
		}
		// Left off while the description is still the default resource text.
		if (!getDescription().equals(context.getString(R.string.description))) {
			recipeObject.put("recipeDescription", getDescription());
		}
		if (getDuration() > 0) {
			// Readers take seconds, while the model keeps minutes.
			recipeObject.put("duration", getDuration() * 60);
			recipeObject.put("durationDescription", getDurationStringForParse());
		}
		recipeObject.put("isShared", false);
		// Sent as a numeric id, and only when a category was actually picked.
		if (getRecipeCategory().equals(context.getString(R.string.setRecipeCategory)) == false && getRecipeCategory().equals("") == false) {
			recipeObject.put("category", getRecipeCategoryId(context));
		}
		return recipeObject;
	}

	/**
	 * Matches the localized name against the string resources: the six known names map to 10
	 * through 15, and any other name falls back to 10, the same id as beef.
	 */
	private int getRecipeCategoryId(Context context) {
		int categoryID = 10;
		if (recipeCategory.equals(context.getString(R.string.beef))) {
			categoryID = 10;
		} else if (recipeCategory.equals(context.getString(R.string.pork))) {
			categoryID = 11;
		} else if (recipeCategory.equals(context.getString(R.string.lamb))) {
			categoryID = 12;
		} else if (recipeCategory.equals(context.getString(R.string.poultry))) {
			categoryID = 13;
		} else if (recipeCategory.equals(context.getString(R.string.vension))) {
			categoryID = 14;
		} else if (recipeCategory.equals(context.getString(R.string.fish))) {
			categoryID = 15;
		}

		return categoryID;
	}

	/**
	 * "2h 30 min" becomes "2 Hour 30 Minutes"; every lowercase h is replaced, and "Minutes"
	 * contains none to disturb.
	 */
	private String getDurationStringForParse() {
		String newDuration = durationString.replace("min", "Minutes");
		newDuration = newDuration.replace("h", " Hour");
		return newDuration;
	}
}
