package com.draverio.outdoorchef;

import android.content.Context;

import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.util.FileOperations;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the recipe editor rests on: duration text, draft comparison, the stored draft and the
 * fields uploaded for a recipe.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRecipeRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String placeholder = context.getString(R.string.setRecipeDuration);

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void durationText_parsesAndFormatsMinutes() {
        AddRecipeDataModel model = new AddRecipeDataModel(placeholder);
        model.setDurationString("2h 30 min");
        assertEquals(150, model.getDuration());
        model.setDurationString("3h");
        assertEquals(180, model.getDuration());
        model.setDurationString("45 min");
        assertEquals(45, model.getDuration());
        model.setDurationString(placeholder);
        assertEquals(0, model.getDuration());

        model.setDuration(150, context);
        assertEquals("2h 30 min", model.getDurationString());
        model.setDuration(120, context);
        assertEquals("2h ", model.getDurationString());
        model.setDuration(0, context);
        assertEquals(placeholder, model.getDurationString());
    }

    @Test
    public void draftComparison_blankEqualsBlankOnly() {
        AddRecipeDataModel blank = new AddRecipeDataModel(placeholder);
        assertTrue(blank.isEquals(new AddRecipeDataModel(placeholder)));

        AddRecipeDataModel named = new AddRecipeDataModel(placeholder);
        named.setRecipeName("Ribs");
        assertFalse(named.isEquals(blank));
        AddRecipeDataModel timed = new AddRecipeDataModel(placeholder);
        timed.setDurationString("45 min");
        assertFalse(timed.isEquals(blank));
        AddRecipeDataModel withIngredient = new AddRecipeDataModel(placeholder);
        withIngredient.addNewIngredient(new AddIngredientDataModel());
        assertFalse(withIngredient.isEquals(blank));
    }

    @Test
    public void fileOperations_saveAndReadRoundTrip() {
        AddRecipeDataModel model = new AddRecipeDataModel(placeholder);
        model.setRecipeName("Ribs");
        model.setDurationString("1h 15 min");
        AddIngredientDataModel salt = new AddIngredientDataModel();
        salt.setIngredientName("Salt");
        model.addNewIngredient(salt);
        new FileOperations(context).setDirectoryName("addedRecipeDir").setFileName("addedRecipe").saveRecipeModel(model);

        AddRecipeDataModel read = new FileOperations(context).setDirectoryName("addedRecipeDir")
                .setFileName("addedRecipe").readRecipeModel(placeholder);
        assertEquals("Ribs", read.getRecipeName());
        assertEquals(75, read.getDuration());
        assertEquals("Salt", read.getAddIngredientDataModels().get(0).getIngredientName());

        // A missing file reads as a blank draft.
        AddRecipeDataModel missing = new FileOperations(context).setDirectoryName("addedRecipeDir")
                .setFileName("none").readRecipeModel(placeholder);
        assertTrue(missing.isEquals(new AddRecipeDataModel(placeholder)));
    }

    @Test
    public void parseObject_secondsServingsAndCategory() {
        AddRecipeDataModel model = new AddRecipeDataModel(placeholder);
        model.setRecipeName("Ribs");
        model.setDurationString("1h 30 min");
        model.setNumberOfServings("4 SERVINGS");
        model.setRecipeCategory(context.getString(R.string.fish));
        ParseObject recipe = model.getParseObject(context);
        assertEquals(5400, recipe.getInt("duration"));
        assertEquals("1 Hour 30 Minutes", recipe.getString("durationDescription"));
        assertEquals(4, recipe.getInt("serves"));
        assertEquals("4 SERVINGS", recipe.getString("servesDescription"));
        assertEquals(15, recipe.getInt("category"));
    }
}
