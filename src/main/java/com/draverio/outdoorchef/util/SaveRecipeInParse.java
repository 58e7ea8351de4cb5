/*
 * Uploads a recipe, its photos, its ingredients and its cooking steps to Parse as a chain of three
 * stages, with a horizontal progress dialog shown throughout. saveToParse builds the recipe object
 * and starts the image stage. In each stage, a background thread starts the file uploads and then
 * checks once a second until every item's callback has reported. Each stage's onPostExecute then
 * saves the collected objects in one batch, puts pointers to them on the shared recipe object and
 * starts the next stage. After the steps stage, the recipe itself is saved, the dialog is
 * dismissed and, on success, the listener is called. A single progress counter, shared by all
 * stages, advances once per image, ingredient and step.
 */
package com.draverio.outdoorchef.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.interfaces.OnSaveRecipeToParse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance drives one save. The stage tasks are inner classes, so they read and write its
 * fields directly, and recipeObject is carried from stage to stage.
 */
public class SaveRecipeInParse {
    private AddRecipeDataModel recipeDataModel;
    private List<Bitmap> mainImages = new ArrayList<Bitmap>();
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Created by saveToParse and given the images, ingredients and steps pointer lists by the
     * three stages before its final save. The stages run one after another, so only one stage
     * writes it at a time.
     */
    private ParseObject recipeObject;
    private OnSaveRecipeToParse onSaveRecipeToParse;
    private List<ParseObject> mainImagesObject = new ArrayList<>();
    /**
     * This list and cookingStepObject are rebuilt in their stage's onPreExecute and then filled by
     * that stage's loop and upload callbacks.
     */
    private List<ParseObject> ingredientsObject;
    private List<ParseObject> cookingStepObject;

    /**
     * Shared by all stages and incremented once per image, ingredient or step as each item
     * reports. It reaches the dialog maximum set in the constructor when every item is done.
     */
    private final AtomicInteger progress = new AtomicInteger();



    /**
     * Only sets up the dialog; nothing is uploaded until saveToParse is called.
     */
    public SaveRecipeInParse(Context context, AddRecipeDataModel recipeDataModel, List<Bitmap> images,
                             OnSaveRecipeToParse onSaveRecipeToParse) {
        this.recipeDataModel = recipeDataModel;
        this.mainImages = images;
        this.context = context;
        // The dialog maximum is one unit per item: for example, 2 photos, 3 ingredients and 4
        // steps give 9.
        int count = mainImages.size() + recipeDataModel.getAddIngredientDataModels().size() + recipeDataModel.getAddCookingStepDataModels().size();
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(count);
        progressDialog.setProgress(progress.get());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        this.onSaveRecipeToParse = onSaveRecipeToParse;
    }

    /**
     * Needs a logged-in ParseUser, whose object id is stored as the recipe's parent. Like any
     * AsyncTask, the image stage has to be executed from the UI thread.
     */
    public void saveToParse() {
        recipeObject = recipeDataModel.getParseObject(context);
        recipeObject.put("parent", ParseUser.getCurrentUser().getObjectId());
        progressDialog.show();
        new SaveRecipeMainImages().execute();
    }


    /**
     * First stage: uploads every photo as a ParseFile and wraps each stored file in a RecipeImage
     * object.
     */
    private class SaveRecipeMainImages extends AsyncTask<Void, Void, Void> {

        /**
         * Volatile because the upload callbacks set it while the background loop polls it.
         */
        private volatile boolean completed = false;
        private int savedCount;

        @Override
        protected void onPreExecute() {
            // With no photos no callback will ever fire, so the flag starts true and the wait loop
            // is skipped at once.
            completed = mainImages.size() == 0;
            savedCount = 0;
            mainImagesObject = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // All uploads are started together rather than one after another, so this loop ends
            // long before the files are stored; the results arrive later in the callbacks.
            for (int i = 0; i < mainImages.size(); i++) {
                Log.e("SavingImage", "Saving image Id : " + i);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                mainImages.get(i).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                // The index is copied into a final local so that the callback can tell whether
                // this was the first photo.
                final int index = i;
                final ParseFile file = new ParseFile("name.jpeg", stream.toByteArray());
                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Counted on failure as well, so the stage still ends when an upload
                        // fails; the failed photo simply gets no RecipeImage.
                        savedCount++;
                        if (e == null) {
                            ParseObject parseObject = new ParseObject("RecipeImage");
                            parseObject.put("imageData", file);
                            // Only the photo at position 0 is marked main. Objects join the list
                            // in callback order, so this flag, not the list position, identifies
                            // the main photo.
                            parseObject.put("isMain", index == 0);
                            parseObject.put("timestamp", System.currentTimeMillis());
                            mainImagesObject.add(parseObject);
                        } else {
                            Log.e("SaveImages", "error saving image " + savedCount);
                        }
                        progressDialog.setProgress(progress.incrementAndGet());
                        if (savedCount == mainImages.size())
                            completed = true;

                    }
                });
            }
            // Keeps the background thread waiting, checking once a second, so that onPostExecute
            // runs only after every upload has reported.
            while (!completed) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.e("SavingImage", "Saving image completed");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // One batch call saves all RecipeImage objects, and their object ids exist only after
            // it returns.
            ParseObject.saveAllInBackground(mainImagesObject, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    Log.e("SavingImage", "Saved all images objects");
                    List<ParseObject> imageObject = new ArrayList<>();
                    // As with ingredients and steps, a failed batch leaves the recipe with an
                    // empty image list.
                    if (e == null) {
                        for (ParseObject aMainImagesObject : mainImagesObject) {
                            // createWithoutData makes a pointer holding just the class name and
                            // id, so the recipe refers to the image objects instead of embedding
                            // them.
                            imageObject.add(ParseObject.createWithoutData("RecipeImage", aMainImagesObject.getObjectId()));
                        }
                    } else {
                        Log.e("SavingImage", "Image objects failed to save " + e.getMessage());
                    }
                    recipeObject.put("images", imageObject);

                    // Started from the save callback so the ingredient stage begins only after the
                    // image pointers are on the recipe.
                    new SaveIngredientForRecipe().execute();
                }
            });
        }
    }


    /**
     * Second stage: builds one Ingredient object per model entry, uploading its photo first when
     * it has one.
     */
    private class SaveIngredientForRecipe extends AsyncTask<Void, Void, Void> {

        private List<AddIngredientDataModel> ingredientDataModels;
        private final AtomicInteger savedCount = new AtomicInteger();

        @Override
        protected void onPreExecute() {
            Log.e("SavingIngredient", "Ingredient saving satrted");
            ingredientDataModels = recipeDataModel.getAddIngredientDataModels();
            savedCount.set(0);
            // Filled from this thread and from the upload callbacks on the main thread.
            ingredientsObject = Collections.synchronizedList(new ArrayList<ParseObject>());
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // On either branch, each ingredient ends by incrementing savedCount exactly once, and
            // the wait loop below depends on that.
            for (int i = 0; i < ingredientDataModels.size(); i++) {
                final AddIngredientDataModel dataModel = ingredientDataModels.get(i);
                final int ingredientId = i;
                Log.e("SavingIngredient", "Ingredient saving :" + ingredientId);
                final ParseObject parseObject = new ParseObject("Ingredient");
                parseObject.put("hasImage", dataModel.getHasImage());
                parseObject.put("unit", dataModel.getMeasurementUnit());
                parseObject.put("hasImage", dataModel.getHasImage());
                parseObject.put("quantity", dataModel.getMeasurementValue());
                parseObject.put("name", dataModel.getIngredientName());
                parseObject.put("timestamp", System.currentTimeMillis());
                if (dataModel.getHasImage()) {
                    Log.e("SavingIngredient", "Ingredient has Image");
                    FileOperations fileOperations = new FileOperations(context);
                    // The file name is the one the ingredient form gave the image, kept in the model.
                    Bitmap ingredientImage = fileOperations.setDirectoryName("addedIngredient").setFileName(dataModel.getIngredientImagePath()).load();
                    // Loaded from the addedIngredient directory and sent as a full-quality JPEG.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ingredientImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    final ParseFile file = new ParseFile("ingredient.jpg", stream.toByteArray());
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            //Saved successfully;
                            if (e == null) {
                                parseObject.put("imageData", file);
                                ingredientsObject.add(parseObject);
                            }
                            progressDialog.setProgress(progress.incrementAndGet());
                            savedCount.incrementAndGet();
                        }
                    });
                } else {
                    Log.e("SavingIngredient", "Ingredient do not have an Image");
                    // Without an image the object is complete at once, so it is added and counted
                    // on this thread.
                    ingredientsObject.add(parseObject);
                    progressDialog.setProgress(progress.incrementAndGet());
                    savedCount.incrementAndGet();
                }
            }

            // For example, with 3 ingredients of which 1 has a photo, two are counted inside the
            // loop and the third when its upload callback runs; only then does the count reach 3.
            while (savedCount.get() < ingredientDataModels.size()) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.e("SavingIngredient", "Ingredient Saving complete");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the batch save fails, the recipe gets an empty ingredients list, but the chain
            // still goes on to the steps.
            ParseObject.saveAllInBackground(ingredientsObject, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    List<ParseObject> ingredientParseObject = new ArrayList<>();
                    if (e == null) {
                        for (int i = 0; i < ingredientsObject.size(); i++) {
                            ingredientParseObject.add(ParseObject.createWithoutData("Ingredient", ingredientsObject.get(i).getObjectId()));
                        }
                    }
                    Log.e("SavingRecipe", "Saving recipe started");
                    recipeObject.put("ingredients", ingredientParseObject);

                    // Chained from the callback so the steps stage starts only after the
                    // ingredient pointers are set.
                    new SaveCookingStepForRecipe().execute();
                }
            });
        }
    }


    /**
     * Third stage: builds one CookingStep object per model entry, uploads its image and then its
     * audio where present, and finally saves the recipe.
     */
    private class SaveCookingStepForRecipe extends AsyncTask<Void, Void, Void> {

        private List<AddCookingStepDataModel> cookingStepDataModels;
        private final AtomicInteger savedCount = new AtomicInteger();

        @Override
        protected void onPreExecute() {
            Log.e("SavingStep", "Cooking step saving satrted");
            cookingStepDataModels = recipeDataModel.getAddCookingStepDataModels();
            savedCount.set(0);
            // Filled from this thread and from the upload callbacks on the main thread.
            cookingStepObject = Collections.synchronizedList(new ArrayList<ParseObject>());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A running clock in minutes; each step starts where the previous one ended.
            int startTime = 0;
            int endTime = 0;
            for (int i = 0; i < cookingStepDataModels.size(); i++) {
                Log.e("SavingStep", "Saving Cooking step : " + i);
                final AddCookingStepDataModel dataModel = cookingStepDataModels.get(i);
                final int stepId = i;
                // For example, durations of 5 and 10 minutes give step 0 the span 0 to 5 and step
                // 1 the span 5 to 15.
                endTime = startTime + dataModel.getDuration();
                final ParseObject parseObject = new ParseObject("CookingStep");
                // Stores the list index, because objects join cookingStepObject in callback order,
                // which can differ from it.
                parseObject.put("order", stepId);
                // Readers take seconds, while the step keeps minutes.
                parseObject.put("duration", dataModel.getDuration() * 60);
                parseObject.put("stepDescription", dataModel.getDescription());
                parseObject.put("timestamp", System.currentTimeMillis());
                // A probe limit is written only when that probe's alarm is on; otherwise the field
                // is left unset.
                if (dataModel.getProbe1AlarmOn()) {
                    parseObject.put("upperLimitProbe1", dataModel.getProbe1Value());
                }
                if (dataModel.getProbe2AlarmOn()) {
                    parseObject.put("upperLimitProbe2", dataModel.getProbe2Value());
                }
                // startTime and endTime stay in minutes, unlike duration.
                parseObject.put("startTime", startTime);
                parseObject.put("endTime", endTime);
                parseObject.put("hasImage", dataModel.getHasImage());
                parseObject.put("hasRecord", dataModel.getHasAudio());
                // With an image, the audio upload is started only from the image callback, so the
                // image and then the audio are uploaded in sequence.
                if (dataModel.getHasImage()) {
                    Log.e("SavingStep", "Saving Cooking step image ");
                    FileOperations fileOperations = new FileOperations(context);
                    // The file name is the one the step form gave the image, kept in the model.
                    Bitmap stepImage = fileOperations.setDirectoryName("cookingStepDir").setFileName(dataModel.getImagePath()).load();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stepImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    final ParseFile file = new ParseFile("step.jpeg", stream.toByteArray());
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            //Saved successfully;
                            if (e == null) {
                                Log.e("SavingStep", "Cooking step image saved");
                                parseObject.put("imageData", file);
                            }

                            //for recording
                            if (dataModel.getHasAudio()) {
                                Log.e("SavingStep", "Saving Cooking step audio");
                                // Here the audio file is read inside the image upload callback,
                                // not on the stage's background thread.
                                byte[] bytes = readAudioBytes(dataModel);
                                if (bytes != null) {
                                    final ParseFile audioFile = new ParseFile("audio.wav", bytes);
                                    audioFile.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e == null) {
                                                Log.e("SavingStep", "Cooking step audio saved");
                                                parseObject.put("recordingData", audioFile);
                                            } else {
                                                Log.e("SavingStep", "Cooking step audio failed " + e.getMessage());
                                            }
                                            // The step is added and counted whether or not the
                                            // audio upload succeeded.
                                            cookingStepObject.add(parseObject);
                                            savedCount.incrementAndGet();
                                            progressDialog.setProgress(progress.incrementAndGet());
                                        }
                                    });
                                } else {
                                    // Audio could not be read; keep the step without recording
                                    cookingStepObject.add(parseObject);
                                    savedCount.incrementAndGet();
                                    progressDialog.setProgress(progress.incrementAndGet());
                                }
                            } else {

                                progressDialog.setProgress(progress.incrementAndGet());
                                cookingStepObject.add(parseObject);
                                savedCount.incrementAndGet();
                            }
                        }
                    });
                } else {

                    // Same audio handling as in the image branch, but started straight away
                    // because there is no image to wait for.
                    if (dataModel.getHasAudio()) {
                        Log.e("SavingStep", "saving Cooking step audio");
                        byte[] bytes = readAudioBytes(dataModel);
                        if (bytes != null) {
                            final ParseFile file = new ParseFile("audio.wav", bytes);
                            file.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    Log.e("SavingStep", "Cooking step audio saved");
                                    if (e == null) {
                                        parseObject.put("recordingData", file);
                                    } else {
                                        Log.e("SavingStep", "Cooking step audio failed " + e.getMessage());
                                    }

                                    cookingStepObject.add(parseObject);
                                    savedCount.incrementAndGet();
                                    progressDialog.setProgress(progress.incrementAndGet());
                                }
                            });
                        } else {
                            // Audio could not be read; keep the step without recording
                            cookingStepObject.add(parseObject);
                            savedCount.incrementAndGet();
                            progressDialog.setProgress(progress.incrementAndGet());
                        }
                    } else {
                        cookingStepObject.add(parseObject);
                        savedCount.incrementAndGet();
                        progressDialog.setProgress(progress.incrementAndGet());
                    }
                }
                // Advanced for every step before its uploads finish, because the times depend only
                // on the durations.
                startTime = endTime;
            }
            // Every branch above adds the step once and increments savedCount once, so this loop
            // ends after the last callback. A branch that skipped either would stall the loop or
            // drop a step.
            while (savedCount.get() < cookingStepDataModels.size()) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.e("SavingStep", "Cooking step saved");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.e("CookingStep", "Size : " + cookingStepObject.size());
            // If this batch fails, steps is set to an empty list and the recipe is still saved.
            ParseObject.saveAllInBackground(cookingStepObject, new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    List<ParseObject> cookingStepParseObject = new ArrayList<ParseObject>();
                    if (e == null) {
                        for (int i = 0; i < cookingStepObject.size(); i++) {
                            cookingStepParseObject.add(ParseObject.createWithoutData("CookingStep", cookingStepObject.get(i).getObjectId()));
                        }
                    } else {
                        Log.e("SavingStep", "Cooking step failed to save " + e.getMessage());
                    }
                    Log.e("SavingRecipe", "Saving recipe started " + cookingStepParseObject.size());

                    recipeObject.put("steps", cookingStepParseObject);

                    // The final save; only now does the recipe carry all three pointer lists.
                    recipeObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The dialog is dismissed whether or not the recipe save succeeded;
                            // the listener is called only when it did, so a failed save leaves the
                            // recipe in the editor.
                            if (e != null) {
                                Log.e("Recipe", "Saving failed " + e.getMessage());
                            }
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (e == null)
                                onSaveRecipeToParse.onSaveRecipeToParseCompleted(recipeObject);
                        }
                    });
                }
            });
        }

        /**
         * Builds filesDir/cookingStepDir/name, the same directory the step images are loaded from.
         * The file need not exist.
         */
        private File getAudioFile(String recoderFileName)
        {
            String filePath = context.getFilesDir().getAbsoluteFile().getPath();
            File cookingStepDir = new File(filePath,"cookingStepDir");
            return new File(cookingStepDir, recoderFileName);
        }

        /**
         * Returns the whole file as bytes, or null when it cannot be opened. A read error is
         * logged, and whatever was read before it is returned.
         */
        private byte[] readAudioBytes(AddCookingStepDataModel dataModel)
        {
            File audioFile = getAudioFile(dataModel.getAudioPath());
            if(audioFile != null)
            {
                Log.e("Audio", "AudioFile is not null");
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                BufferedInputStream bufferedInputStream = null;
                try {
                    bufferedInputStream = new BufferedInputStream(new FileInputStream(audioFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if(bufferedInputStream == null)
                {
                    Log.e("Audio", "BufferedInputStream is null");
                    return null;
                }
                byte[] buffer = new byte[1024];
                int len;
                try{
                    // Copies the file in 1 KB chunks until read reports the end of the file.
                    while ((len = bufferedInputStream.read(buffer)) > 0){
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                }
                catch (IOException e){
                    Log.e("Audio", "writing to straem failed");
                    e.printStackTrace();
                }
                finally {
                    try {
                        // Closed in finally so that the file handle is released even after a read
                        // error.
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return outputStream.toByteArray();

            }
            else {
                Log.e("Audio", "AudioFile is null");
            }
           return null;

        }
    }
}
