/*
 * End-to-end Robolectric tests of the recipe editor. Each test launches MainActivity, opens
 * AddRecipeFragment from the home screen, and drives it through clicks, dialogs and the ingredient
 * and cooking-step child fragments. Helpers supply what the device would: addPhoto answers the
 * camera or gallery request with a one-colour PNG, addCameraApp makes the capture intent
 * resolvable, and recordVoiceNote feeds ShadowAudioRecord one constant sample. Results are checked
 * in three ways: by reading the stored draft back with FileOperations, by inspecting views, or,
 * for the signed-in save, by querying the server over REST and decoding the uploaded photos and
 * WAVs back to their colour and first sample.
 */
package com.draverio.outdoorchef;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draverio.outdoorchef.activity.MainActivity;
import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.datamodel.MyRecipeDataModelArray;
import com.draverio.outdoorchef.fragments.addrecipe.AddCookingStepChildFragment;
import com.draverio.outdoorchef.fragments.addrecipe.AddIngredientChildFragment;
import com.draverio.outdoorchef.fragments.addrecipe.AddRecipeFragment;
import com.draverio.outdoorchef.fragments.recipes.RecipeFragment;
import com.draverio.outdoorchef.util.FileOperations;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.draverio.outdoorchef.TestSupport.click;
import static com.draverio.outdoorchef.TestSupport.fragment;
import static com.draverio.outdoorchef.TestSupport.idle;
import static com.draverio.outdoorchef.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe editor as a user drives it from the home screen: the draft, photos, fields,
 * ingredients, cooking steps, and saving to the project's Parse Server or to the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddRecipeTest {

    /**
     * The controller is kept so that addPhoto can recreate the activity; activity is then
     * reassigned to the new instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        controller = TestSupport.launch(true);
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
        // The camera's FileProvider keeps the folders it found, which are this test's own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Taps the home screen's add-recipe button and returns the editor's root view, which later
     * steps search by id.
     */
    private View openEditor() {
        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_addRecipe);
        return fragment(activity, AddRecipeFragment.class).getView();
    }

    /**
     * Reads the draft the editor stores when it is left, passing the duration placeholder as the
     * model expects.
     */
    private AddRecipeDataModel draft() {
        return new FileOperations(activity).setDirectoryName("addedRecipeDir").setFileName("addedRecipe")
                .readRecipeModel(activity.getString(R.string.setRecipeDuration));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText under a view. It is used for a dialog whose input
     * field has no known id, and returns null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Picks an entry of the single-choice dialog on top and closes it. */
    private static void choose(int position) {
        // performItemClick selects the entry, the positive button applies it, and idle runs the
        // posted work before the caller reads the views.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the duration dialog, sets the hour and minute pickers, and confirms with its button.
     */
    private void setDuration(View editor, int hours, int minutes) {
        click(editor, R.id.addrecipe_setRecipeDurationText);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.addrecipe_hourPicker)).setValue(hours);
        ((NumberPicker) dialog.findViewById(R.id.addrecipe_minutePicker)).setValue(minutes);
        dialog.findViewById(R.id.btn).performClick();
    }

    /**
     * Adds a photo with the button's chooser, from the camera or the gallery, answered with an image
     * of one colour.
     */
    private void addPhoto(View root, int button, final boolean camera, int colour) throws Exception {
        addPhoto(root, button, camera, colour, false);
    }

    /** As above; with recreate, the activity is recreated while the camera is open and gets the photo. */
    private void addPhoto(View root, int button, final boolean camera, int colour, boolean recreate) throws Exception {
        // Both overloads go through here: the photo button opens a chooser, and the request the
        // app starts is answered with a PNG written to a file.
        click(root, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Chooser items: 0 is the camera, 1 is the gallery.
        int item = camera ? 0 : 1;
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView()).performItemClick(null, item, item);
        idle();
        ShadowActivity shadowActivity = shadowOf(activity);
        // The started request is captured so that its request code can be replayed into a
        // recreated activity.
        ShadowActivity.IntentForResult request = shadowActivity.getNextStartedActivityForResult();
        // For the camera, the image goes into the first file in the app's external pictures
        // folder, which is where the capture was to write. A gallery pick uses a new temp file
        // returned by URI.
        final File photo = camera ? activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]
                : File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 image, so pixel (4, 4), which colour() reads after upload, lies inside it.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().setData(Uri.fromFile(photo));
        // Recreation mimics the system destroying the activity while the camera is open. The
        // result is then delivered straight to the new instance's onActivityResult with the
        // original request code.
        if (recreate) {
            activity = controller.recreate().get();
            ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, request.requestCode),
                    ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        } else
            shadowActivity.receiveResult(request.intent, Activity.RESULT_OK, result);
        // A camera photo is decoded in the background, then its file is deleted.
        waitFor(() -> !camera || !photo.exists());
    }

    /** A camera app for the photo chooser's first item. */
    private void addCameraApp() {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the app's camera option finds an app
        // to start.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
    }

    /** Records a voice note on the open step form from a microphone that hears one steady sample. */
    private static void recordVoiceNote(View form, final short sample) throws Exception {
        // Each read sleeps 5 ms, so the recording thread does not spin, and fills every requested
        // slot with the same sample, so the WAV's first sample equals it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(data, offset, offset + size, sample);
                return size;
            }
        });
        // The same button starts and stops recording. The 100 ms pause lets several blocks be
        // written, so the WAV has data. The source is cleared afterwards so it does not carry into
        // later recordings.
        click(form, R.id.addrecipe_addCookingStep_recordPlayStopBtn);
        Thread.sleep(100);
        click(form, R.id.addrecipe_addCookingStep_recordPlayStopBtn);
        ShadowAudioRecord.clearSource();
    }

    /** Opens a new cooking step, describes it, gives it the minutes with +, a photo and, unless voice is 0, a voice note. */
    private void addCookingStep(View editor, String description, int minutes, boolean camera, int colour, short voice) throws Exception {
        click(editor, R.id.addrecipe_addCookingStepText);
        View form = fragment(activity, AddCookingStepChildFragment.class).getView();
        ((EditText) form.findViewById(R.id.addrecipe_addCookingStep_descriptionText)).setText(description);
        // Each press of + adds one minute to the step.
        for (int i = 0; i < minutes; i++)
            click(form, R.id.addrecipe_addCookingStep_seekbarAddBtn);
        addPhoto(form, R.id.addrecipe_addCookingStep_changeOrAddPhotoText, camera, colour);
        if (voice != 0)
            recordVoiceNote(form, voice);
        // The photo button switches to the changePhoto text once a photo is set, which confirms
        // that the photo reached this form.
        assertEquals(activity.getString(R.string.changePhoto), text(form, R.id.addrecipe_addCookingStep_changeOrAddPhotoText));
        click(form, R.id.addrecipe_addCookingStep_backbtnText);
    }

    /**
     * Opens a new ingredient, names it, gives it a photo, and returns to the editor with the
     * form's back text.
     */
    private void addIngredient(View editor, String name, boolean camera, int colour) throws Exception {
        click(editor, R.id.addrecipe_addIngredientText);
        View form = fragment(activity, AddIngredientChildFragment.class).getView();
        ((EditText) form.findViewById(R.id.addrecipe_addIngredient_setIngredientName)).setText(name);
        addPhoto(form, R.id.addrecipe_addIngredient_addPhotoText, camera, colour);
        click(form, R.id.addrecipe_addIngredient_backbtnText);
    }

    /** Deletes the list's first row with its delete button. */
    private static void deleteFirst(View editor, int list, int deleteButton) {
        // Builds the first row's view from the adapter to press its delete button, then confirms
        // the alert.
        ListView rows = editor.findViewById(list);
        rows.getAdapter().getView(0, null, rows).findViewById(deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** An uploaded photo's colour, each channel rounded to none or full. */
    private static int colour(JSONObject file) throws Exception {
        // Downloads the uploaded image and reads pixel (4, 4). Each of the R, G and B bytes is
        // rounded to 0 or 255, so compression noise such as 0xFE0201 becomes 0xFF0000; alpha is
        // dropped.
        int rgb = ImageIO.read(new URL(file.getString("url"))).getRGB(4, 4), colour = 0;
        for (int shift = 0; shift < 24; shift += 8)
            colour |= Math.round((rgb >> shift & 255) / 255f) * 255 << shift;
        return colour;
    }

    /** The first sample of an uploaded voice note. */
    private static int sample(JSONObject file) throws Exception {
        try (InputStream in = new URL(file.getString("url")).openStream()) {
            // Reads the 2 bytes right after the 44-byte WAV header as a little-endian short, which
            // is the first recorded sample.
            return ByteBuffer.wrap(in.readAllBytes(), 44, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        }
    }

    @Test
    public void leavingSavesDraft_homeAlertsAndContinues() {
        View editor = openEditor();
        ((EditText) editor.findViewById(R.id.addrecipe_setRecipeName)).setText("Brisket");
        // Back leaves the editor. The draft is then stored and the home screen shows its recipe
        // alert icon.
        activity.onBackPressed();
        idle();

        assertNull(fragment(activity, AddRecipeFragment.class));
        assertEquals("Brisket", draft().getRecipeName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainfragment_recipeAlertIconImage).getVisibility());

        // With a draft stored, add-recipe opens a dialog whose continueEdit button reopens the
        // editor filled from the draft.
        click(activity.findViewById(R.id.fragmentFrame), R.id.mainfragment_addRecipe);
        ShadowDialog.getLatestDialog().findViewById(R.id.continueEdit).performClick();
        editor = fragment(activity, AddRecipeFragment.class).getView();
        assertEquals("Brisket", text(editor, R.id.addrecipe_setRecipeName));
        ((EditText) editor.findViewById(R.id.addrecipe_setRecipeName)).setText("Brisket 2");
        // The left menu also leaves the editor and saves, overwriting the earlier draft.
        click(editor, R.id.addrecipe_leftmenu);
        assertNull(fragment(activity, AddRecipeFragment.class));
        assertEquals("Brisket 2", draft().getRecipeName());
    }

    @Test
    public void galleryPhoto_showsAndStaysInDraft() throws Exception {
        View editor = openEditor();
        addPhoto(editor, R.id.addrecipe_addrecipeImageBtn, false, 0);

        // One photo gives the image pager one page, and leaving keeps its path in the draft.
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.addrecipe_viewpager)).getAdapter().getCount());
        click(editor, R.id.addrecipe_leftmenu);
        assertEquals(1, draft().getRecipeImagesPath().size());
    }

    @Test
    public void cameraPhoto_reachesEachFormRecreatedWhileCameraOpen() throws Exception {
        // Each form gets a camera photo across a recreation: the editor's pager, the ingredient's
        // image layout and the step's photo button must show it on the new instance.
        addCameraApp();
        View editor = openEditor();
        addPhoto(editor, R.id.addrecipe_addrecipeImageBtn, true, Color.RED, true);
        // Views are looked up again because recreation replaced the fragments.
        editor = fragment(activity, AddRecipeFragment.class).getView();
        assertEquals(1, ((ViewPager) editor.findViewById(R.id.addrecipe_viewpager)).getAdapter().getCount());

        click(editor, R.id.addrecipe_addIngredientText);
        addPhoto(fragment(activity, AddIngredientChildFragment.class).getView(), R.id.addrecipe_addIngredient_addPhotoText, true, Color.RED, true);
        View form = fragment(activity, AddIngredientChildFragment.class).getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.addrecipe_addIngredient_imageLayout).getVisibility());
        click(form, R.id.addrecipe_addIngredient_backbtnText);

        click(fragment(activity, AddRecipeFragment.class).getView(), R.id.addrecipe_addCookingStepText);
        addPhoto(fragment(activity, AddCookingStepChildFragment.class).getView(), R.id.addrecipe_addCookingStep_changeOrAddPhotoText, true, Color.RED, true);
        form = fragment(activity, AddCookingStepChildFragment.class).getView();
        assertEquals(activity.getString(R.string.changePhoto), text(form, R.id.addrecipe_addCookingStep_changeOrAddPhotoText));
    }

    @Test
    public void nameCategoryServingsDuration_goIntoDraft() {
        View editor = openEditor();
        ((EditText) editor.findViewById(R.id.addrecipe_setRecipeName)).setText("Ribs");
        click(editor, R.id.addrecipe_recepeCategoryText);
        // Category entry 1 is Pork and servings entry 3 is "4 SERVINGS", as the asserts below
        // show.
        choose(1);
        click(editor, R.id.addrecipe_NoOfServesText);
        choose(3);
        // 2 h 30 min appears as "2h 30 min" and is stored as 150 minutes.
        setDuration(editor, 2, 30);
        assertEquals("Pork", text(editor, R.id.addrecipe_recepeCategoryText));
        assertEquals("4 SERVINGS", text(editor, R.id.addrecipe_NoOfServesText));
        assertEquals("2h 30 min", text(editor, R.id.addrecipe_setRecipeDurationText));

        click(editor, R.id.addrecipe_leftmenu);
        AddRecipeDataModel draft = draft();
        assertEquals("Ribs", draft.getRecipeName());
        assertEquals("Pork", draft.getRecipeCategory());
        assertEquals("4 SERVINGS", draft.getNumberOfServings());
        assertEquals(150, draft.getDuration());
    }

    @Test
    public void ingredient_addedEditedDeleted() {
        View editor = openEditor();
        ListView list = editor.findViewById(R.id.addrecipe_addIngredientList);
        click(editor, R.id.addrecipe_addIngredientText);
        View form = fragment(activity, AddIngredientChildFragment.class).getView();
        ((EditText) form.findViewById(R.id.addrecipe_addIngredient_setIngredientName)).setText("Salt");
        // The quantity is set in two dialogs: first a unit picker that reuses the hour picker id,
        // where value 2 ends up as g, then a text entry.
        click(form, R.id.addrecipe_addIngredient_ingredientQuantityText);
        Dialog units = ShadowDialog.getLatestDialog();
        ((NumberPicker) units.findViewById(R.id.addrecipe_hourPicker)).setValue(2);
        units.findViewById(R.id.btn).performClick();
        idle();
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((TextView) quantity.findViewById(R.id.quantity_text)).setText("2.50");
        quantity.findViewById(R.id.quantity_btn).performClick();
        // The typed "2.50" is shown trimmed to 2.5.
        assertEquals("Quantity:2.5 g", text(form, R.id.addrecipe_addIngredient_ingredientQuantityText));
        click(form, R.id.addrecipe_addIngredient_backbtnText);

        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Salt", text(row, R.id.addIngredientRow_name));
        assertEquals("2.5 g", text(row, R.id.addIngredientRow_quantity));

        // Tapping the row reopens its form. The edit replaces the row in place, so the count stays
        // at 1.
        list.performItemClick(row, 0, 0);
        idle();
        form = fragment(activity, AddIngredientChildFragment.class).getView();
        ((EditText) form.findViewById(R.id.addrecipe_addIngredient_setIngredientName)).setText("Sea salt");
        click(form, R.id.addrecipe_addIngredient_backbtnText);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sea salt", text(list.getAdapter().getView(0, null, list), R.id.addIngredientRow_name));

        list.getAdapter().getView(0, null, list).findViewById(R.id.addIngredientRow_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // An emptied list is hidden, and the draft keeps no ingredients.
        assertEquals(View.GONE, list.getVisibility());
        click(editor, R.id.addrecipe_leftmenu);
        assertEquals(0, draft().getAddIngredientDataModels().size());
    }

    @Test
    public void cookingStep_addedWithDurationAndProbeAlarm() {
        View editor = openEditor();
        click(editor, R.id.addrecipe_addCookingStepText);
        View form = fragment(activity, AddCookingStepChildFragment.class).getView();
        ((EditText) form.findViewById(R.id.addrecipe_addCookingStep_descriptionText)).setText("Sear");
        // Three presses of + give 3 minutes.
        click(form, R.id.addrecipe_addCookingStep_seekbarAddBtn);
        click(form, R.id.addrecipe_addCookingStep_seekbarAddBtn);
        click(form, R.id.addrecipe_addCookingStep_seekbarAddBtn);
        assertEquals("duration 3", text(form, R.id.addrecipe_addCookingStep_durationDurationText));
        // The probe alarm: a typed temperature, then one step up with +.
        click(form, R.id.addrecipe_addCookingStep_probe1Switch);
        click(form, R.id.addrecipe_addCookingStep_probe1TempLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("95");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // + raises the typed 95 by one degree, shown as 96.0 ℃.
        click(form, R.id.addrecipe_addCookingStep_probe1PlusBtn);
        assertEquals("96.0 \u2103", text(form, R.id.addrecipe_addCookingStep_probe1Temp));
        click(form, R.id.addrecipe_addCookingStep_backbtnText);

        ListView list = editor.findViewById(R.id.addrecipe_addCookingStepList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sear", text(row, R.id.addCookingStepRow_description));
        assertEquals("3 min", text(row, R.id.addCookingStepRow_duration));
        // The recipe's duration text follows the step's 3 min.
        assertEquals("3 min", text(editor, R.id.addrecipe_setRecipeDurationText));
        click(editor, R.id.addrecipe_leftmenu);
        AddCookingStepDataModel step = draft().getAddCookingStepDataModels().get(0);
        assertEquals(3, step.getDuration());
        assertTrue(step.getProbe1AlarmOn());
        assertEquals(96f, step.getProbe1Value(), 0f);
    }

    @Test
    public void voiceNote_recordsWav() throws Exception {
        View editor = openEditor();
        click(editor, R.id.addrecipe_addCookingStepText);
        View form = fragment(activity, AddCookingStepChildFragment.class).getView();
        // Records a steady sample of 16; only the header and sizes are checked here.
        recordVoiceNote(form, (short) 16);
        click(form, R.id.addrecipe_addCookingStep_backbtnText);
        click(editor, R.id.addrecipe_leftmenu);
        AddCookingStepDataModel step = draft().getAddCookingStepDataModels().get(0);
        assertTrue(step.getHasAudio());

        // The voice note is stored under cookingStepDir in the app's internal files, named by the
        // step's audio path.
        byte[] wav = Files.readAllBytes(new File(activity.getFilesDir(), "cookingStepDir/" + step.getAudioPath()).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));
        int dataSize = ByteBuffer.wrap(wav, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue(dataSize > 0);
        // The size field at offset 40 must equal the bytes after the 44-byte header.
        assertEquals(wav.length - 44, dataSize);
    }

    @Test
    public void saveSignedIn_uploadsEachRowWithItsPhotoAndOpensDetail() throws Exception {
        // Signs up a fresh user through the SDK, which also makes it the current user, so saving
        // uploads instead of storing on the device.
        String email = "chef" + System.nanoTime() + "@example.com";
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret1");
        user.signUp();

        View editor = openEditor();
        ((EditText) editor.findViewById(R.id.addrecipe_setRecipeName)).setText("Pulled pork");
        click(editor, R.id.addrecipe_NoOfServesText);
        // Servings entry 5 is "6 SERVINGS".
        choose(5);
        setDuration(editor, 1, 30);
        // Two gallery photos become the recipe's two images.
        addPhoto(editor, R.id.addrecipe_addrecipeImageBtn, false, 0);
        addPhoto(editor, R.id.addrecipe_addrecipeImageBtn, false, 0);
        // A row removed before others are added: each row keeps its own photo.
        addCameraApp();
        // Garlic is then deleted and Paprika stays. Salt, added after the deletion, must keep its
        // green photo and not take Paprika's blue one.
        addIngredient(editor, "Garlic", false, 0);
        addIngredient(editor, "Paprika", true, Color.BLUE);
        deleteFirst(editor, R.id.addrecipe_addIngredientList, R.id.addIngredientRow_delete);
        addIngredient(editor, "Salt", true, Color.GREEN);
        // Sear is likewise deleted, so Smoke becomes order 0 and Rest order 1. Minutes upload as
        // seconds: 2 → 120, 3 → 180.
        addCookingStep(editor, "Sear", 1, false, 0, (short) 100);
        addCookingStep(editor, "Smoke", 2, true, Color.BLUE, (short) 200);
        deleteFirst(editor, R.id.addrecipe_addCookingStepList, R.id.addCookingStepRow_delete);
        addCookingStep(editor, "Rest", 3, true, Color.GREEN, (short) 0);
        // Smoke opened again and kept as it is; Rest opened again and given a voice note.
        ListView rows = editor.findViewById(R.id.addrecipe_addCookingStepList);
        // After the deletion, row 0 is Smoke and row 1 is Rest.
        rows.performItemClick(null, 0, 0);
        idle();
        click(fragment(activity, AddCookingStepChildFragment.class).getView(), R.id.addrecipe_addCookingStep_backbtnText);
        rows.performItemClick(null, 1, 1);
        idle();
        View rest = fragment(activity, AddCookingStepChildFragment.class).getView();
        recordVoiceNote(rest, (short) 300);
        click(rest, R.id.addrecipe_addCookingStep_backbtnText);
        // The right menu saves. When signed in, this uploads the recipe and then opens its detail
        // screen.
        click(editor, R.id.addrecipe_rightmenu);

        waitFor(() -> fragment(activity, RecipeFragment.class) != null);
        View detail = fragment(activity, RecipeFragment.class).getView();
        assertEquals("Pulled pork", text(detail, R.id.recipe_titleText));
        // 90 minutes is shown as 01:30, and the editor's draft is cleared after the save.
        assertEquals("01:30", text(detail, R.id.recipe_durationText));
        assertEquals("6 SERVINGS", text(detail, R.id.recipe_ingredientsServingsCountText));
        assertNull(fragment(activity, AddRecipeFragment.class));
        assertEquals("", draft().getRecipeName());

        // Finds the recipe by its parent, the user's objectId. include makes steps, ingredients
        // and images come back as full objects with their files, not as pointers.
        JSONObject recipe = new JSONObject(TestSupport.rest("GET", "/classes/PersonalRecipe?where="
                + Uri.encode("{\"parent\":\"" + user.getObjectId() + "\"}") + "&include=steps,ingredients,images", null))
                .getJSONArray("results").getJSONObject(0);
        assertEquals(5400, recipe.getInt("duration"));
        assertEquals(2, recipe.getJSONArray("images").length());
        // The rows are listed in the order their uploads finished.
        Map<String, Integer> uploaded = new HashMap<>();
        JSONArray ingredients = recipe.getJSONArray("ingredients");
        for (int i = 0; i < ingredients.length(); i++)
            uploaded.put(ingredients.getJSONObject(i).getString("name"), colour(ingredients.getJSONObject(i).getJSONObject("imageData")));
        JSONArray steps = recipe.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            // Steps are keyed by order, description and duration, so a wrong field or order shows
            // up in the map comparison.
            String key = step.getInt("order") + " " + step.getString("stepDescription") + " " + step.getInt("duration");
            uploaded.put(key, colour(step.getJSONObject("imageData")));
            uploaded.put(key + " voice", sample(step.getJSONObject("recordingData")));
        }
        // Whole maps are compared, so upload order does not matter and any missing or extra row
        // fails. Colours are masked to RGB to match colour().
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Paprika", Color.BLUE & 0xFFFFFF);
        expected.put("Salt", Color.GREEN & 0xFFFFFF);
        expected.put("0 Smoke 120", Color.BLUE & 0xFFFFFF);
        expected.put("1 Rest 180", Color.GREEN & 0xFFFFFF);
        expected.put("0 Smoke 120 voice", 200);
        expected.put("1 Rest 180 voice", 300);
        assertEquals(expected, uploaded);
    }

    @Test
    public void saveSignedOut_keepsOnDeviceAndClearsDraft() {
        // When signed out, saving stores the recipe on the device in myRecipeDir/myRecipeFile
        // instead of uploading it.
        assertNull(ParseUser.getCurrentUser());
        View editor = openEditor();
        ((EditText) editor.findViewById(R.id.addrecipe_setRecipeName)).setText("Trout");
        click(editor, R.id.addrecipe_rightmenu);

        MyRecipeDataModelArray saved = new FileOperations(activity).setDirectoryName("myRecipeDir")
                .setFileName("myRecipeFile").readMyRecipes();
        assertEquals(1, saved.getDataModelList().size());
        assertEquals("Trout", saved.getDataModelList().get(0).getRecipeName());
        // The draft is reset to blank, the back stack is emptied, and the home screen's alert icon
        // is no longer visible.
        assertTrue(draft().isEquals(new AddRecipeDataModel(activity.getString(R.string.setRecipeDuration))));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.findViewById(R.id.mainfragment_recipeAlertIconImage).getVisibility() == View.VISIBLE);
        assertNotNull(fragment(activity, com.draverio.outdoorchef.fragments.MainFragment.class));
    }
}
