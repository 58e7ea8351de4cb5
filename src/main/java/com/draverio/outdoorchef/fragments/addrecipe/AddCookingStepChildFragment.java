/*
 * Lets the user create or edit one cooking step of a recipe: a description, an optional photo from
 * the camera or gallery, two probe temperature alarms, a recorded voice note with playback and a
 * waveform, and the step's share of the recipe's total duration. onCreateView wires every control
 * and reads the step list from the fragment arguments, along with the step's stored values when
 * editing. updateForEditing then brings the controls into line with those values. The audio button
 * moves through the AudioButtonStates cycle, and the recorder, MediaPlayer and chronometer are
 * started and stopped around each state. When the fragment detaches, any recording or playback is
 * stopped and the step is handed to the target AddRecipeFragment, which also handles duration
 * increases and image-viewing updates and so must be set as this fragment's target.
 */
package com.draverio.outdoorchef.fragments.addrecipe;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.adapters.addrecipe.AddCookingStepDurationAdapter;
import com.draverio.outdoorchef.customviews.AudioLineVisualizer;
import com.draverio.outdoorchef.customviews.CDrawer;
import com.draverio.outdoorchef.customviews.RangeSeekBar;
import com.draverio.outdoorchef.datamodel.AddCookingStepDataModel;
import com.draverio.outdoorchef.datamodel.DurationDataModel;
import com.draverio.outdoorchef.interfaces.AudioBufferListener;
import com.draverio.outdoorchef.util.AudioRecorder;
import com.draverio.outdoorchef.util.Constants;
import com.draverio.outdoorchef.util.FileOperations;
import com.draverio.outdoorchef.util.Helper;
import com.draverio.outdoorchef.util.PixelUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to each AudioRecorder it creates as the AudioBufferListener, so onAudioBuffer can
 * receive that recorder's raw samples.
 */
public class AddCookingStepChildFragment extends Fragment implements AudioBufferListener {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
     * resume the action that asked for the permission.
     */
    private final int PERMISSION_REQUEST_CODE_READ_STORAGE = 1324;
    private final int PERMISSION_REQUEST_CODE_WRITE_STORAGE = 1325;
    private final static int PERMISSION_REQUEST_CODE_RECORD = 1326;
    /**
     * Bitmap shown for this step and saved on detach; null means no picture, and both the add/view
     * icon and the save step test it.
     */
    private Bitmap image = null;
    /**
     * Name of the stored image file, set only when an existing step with an image is edited; empty
     * means no stored image. The delete dialog clears it together with image.
     */
    private String imagePath = "";
    /** The image's file in "cookingStepDir": the step's own when it has one, else a new name. */
    private String imageFileName = "cookingstepImageFile_" + System.currentTimeMillis() + ".png";
    private ImageView addOrViewImage, imageView;
    private TextView addOrChangeText;
    /**
     * Last item picked in the camera/gallery dialog, kept so that a permission granted later can
     * open the matching picker.
     */
    private CharSequence userChoice;
    private ImageButton probe1plusBtn, probe1minusBtn, probe2plusBtn, probe2minusBtn;
    private TextView probe1TempText, probe2TempText;
    private View probe1TempLayout, probe2TempLayout;
    private View imageViewLayout;
    @SuppressWarnings("FieldCanBeLocal")
    private String probeTempUnit;
    /**
     * Absolute path of the temporary camera file that LoadBitmapFromCapturedImage decodes and then
     * deletes; saved across recreation by onSaveInstanceState.
     */
    private String mCurrentPhotoPath;
    private SwitchCompat probe1Switch, probe2Switch;
    private ImageView audioBtn;
    private View deleteAudioView;
    private TextView currentStepDurationText;
    private Chronometer chronometer;
    /**
     * State of the single audio button; onAudioButtonClick holds the transitions. PLAY at save
     * time means a finished recording exists.
     */
    private AudioButtonStates buttonStates = AudioButtonStates.NONE;
    /**
     * Tell the STOP state whether it is ending a recording or a playback.
     */
    private boolean isRecording = false, isPlaying = false;
    /**
     * Alarm temperatures in Celsius, starting at 30 for a new step; the + and - buttons change
     * them by one degree per tap.
     */
    private float probe1Temp = 30, probe2Temp = 30;
    private MediaPlayer mediaPlayer;
    private Visualizer visualizer;
    private String audioFilePath;
    /** The voice note's file in "cookingStepDir": the step's own when it has one, else a new name. */
    private String audioFileName = "cookingstepAudioFile_" + System.currentTimeMillis() + ".wav";
    /**
     * The step being edited: its id is its 1-based position, its start is the sum of the earlier
     * steps' durations, and its max follows the recipe duration.
     */
    private DurationDataModel currentDurationDataModel;
    private AudioLineVisualizer audioLineVisualizer;
    /**
     * Read from the "edit" argument; when the saved step turns out blank, it decides whether the
     * step is removed from the recipe.
     */
    private boolean isEditing = false;
    /**
     * 0-based index from the "count" argument; the step's id and displayed number are one higher.
     */
    private int cookingStepIndex;
    private AudioRecorder audioRecorder;
    private RangeSeekBar<Integer> rangeSeekBar;
    /**
     * Duration blocks of every other step, plus a first entry with id 0 spanning the whole recipe;
     * this is the list the duration adapter draws.
     */
    List<DurationDataModel> durationDataModels = new ArrayList<>();
    private AddCookingStepDurationAdapter durationAdapter;
    /**
     * Sum of the other steps' durations; alterDuration adds the current step's duration to it to
     * decide whether the recipe must grow.
     */
    private int totalUsedDurationWithoutCurrent = 0;
    private EditText descriptionText;


    /**
     * Empty public constructor, which the framework needs to recreate the fragment; all input
     * arrives through the arguments bundle.
     */
    public AddCookingStepChildFragment() {

    }

    /**
     * Order matters here. Every view is looked up and every listener is set before
     * updateForEditing runs. That method calls setChecked on the switches, whose listeners then
     * enable or dim the probe controls, and it writes the icons and texts.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_addcookingstep, container, false);
        probeTempUnit = getString(R.string.celsius);
        // Restores the pending camera file path, so a camera result that arrives after recreation
        // still finds its file.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");

        descriptionText = (EditText) view.findViewById(R.id.addrecipe_addCookingStep_descriptionText);
        addOrChangeText = (TextView) view.findViewById(R.id.addrecipe_addCookingStep_changeOrAddPhotoText);
        addOrChangeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCameraOrGalleryIntent();
            }
        });

        addOrViewImage = (ImageView) view.findViewById(R.id.addrecipe_addCookingStep_ViewImage);
        addOrViewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stored image name and no bitmap, a tap opens the picker; otherwise it
                // opens the full-size view.
                if (imagePath.equals("") && image == null) {
                    showCameraOrGalleryIntent();
                } else {
                    showImage();
                }
            }
        });

        // Back button listener
        view.findViewById(R.id.addrecipe_addCookingStep_backbtnText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Popping the back stack removes this fragment, and onDetach then saves the step.
                getFragmentManager().popBackStack();
            }
        });

        imageViewLayout = view.findViewById(R.id.addrecipe_addCookingStep_imageViewLayout);
        imageView = (ImageView) view.findViewById(R.id.addrecipe_addCookingStep_ImageView);
        // The full-size view starts hidden; showImage and hideImage switch it and tell the target
        // fragment.
        imageViewLayout.setVisibility(View.GONE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideImage();
            }
        });

        view.findViewById(R.id.addrecipe_addCookingStep_deleteImageIcon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImageView();
            }
        });

        // Probe 1 alarm
        probe1minusBtn = (ImageButton) view.findViewById(R.id.addrecipe_addCookingStep_probe1MinusBtn);
        probe1plusBtn = (ImageButton) view.findViewById(R.id.addrecipe_addCookingStep_probe1PlusBtn);
        probe1TempLayout = view.findViewById(R.id.addrecipe_addCookingStep_probe1TempLayout);
        probe1TempText = (TextView) view.findViewById(R.id.addrecipe_addCookingStep_probe1Temp);
        probe1Switch = (SwitchCompat) view.findViewById(R.id.addrecipe_addCookingStep_probe1Switch);
        probe1TempLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempDialog(probe1TempText);
            }
        });

        probe1Switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                toggleProbe1(checked);
            }
        });
        probe1plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                probe1Temp = probe1Temp + 1;
                updateAlarmTempProbe1(probe1Temp);
            }
        });
        probe1minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                probe1Temp = probe1Temp - 1;
                updateAlarmTempProbe1(probe1Temp);
            }
        });

        // Probe 2 alarm
        probe2minusBtn = (ImageButton) view.findViewById(R.id.addrecipe_addCookingStep_probe2MinusBtn);
        probe2plusBtn = (ImageButton) view.findViewById(R.id.addrecipe_addCookingStep_probe2PlusBtn);
        probe2TempLayout = view.findViewById(R.id.addrecipe_addCookingStep_probe2TempLayout);
        probe2TempText = (TextView) view.findViewById(R.id.addrecipe_addCookingStep_probe2Temp);
        probe2Switch = (SwitchCompat) view.findViewById(R.id.addrecipe_addCookingStep_probe2Switch);
        probe2TempLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTempDialog(probe2TempText);
            }
        });
        probe2Switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                toggleProbe2(checked);
            }
        });

        probe2plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                probe2Temp = probe2Temp + 1;
                updateAlarmTempProbe2(probe2Temp);
            }
        });
        probe2minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                probe2Temp = probe2Temp - 1;
                updateAlarmTempProbe2(probe2Temp);
            }
        });

        chronometer = (Chronometer) view.findViewById(R.id.addrecipe_addCookingStep_chronometer);
        audioBtn = (ImageView) view.findViewById(R.id.addrecipe_addCookingStep_recordPlayStopBtn);
        deleteAudioView = view.findViewById(R.id.addrecipe_addCookingStep_deleteAudioBtn);
        audioLineVisualizer = (AudioLineVisualizer) view.findViewById(R.id.addrecipe_addCookingStep_audioLineVisualizer);

        audioBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onAudioButtonClick();
            }
        });
        deleteAudioView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteAudioClick();
            }
        });


        Bundle bundle = getArguments();
        // The arguments are required, because a null bundle would throw here. "count" is this
        // step's 0-based index and defaults to 0; "recipeDuration" and "stepsDuration" describe
        // the whole recipe.
        cookingStepIndex = bundle.getInt("count", 0);
        int recipeDuration = bundle.getInt("recipeDuration");
        int[] stepsDuration = bundle.getIntArray("stepsDuration");

        // The entry with id 0 covers the whole recipe, from 0 to recipeDuration. The current step
        // starts as an empty block at 0 whose max is one above the recipe duration. It is replaced
        // below when its index falls inside stepsDuration.
        durationDataModels.add(new DurationDataModel(0, 0, recipeDuration, recipeDuration));
        currentDurationDataModel = new DurationDataModel(cookingStepIndex + 1, 0, 0, recipeDuration + 1);

        // Lays the steps end to end. For example, stepsDuration {10, 20, 15} with index 1 lists
        // step 1 at 0–10 and step 3 at 30–45, makes the current step 2 span 10–30, and sets
        // totalUsedDurationWithoutCurrent to 25. The current step's length still advances
        // startTime, so the steps after it start after it.
        if (stepsDuration != null && stepsDuration.length > 0) {
            int startTime = 0;
            int duration;
            for (int i = 0; i < stepsDuration.length; i++) {
                duration = stepsDuration[i];
                // An index equal to stepsDuration.length never matches here, so a step appended at
                // the end keeps the empty block made above.
                if (i != cookingStepIndex) {
                    DurationDataModel durationDataModel = new DurationDataModel(i + 1, startTime, startTime + duration, recipeDuration);
                    durationDataModels.add(durationDataModel);
                    totalUsedDurationWithoutCurrent += stepsDuration[i];
                } else {
                    currentDurationDataModel = new DurationDataModel(i + 1, startTime, startTime + duration, recipeDuration);
                }
                startTime = startTime + duration;
            }
        }
        ListView durationList = (ListView) view.findViewById(R.id.addrecipe_addCookingStep_durationList);
        durationAdapter = new AddCookingStepDurationAdapter(getContext());
        durationList.setAdapter(durationAdapter);
        // alterDuration later changes the objects in durationDataModels and then calls
        // notifyDataSetChanged on this adapter.
        durationAdapter.setStepsDuration(durationDataModels, durationList);

        View seekbarAddBtn = view.findViewById(R.id.addrecipe_addCookingStep_seekbarAddBtn);
        View seekbarSubtractBtn = view.findViewById(R.id.addrecipe_addCookingStep_seekbarSubtractBtn);
        rangeSeekBar = (RangeSeekBar) view.findViewById(R.id.addrecipe_addCookingStep_durationSeekbar);
        TextView durationStepText = (TextView) view.findViewById(R.id.addrecipe_addCookingStep_durationStepCountText);
        // The step label is 1-based: index 0 is shown as step 1.
        durationStepText.setText(getString(R.string.step) + (cookingStepIndex + 1));

        currentStepDurationText = (TextView) view.findViewById(R.id.addrecipe_addCookingStep_durationDurationText);
        // The initial text shows the raw duration number; alterDuration later rewrites it through
        // rangeSeekBar.valueToString and in lower case.
        String text = getString(R.string.duration) + " " + currentDurationDataModel.getDuration();
        currentStepDurationText.setText(text);

        seekbarAddBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves the duration by one unit. alterDuration ignores a tap that would
                // go below zero and grows the recipe when the steps would overflow it.
                alterDuration(1);
            }
        });

        seekbarSubtractBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alterDuration(-1);
            }
        });
        // Runs last, once the views, the duration blocks and the seek bar's data are all in place.
        updateForEditing(bundle);


        return view;
    }

    /**
     * Request code 10000 comes from showCameraIntent and 10001 from showGalleryIntent; results
     * that are not RESULT_OK are ignored. The camera result carries no image of its own, because
     * the photo was written to mCurrentPhotoPath, so that file is decoded off the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10000) {
                new LoadBitmapFromCapturedImage().execute();
            } else if (requestCode == 10001) {

                onSelectFromGalleryResult(data);
            }
        }
    }

    /**
     * Keeps the camera photo's path for a result that reaches this fragment after the activity was
     * recreated while the camera was open.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", mCurrentPhotoPath);
    }

    /**
     * Resumes the action that triggered the request. A storage result acts only if userChoice
     * still names the matching dialog item. A denial shows a toast and does nothing else.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_READ_STORAGE:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takelibrarypic))) {
                        showGalleryIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Storage permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_WRITE_STORAGE:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takeCameraPic))) {
                        showCameraIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Camera permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_RECORD:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // onAudioButtonClick returned before the permission was granted, so
                    // buttonStates is still RECORD and startAudioRecording goes ahead.
                    audioBtn.setImageResource(R.drawable.addcookingstep_stopbtn);
                    startAudioRecording();
                } else {
                    Toast.makeText(getActivity(), "This feature requires recording audio permission!", Toast.LENGTH_SHORT).show();
                }

            default:

        }
    }

    /**
     * Cleanup runs first, then the save. Stopping a live recording turns STOP into PLAY, and that
     * is what makes saveCookingStepAndGoBack keep the audio path.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        stopAudioRecording();
        // stopAudioRecording above has already turned a STOP state into PLAY, which makes
        // stopAudioPlaying below a no-op. A player that is still running is therefore stopped and
        // released here directly, with its visualizer.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                visualizer.release();
                mediaPlayer = null;
            }
        }
        stopAudioPlaying();
        // Safe to drop after stopping, since startAudioRecording always builds a fresh
        // AudioRecorder.
        audioRecorder = null;
        saveCookingStepAndGoBack();
    }

    /**
     * Hands each raw sample buffer to the shared CDrawer.myAsync for drawing when one exists;
     * otherwise the buffer is dropped.
     */
    @Override
    public void onAudioBuffer(short[] rawData) {
        if (CDrawer.myAsync != null)
            CDrawer.myAsync.setBuffer(rawData);
    }

    /**
     * Redraws the seek bar for the current step: the range runs from 0 to max+1 in steps of 1, and
     * the two thumbs mark the step's start and end. Example: start 10, duration 20 and max 60 give
     * a range of 0–61 with thumbs at 10 and 30. The bar is disabled, so only the add and subtract
     * buttons change the duration.
     */
    private void updateRangeSeekBar() {
        rangeSeekBar.setRangeValues(0, currentDurationDataModel.getMaxDuration() + 1, 1);
        rangeSeekBar.setSelectedMaxValue(currentDurationDataModel.getStartTime() + currentDurationDataModel.getDuration());
        rangeSeekBar.setSelectedMinValue(currentDurationDataModel.getStartTime());
        rangeSeekBar.setEnabled(false);
    }

    /**
     * Sets isEditing from "edit" and, when editing, fills the fields from the arguments. It then
     * refreshes every control the same way for new and edited steps.
     */
    private void updateForEditing(Bundle bundle) {
        // Keys read only when editing: description, hasImage/imagePath, probe1Value/probe2Value,
        // alarm1/alarm2 and hasAudio/audioPath.
        isEditing = bundle.getBoolean("edit", false);
        if (isEditing) {
            descriptionText.setText(bundle.getString("description"));
            if (bundle.getBoolean("hasImage")) {
                imagePath = bundle.getString("imagePath");
                imageFileName = imagePath;
                FileOperations operations = new FileOperations(getContext());
                image = operations.setDirectoryName("cookingStepDir")
                        .setFileName(imagePath).load();
            }
            probe1Temp = bundle.getFloat("probe1Value");
            probe2Temp = bundle.getFloat("probe2Value");
            probe1Switch.setChecked(bundle.getBoolean("alarm1"));
            probe2Switch.setChecked(bundle.getBoolean("alarm2"));
            // A step with audio enters as STOP. The onAudioButtonClick call below therefore only
            // sets the play icon, since neither isRecording nor isPlaying is set, and the state is
            // turned into PLAY afterwards.
            buttonStates = bundle.getBoolean("hasAudio") ?
                    AudioButtonStates.STOP : AudioButtonStates.NONE;
            if (bundle.getBoolean("hasAudio"))
                audioFileName = bundle.getString("audioPath");
        }
        updateIconForViewOrAddImage();
        toggleProbe1(probe1Switch.isChecked());
        toggleProbe2(probe2Switch.isChecked());
        updateAlarmTempProbe1(probe1Temp);
        updateAlarmTempProbe2(probe2Temp);
        setAudioFilePath();
        // For a new step buttonStates is NONE, so this call arms RECORD and shows the record icon.
        onAudioButtonClick();

        if (isEditing && bundle.getBoolean("hasAudio"))
            buttonStates = AudioButtonStates.PLAY;

        // setAudioFilePath always builds a non-empty path, so this branch enables the delete view.
        if (!audioFilePath.equals("")) {
            deleteAudioView.setEnabled(true);
        }
        updateRangeSeekBar();
    }

    /**
     * Builds the step from the current fields and hands it to the target AddRecipeFragment. It is
     * called from onDetach, so it runs however the fragment is left. The recipe's duration text is
     * refreshed in every case.
     */
    private void saveCookingStepAndGoBack() {
        AddCookingStepDataModel stepModel = new AddCookingStepDataModel();
        stepModel.setDescription(descriptionText.getText().toString());
        if (image != null) {
            stepModel.setHasImage(true);
            // save the image as a file
            FileOperations fileOperations = new FileOperations(getContext());
            // The image is always re-encoded as PNG under the step's own file name, replacing
            // any earlier file of this step.
            fileOperations.setDirectoryName("cookingStepDir")
                    .setFileName(imageFileName)
                    .saveBitmap(image);

            stepModel.setImagePath(imageFileName);
        }
        // Only PLAY means a finished recording exists. NONE and RECORD have none, and a STOP state
        // has already been turned into PLAY by onDetach before this runs.
        if (buttonStates == AudioButtonStates.PLAY) {
            stepModel.setHasAudio(true);
            stepModel.setAudioPath(audioFileName);
        }
        stepModel.setOrder(cookingStepIndex - 1);
        if (probe1Switch.isChecked()) {
            stepModel.setProbe1AlarmOn(true);
            stepModel.setProbe1Value(probe1Temp);
        } else {
            stepModel.setProbe1AlarmOn(false);
            // With the alarm off, a fixed value of 86 is stored instead of the entered
            // temperature; probe 2 is handled the same way below.
            stepModel.setProbe1Value(86);
        }

        if (probe2Switch.isChecked()) {
            stepModel.setProbe2AlarmOn(true);
            stepModel.setProbe2Value(probe2Temp);
        } else {
            stepModel.setProbe2AlarmOn(false);
            stepModel.setProbe2Value(86);
        }

        stepModel.setDuration(currentDurationDataModel.getDuration());

        // Comparing with isEqual against a freshly constructed model chooses between passing the
        // step on and, for an edited step, removing it from the recipe.
        if (!stepModel.isEqual(new AddCookingStepDataModel())) {
            ((AddRecipeFragment) getTargetFragment()).setCookingStep(stepModel, isEditing, cookingStepIndex);
        } else {
            if (isEditing) {
                ((AddRecipeFragment) getTargetFragment()).removeCookingStepFromEditing(cookingStepIndex);
            }
        }

        ((AddRecipeFragment) getTargetFragment()).setRecipeDurationString();
    }

    /**
     * Changes the current step's duration by i (+1 or -1 from the buttons) and moves every later
     * step by the same amount. Example: with max 60, other steps 25 and current 34, pressing +
     * gives 25 + 34 + 1 = 60 > 59, so the recipe grows first; with current 33 the sum is 59 and it
     * does not.
     */
    private void alterDuration(int i) {
        // A step cannot go below zero, so such a tap is ignored.
        if (currentDurationDataModel.getDuration() + i < 0) {
            return;
        }

        // duration is now over the maximum,
        if (totalUsedDurationWithoutCurrent + currentDurationDataModel.getDuration() + i > currentDurationDataModel.getMaxDuration() - 1) {
            // increase the recipe duration
            int newMaxDuration = ((AddRecipeFragment) getTargetFragment()).increaseRecipeDuration();
        // The new maximum from AddRecipeFragment is copied into every block, including the
        // whole-recipe entry, so the adapter and the seek bar draw on the same scale.
        currentDurationDataModel.setMaxDuration(newMaxDuration);
        for (DurationDataModel durationDataModel : durationDataModels) {
            durationDataModel.setMaxDuration(newMaxDuration);
        }
    }

        // update startTime of the next steps
        for (DurationDataModel durationDataModel : durationDataModels) {
            // Steps with a higher id lie after this one, so they shift by i. The whole-recipe
            // entry has id 0 and never moves.
            if (durationDataModel.getStepId() > (currentDurationDataModel.getStepId())) {
                durationDataModel.changeStartTime(i);
            }
        }

        // The seek bar and list are refreshed before the duration itself changes, so the end thumb
        // is moved again after setDuration below.
        updateRangeSeekBar();
        durationAdapter.notifyDataSetChanged();

        currentDurationDataModel.setDuration(currentDurationDataModel.getDuration() + i);
        rangeSeekBar.setSelectedMaxValue(currentDurationDataModel.getStartTime() + currentDurationDataModel.getDuration());

        String text = getString(R.string.duration) + " " + rangeSeekBar.valueToString(currentDurationDataModel.getDuration());

        currentStepDurationText.setText(text.toLowerCase());
    }

    /**
     * Opens a number dialog prefilled with the probe's shown temperature. The prefill drops the
     * text's last two characters, which are the space and unit that updateAlarmTempProbe1/2
     * append; this fits a one-character unit.
     */
    private void showTempDialog(final TextView temp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        final EditText editText = new EditText(getContext());
        editText.setText(temp.getText().toString().substring(0, temp.getText().toString().length() - 2));
        editText.setTextColor(Color.BLACK);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setMaxLines(1);
        editText.setTextSize(PixelUtil.dpToPx(getContext(), 6));
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // check if it is a valid temperature
                String text = editText.getText().toString();
                // Input that fails validation leaves the value unchanged. Valid input, typed in
                // the shown unit, becomes the probe's value in Celsius, which is saved and which
                // + / - change next.
                if (Helper.validateFloat(text)) {
                    // correctDecimalPoints runs before parsing and roundToFloat after it. The
                    // probe is chosen by comparing the TextView passed in with probe1TempText.
                    float floatTemp = Float.valueOf(Helper.correctDecimalPoints(text));
                    floatTemp = Helper.roundToFloat(floatTemp);
                    if (!Helper.TEMP_IN_CELSIUS)
                        floatTemp = Helper.convertToCelsius(floatTemp);
                    if (temp == probe1TempText) {
                        probe1Temp = floatTemp;
                        updateAlarmTempProbe1(probe1Temp);
                    } else {
                        probe2Temp = floatTemp;
                        updateAlarmTempProbe2(probe2Temp);
                    }
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
            }
        });

        builder.show();
    }

    private void setAudioFilePath() {
        // Uses the app's internal files directory; mkdirs creates cookingStepDir on first use,
        // before the recorder writes there.
        String absoluteDir = getActivity().getFilesDir().getAbsoluteFile().getPath();
        File directory = new File(absoluteDir, "cookingStepDir");
        if (!directory.exists())
            directory.mkdirs();
        // saveCookingStepAndGoBack stores the same audioFileName as the step's audio path.
        audioFilePath = absoluteDir + "/cookingStepDir/" + audioFileName;
    }

    /**
     * Single entry point for the audio button, also called by updateForEditing, the delete dialog
     * and playback completion. The cycle runs as follows: NONE arms RECORD, RECORD starts
     * recording into STOP, STOP ends recording or playback into PLAY, and PLAY starts playback
     * into STOP.
     */
    private void onAudioButtonClick() {
        switch (buttonStates) {
            case RECORD:
                // check permissions, then start
                boolean hasPermission = checkPermissionForAudio();

                // Without the permission, a request is made and nothing else happens;
                // onRequestPermissionsResult starts the recording if the permission is granted.
                if (!hasPermission) return;

                audioBtn.setImageResource(R.drawable.addcookingstep_stopbtn);
                startAudioRecording();
                break;
            case PLAY:
                startAudioPlaying();
                audioBtn.setImageResource(R.drawable.addcookingstep_stopbtn);
                break;
            case STOP:
                // In STOP with neither flag set, as when updateForEditing loads a step with audio,
                // only the play icon is shown.
                if (isRecording) {
                    stopAudioRecording();
                } else if (isPlaying) {
                    stopAudioPlaying();
                }
                audioBtn.setImageResource(R.drawable.addcookingstep_playbtn);
                break;
            case NONE:
                audioBtn.setImageResource(R.drawable.addcookingstep_recordbtn);
                isPlaying = false;
                isRecording = false;
                // NONE only arms recording; the next tap starts it.
                buttonStates = AudioButtonStates.RECORD;
                break;
        }
    }

    private void onDeleteAudioClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(R.string.areYouSureAudio);
        builder.setPositiveButton(R.string.iAmSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The file is deleted without checking the result, and the button returns through
                // NONE to the armed record state.
                new File(audioFilePath).delete();
                buttonStates = AudioButtonStates.NONE;
                onAudioButtonClick();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    private void startAudioRecording() {
        // Runs only from RECORD. The delete view is disabled while recording, the recorder writes
        // to audioFilePath and reports buffers to this fragment, and the chronometer counts from
        // now.
        if (buttonStates == AudioButtonStates.RECORD) {
            deleteAudioView.setEnabled(false);
            buttonStates = AudioButtonStates.STOP;
            isRecording = true;
            isPlaying = false;

            audioRecorder = new AudioRecorder(getContext(), audioFilePath, this);
            audioRecorder.startRecording();
            audioRecorder.startSampling();
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    private void startAudioPlaying() {
        // Runs only from PLAY. It creates a player for the saved file, hooks a Visualizer to the
        // player's audio session to draw the waveform, and starts both the player and the
        // chronometer.
        if (buttonStates == AudioButtonStates.PLAY) {
            deleteAudioView.setEnabled(false);
            buttonStates = AudioButtonStates.STOP;
            isPlaying = true;
            isRecording = false;
            mediaPlayer = new MediaPlayer();
            mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(audioFilePath));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Captures waveform data only, not FFT, at half the maximum capture rate, and forwards
            // each waveform to audioLineVisualizer.
            visualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                            audioLineVisualizer.updateVisualizer(bytes);
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                     int samplingRate) {
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // At the end of the clip, this tap runs onAudioButtonClick in STOP with
                    // isPlaying set, so playback stops and the play icon returns.
                    audioBtn.performClick();
                }
            });
            mediaPlayer.start();

            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
    }

    private void stopAudioPlaying() {
        // Acts only in STOP. It returns the state to PLAY, re-enables deletion, and releases the
        // player and its visualizer.
        if (buttonStates == AudioButtonStates.STOP) {
            deleteAudioView.setEnabled(true);
            buttonStates = AudioButtonStates.PLAY;
            isRecording = false;
            isPlaying = false;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    Log.e("Audio", "mediaplayer is stopping");
                }
                // A clip that played to its end is released here as well.
                mediaPlayer.release();
                visualizer.release();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.stop();
                mediaPlayer = null;
            }
        }
    }

    private void stopAudioRecording() {
        // Acts only in STOP. It also ends the STOP state of a playback, but without releasing the
        // player. That is why onAudioButtonClick checks isRecording first and onDetach releases
        // the player itself.
        if (buttonStates == AudioButtonStates.STOP) {
            deleteAudioView.setEnabled(true);
            buttonStates = AudioButtonStates.PLAY;
            if (isRecording) audioRecorder.stopRecording();
            isRecording = false;
            isPlaying = false;
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.stop();
        }
    }

    /**
     * NONE: no recording and the button is not armed. RECORD: armed, so the next tap records.
     * STOP: recording or playing right now. PLAY: a recording exists and can be played.
     */
    private enum AudioButtonStates {
        RECORD, PLAY, STOP, NONE
    }

    /**
     * Enables or disables probe 1's controls and shows disabled ones at half opacity; it is called
     * by the switch listener and by updateForEditing.
     */
    private void toggleProbe1(boolean enabled) {
        probe1minusBtn.setEnabled(enabled);
        probe1plusBtn.setEnabled(enabled);
        probe1TempLayout.setEnabled(enabled);
        probe1plusBtn.setAlpha(enabled ? 1.0f : 0.5f);
        probe1minusBtn.setAlpha(enabled ? 1.0f : 0.5f);
        probe1TempLayout.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Same as toggleProbe1, for probe 2's controls.
     */
    private void toggleProbe2(boolean enabled) {
        probe2minusBtn.setEnabled(enabled);
        probe2plusBtn.setEnabled(enabled);
        probe2TempLayout.setEnabled(enabled);
        probe2plusBtn.setAlpha(enabled ? 1.0f : 0.5f);
        probe2minusBtn.setAlpha(enabled ? 1.0f : 0.5f);
        probe2TempLayout.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Shows the stored Celsius value through Helper.convertTemperatureToCurrentUnit, followed by a
     * space and the unit from Constants.ALLDEVICES. showTempDialog relies on that suffix when it
     * strips the text.
     */
    private void updateAlarmTempProbe1(float temp) {
        String tempString = Helper.convertTemperatureToCurrentUnit(temp, probeTempUnit.equals(getString(R.string.celsius)))
                + " " + Constants.ALLDEVICES.getTemperatureUnit();
        probe1TempText.setText(tempString);
    }

    private void updateAlarmTempProbe2(float temp) {
        String tempString = Helper.convertTemperatureToCurrentUnit(temp, probeTempUnit.equals(getString(R.string.celsius)))
                + " " + Constants.ALLDEVICES.getTemperatureUnit();
        probe2TempText.setText(tempString);
    }

    /**
     * After confirmation, clears both the bitmap and the stored name so the step is saved without
     * an image, then closes the full view and resets the icon.
     */
    private void deleteImageView() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.areYouSureDialog);
        builder.setCancelable(true);

        builder.setPositiveButton(
                R.string.delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        image = null;
                        imagePath = "";
                        hideImage();
                        updateIconForViewOrAddImage();
                    }
                });

        builder.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows a three-item dialog: camera, gallery and cancel. The pick is stored in userChoice
     * before the permission check, so a permission granted later can open the same picker. The
     * camera item checks write storage permission and the gallery item checks read storage.
     */
    private void showCameraOrGalleryIntent() {

        final CharSequence[] items = {getActivity().getResources().getString(R.string.takeCameraPic), getActivity().getResources().getString(R.string.takelibrarypic), getActivity().getResources().getString(R.string.cancel)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.replaceProfilePicture));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                userChoice = items[item];
                if (userChoice.equals(items[0])) {
                    boolean hasPermission = checkPermissionForWriteStorage();
                    if (hasPermission)
                        showCameraIntent();
                } else if (userChoice.equals(items[1])) {
                    boolean hasPermission = checkPermissionForStorage();
                    if (hasPermission)
                        showGalleryIntent();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Below API 23 permissions are granted at install, so true is returned. On newer versions a
     * missing permission is requested and false is returned, and the flow then resumes in
     * onRequestPermissionsResult.
     */
    private boolean checkPermissionForWriteStorage() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE_WRITE_STORAGE
                );
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern as checkPermissionForWriteStorage, for RECORD_AUDIO.
     */
    private boolean checkPermissionForAudio() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE_RECORD);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern as checkPermissionForWriteStorage, for READ_EXTERNAL_STORAGE.
     */
    private boolean checkPermissionForStorage() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE_READ_STORAGE
                );

                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void showCameraIntent() {
        // Asks the camera to write its full-size photo to a file shared through the FileProvider
        // authority. If no camera app exists or the file cannot be made, nothing happens beyond a
        // printed stack trace.
        Intent capturePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure there's a camera activity to handle the intent
        if (capturePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.draverio.outdoorchef.fileprovider", photoFile);

                capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(capturePictureIntent, 10000);
            }
        }

    }

    /**
     * Makes a uniquely named empty .jpg in the app's external Pictures directory and records its
     * path in mCurrentPhotoPath. The local imageFileName shadows the field of the same name, which
     * stays unchanged.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("Filepath", mCurrentPhotoPath);
        return image;
    }

    //show gallery intent
    private void showGalleryIntent() {
        // Opens a chooser for any image type; the result arrives in onActivityResult with code
        // 10001.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 10001);
    }

    /**
     * Does nothing when data is null. A failed decode keeps the previous bitmap, and read errors
     * are only logged.
     */
    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                // Decoded downsampled towards 360×640 like a camera photo, as a full-size picture
                // can run out of memory.
                Bitmap bm = Helper.decodeSampledBitmap(getActivity().getContentResolver(), data.getData(), 360, 640);
                if (bm != null) {
                    image = bm;
                }
                updateIconForViewOrAddImage();
            } catch (IOException e) {
                Log.e("Grillville", e.getMessage());
            }

        }
    }

    /**
     * The photo counts as present if either a stored name or a bitmap exists; the icon and label
     * switch between add and change accordingly.
     */
    private void updateIconForViewOrAddImage() {
        if (imagePath.equals("") && image == null) {
            addOrViewImage.setImageResource(R.drawable.plus_button);
            addOrChangeText.setText(getString(R.string.addPhoto));
        } else {
            addOrViewImage.setImageResource(R.drawable.addcookingstep_pictureicon);
            addOrChangeText.setText(getString(R.string.changePhoto));
        }
    }

    /**
     * Decodes the camera photo off the main thread in two passes: first the bounds only, then a
     * sampled decode. The sample factor is the smaller of width/360 and height/640 in integer
     * division. Example: 3000×4000 gives min(8, 6) = 6, which the decoder rounds down to the power
     * of two 4, producing 750×1000. A photo narrower than 360 gives 0, which the decoder treats as
     * 1.
     */
    private class LoadBitmapFromCapturedImage extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                int scaleFactor = Math.min(imageWidth / 360, imageHeight / 640);

                options.inJustDecodeBounds = false;
                options.inSampleSize = scaleFactor;
                options.inPurgeable = true;

                return BitmapFactory.decodeFile(mCurrentPhotoPath, options);
            } catch (Exception e) {
                e.getMessage();
                // Any failure yields null, which onPostExecute then stores as the image.
                return null;
            }
        }

        /**
         * Runs on the main thread. It replaces image with the result, even when that is null,
         * refreshes the icon, and deletes the temporary camera file, so the photo survives only as
         * the bitmap.
         */
        protected void onPostExecute(Bitmap bitmap) {

            image = bitmap;
            updateIconForViewOrAddImage();
            File myFile = new File(mCurrentPhotoPath);
            myFile.delete();

        }
    }

    /**
     * Shows the current bitmap at full size and tells the target fragment that an image is being
     * viewed; hideImage reverses both.
     */
    private void showImage() {
        imageView.setImageBitmap(image);
        imageViewLayout.setVisibility(View.VISIBLE);
        ((AddRecipeFragment) getTargetFragment()).updateViewingImage(true);
    }

    public void hideImage() {
        imageViewLayout.setVisibility(View.GONE);
        ((AddRecipeFragment) getTargetFragment()).updateViewingImage(false);
    }

}
