/*
 * Checks AddRecipeDataModel, FileOperations and the two waveform views directly, without going
 * through the editor screens. The duration placeholder is read from resources because the model
 * treats that text as "no duration". The duration test traces text to minutes and minutes to text.
 * The Parse test checks the conversions made for upload, and the file test checks the stored draft
 * round trip. The drawing tests render into bitmaps under native graphics, and the last test
 * checks that a CDrawer with a created surface still lets another AsyncTask run.
 */
package com.draverio.outdoorchef;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;

import com.draverio.outdoorchef.customviews.AudioLineVisualizer;
import com.draverio.outdoorchef.customviews.CDrawer;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
    /**
     * The model uses this text as its empty duration: setting it reads back 0, and a duration of 0
     * formats back to it.
     */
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
        // Text to minutes: "2h 30 min" → 2 × 60 + 30 = 150. Hours alone (3h → 180) or minutes
        // alone (45) also parse.
        model.setDurationString("2h 30 min");
        assertEquals(150, model.getDuration());
        model.setDurationString("3h");
        assertEquals(180, model.getDuration());
        model.setDurationString("45 min");
        assertEquals(45, model.getDuration());
        model.setDurationString(placeholder);
        assertEquals(0, model.getDuration());

        // Minutes to text: 150 → "2h 30 min". 120 keeps the trailing space after "2h" and has no
        // minute part.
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
        // Two blank drafts compare equal. A name, a duration or a single empty ingredient is each
        // enough to make a draft differ from blank.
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
        // Uses the same directory and file names that the editor uses for its stored draft.
        new FileOperations(context).setDirectoryName("addedRecipeDir").setFileName("addedRecipe").saveRecipeModel(model);

        AddRecipeDataModel read = new FileOperations(context).setDirectoryName("addedRecipeDir")
                .setFileName("addedRecipe").readRecipeModel(placeholder);
        assertEquals("Ribs", read.getRecipeName());
        // "1h 15 min" survives the round trip as 75 minutes, and the ingredient list keeps its
        // entry.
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
        // Upload stores seconds: 1h 30 min = 90 × 60 = 5400. The 4 of "4 SERVINGS" is stored as an
        // int next to the original text, and the fish category is uploaded as 15.
        assertEquals(5400, recipe.getInt("duration"));
        assertEquals("1 Hour 30 Minutes", recipe.getString("durationDescription"));
        assertEquals(4, recipe.getInt("serves"));
        assertEquals("4 SERVINGS", recipe.getString("servesDescription"));
        assertEquals(15, recipe.getInt("category"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceWaveform_drawsOnlyTheLatestCapture() {
        AudioLineVisualizer waveform = new AudioLineVisualizer(context);
        waveform.layout(0, 0, 100, 100);
        // A 50-byte capture is drawn first; the later 3-byte capture must replace it completely.
        byte[] longer = new byte[50];
        Arrays.fill(longer, (byte) 64); // a line a quarter down
        waveform.updateVisualizer(longer);
        waveform.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waveform.updateVisualizer(new byte[]{-128, -128, -128}); // a line through the middle
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(frame));
        // At x 80, where the first capture's line a quarter down (y 25) lay, nothing may remain in
        // rows 0 to 39. The middle row at y 50 must be drawn.
        for (int y = 0; y < 40; y++)
            assertEquals(0, Color.alpha(frame.getPixel(80, y)));
        assertTrue(Color.alpha(frame.getPixel(80, 50)) > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recordingWaveform_drawsOnAWideSurface() {
        // The private drawing steps are called by reflection. The test passes if drawing onto a
        // 2400-pixel-wide, 48-pixel-high canvas throws nothing.
        CDrawer.MyAsync drawing = new CDrawer(context).new MyAsync();
        ReflectionHelpers.callInstanceMethod(drawing, "onPreExecute");
        Bitmap wide = Bitmap.createBitmap(2400, 48, Bitmap.Config.ARGB_8888);
        ReflectionHelpers.callInstanceMethod(drawing, "doDraw", ClassParameter.from(Canvas.class, new Canvas(wide)));
    }

    @Test
    public void recordingWaveform_leavesOtherBackgroundTasksRunning() throws Exception {
        // After the drawer's surface is created, a second AsyncTask must still run within 5
        // seconds. The surface is destroyed before the assert, so the drawer is shut down whether
        // or not the test passes.
        CDrawer drawer = new CDrawer(context, null);
        drawer.surfaceCreated(drawer.getHolder());
        final CountDownLatch ran = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ran.countDown();
                return null;
            }
        }.execute();
        boolean otherTaskRan = ran.await(5, TimeUnit.SECONDS);
        drawer.surfaceDestroyed(drawer.getHolder());
        assertTrue(otherTaskRan);
    }
}
