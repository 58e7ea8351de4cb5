/*
 * Edits one recipe ingredient: a name, a measurement type, unit and value, and an optional picture
 * from the camera or gallery. Arguments fill the fields when an existing ingredient is opened. The
 * picture is read from and written to an "addedIngredient" folder through FileOperations, under
 * imageFileName. The quantity is chosen in two chained dialogs: type and unit first, then the
 * number, which the first dialog's dismiss listener opens. Photo capture runs through a permission
 * check, an external activity, onActivityResult and a background decode, all ending in the shared
 * image field; on every detach the fields are packed into a model and handed to the target
 * AddRecipeFragment.
 */
package com.draverio.outdoorchef.fragments.addrecipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.draverio.outdoorchef.R;
import com.draverio.outdoorchef.datamodel.AddIngredientDataModel;
import com.draverio.outdoorchef.util.FileOperations;
import com.draverio.outdoorchef.util.Helper;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Needs a target fragment that is an AddRecipeFragment, because saveIngredientAndGoBack casts it
 * on every detach.
 */
public class AddIngredientChildFragment extends Fragment {

    private TextView addIngredientQuantity;
    private EditText setIngredientName;
    private TextView cancelSetIngredientName;
    /**
     * Request codes that let onRequestPermissionsResult tell the gallery flow (read access) apart
     * from the camera flow (write access).
     */
    private final int PERMISSION_REQUEST_CODE_STORAGE = 1324;
    private final int PERMISSION_REQUEST_CODE_WRITE_STORAGE = 1325;
    private ImageView ingredientImage;
    /**
     * Absolute path of the temporary file the camera writes into; it is set just before the camera
     * starts and read when the result arrives.
     */
    private String mCurrentPhotoPath;
    private View ingredientImageLayout;

    /**
     * The label picked in the picture menu, kept so that a later permission grant can resume the
     * flow the user chose.
     */
    private CharSequence userChoice;
    /**
     * A value of "0" means no quantity has been entered yet, and the quantity dialog then shows a
     * hint instead of text.
     */
    private String measurementTypeString = "";
    private String measurementUnit = "";
    private String measurementValue = "0";
    /**
     * Passed back to AddRecipeFragment together with isEditing; only an edited ingredient that is
     * left blank is removed there.
     */
    private int ingredientCount = 0;
    /** The image's file in "addedIngredient": the row's own when it has one, else a new name. */
    private String imageFileName = "addedIngredient_" + System.currentTimeMillis() + ".png";
    /**
     * Picture held in memory until saving; null means the ingredient has no picture, and its file
     * is deleted on save.
     */
    private Bitmap image = null;
    private boolean isEditing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentchild_addingredient, container, false);
        // Restores the camera file path so that a photo result arriving after the fragment was
        // recreated can still find its file.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        setIngredientName = (EditText) view.findViewById(R.id.addrecipe_addIngredient_setIngredientName);
        cancelSetIngredientName = (TextView) view.findViewById(R.id.addrecipe_addIngredient_cancelSetIngredientName);
        cancelSetIngredientName.setVisibility(View.INVISIBLE);
        setIngredientName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelSetIngredientName.setVisibility(View.VISIBLE);
                } else {
                    // Leaving the field hides the clear button and closes the keyboard.
                    cancelSetIngredientName.setVisibility(View.INVISIBLE);
                    InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(setIngredientName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        setIngredientName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // places its cursor.
                setIngredientName.setHint("");
                cancelSetIngredientName.setVisibility(View.VISIBLE);
                return false;
            }
        });

        cancelSetIngredientName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the name and restores the hint that the touch listener removed.
                setIngredientName.setText("");
                setIngredientName.setHint(getString(R.string.setRecipeName));
                InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.hideSoftInputFromWindow(setIngredientName.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                cancelSetIngredientName.setVisibility(View.INVISIBLE);
            }
        });

        view.findViewById(R.id.addrecipe_addIngredient_backbtnText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved here: popping the back stack detaches this fragment, and
                // onDetach does the save.
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.addrecipe_addIngredient_addPhotoText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraOrGalleryIntent();
            }
        });

        ImageView deleteImage = (ImageView) view.findViewById(R.id.addrecipe_addIngredient_deleteImage);
        ingredientImage = (ImageView) view.findViewById(R.id.addrecipe_addIngredient_ingredientImage);
        ingredientImageLayout = view.findViewById(R.id.addrecipe_addIngredient_imageLayout);
        // Stays hidden until a picture exists, either from the arguments or from a camera or
        // gallery result.
        ingredientImageLayout.setVisibility(View.INVISIBLE);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteIngredientImage();
            }
        });

        addIngredientQuantity = (TextView) view.findViewById(R.id.addrecipe_addIngredient_ingredientQuantityText);
        addIngredientQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddQuantityDialog();
            }
        });

        Bundle args = getArguments();
        // Without arguments the fragment starts blank and produces a new ingredient.
        if (args != null) {
            // "count" picks this ingredient's slot in the parent.
            ingredientCount = args.getInt("count", 0);
            setIngredientName.setText(args.getString("name", ""));
            measurementTypeString = args.getString("type", "");
            measurementUnit = args.getString("unit", "");
            measurementValue = args.getString("value", "0");
            // The defaults let a partial bundle load; a missing unit leaves the quantity label
            // unset.
            isEditing = args.getBoolean("edit", false);

            String imagePath = args.getString("path", "");
            if (!imagePath.equals("")) {
                // Reusing the stored name means a save overwrites this ingredient's existing file
                // instead of creating another one.
                imageFileName = imagePath;
                FileOperations fileOperation = new FileOperations(getContext());
                Bitmap bitmap = fileOperation.setDirectoryName("addedIngredient").setFileName(imagePath).load();
                if (bitmap != null) {
                    image = bitmap;
                    ingredientImage.setImageBitmap(bitmap);
                    ingredientImageLayout.setVisibility(View.VISIBLE);
                } else {
                    // If the load fails, image stays null, so the next save treats the ingredient
                    // as having no picture.
                    Toast.makeText(getContext(), "bitmap is null " + ingredientCount + " " + imagePath, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // A unit exists only for a stored ingredient or after the dialogs have run; without one
        // the quantity label keeps its layout text.
        if (!measurementUnit.equals(""))
            setQuantityText();

        return view;
    }

    /**
     * Builds the model from the current fields and hands it to the target fragment. The target
     * must be an AddRecipeFragment. An image is written to this ingredient's own file, replacing
     * any earlier one. With no image, that file is deleted so an old picture can't stay linked to
     * this slot.
     */
    private void saveIngredientAndGoBack() {
        // Closes the keyboard for whichever view holds focus; with no focused view there is
        // nothing to close.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        AddIngredientDataModel model = new AddIngredientDataModel();
        model.setIngredientName(setIngredientName.getText().toString());
        model.setMeasurementUnit(measurementUnit);
        model.setMeasurementValue(measurementValue);
        model.setMeasuremntTypeString(measurementTypeString);

        if (image != null) {
            FileOperations fileOperations = new FileOperations(getContext());
            fileOperations.setDirectoryName("addedIngredient").setFileName(imageFileName).saveBitmap(image);
            model.setIngredientImagePath(imageFileName);
            model.setHasImage(true);
        } else {
            FileOperations fileOperations = new FileOperations(getContext());
            fileOperations.setDirectoryName("addedIngredient").setFileName(imageFileName).deleteFile();
            model.setIngredientImagePath("");
            model.setHasImage(false);
        }
        // A model equal to a freshly built one means nothing was entered. A new ingredient is then
        // dropped, and an edited one's slot goes to removeIngredientFromEditing.
        if (!model.isEqual(new AddIngredientDataModel()))
            ((AddRecipeFragment) getTargetFragment()).setIngredient(model, isEditing, ingredientCount);
        else {
            if (isEditing)
                ((AddRecipeFragment) getTargetFragment()).removeIngredientFromEditing(ingredientCount);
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach, so the back text, the back key and any other removal all hand the
        // ingredient to the target.
        saveIngredientAndGoBack();
    }

    private void showAddQuantityDialog() {
        // Both dialogs ignore outside taps and cancel, so the only way out of this one is its
        // button, and its dismissal always opens the quantity dialog.
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle(getString(R.string.selectUnit));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_with_two_numberpickers);

        // Unit lists indexed by the position of the type picker. Their order must match the
        // measurementType array, because the type picker's value indexes this list.
        final List<String[]> types = new ArrayList<>(5);
        types.add(getResources().getStringArray(R.array.Dry));
        types.add(getResources().getStringArray(R.array.Liquid));
        types.add(getResources().getStringArray(R.array.Weight));
        types.add(getResources().getStringArray(R.array.Misc));
        types.add(getResources().getStringArray(R.array.Numbers));

        final NumberPicker measurementTypePicker = (NumberPicker) dialog.findViewById(R.id.addrecipe_hourPicker);
        final String[] measurementTypes = getResources().getStringArray(R.array.measurementType);
        measurementTypePicker.setMinValue(0);
        measurementTypePicker.setMaxValue(measurementTypes.length - 1);
        measurementTypePicker.setDisplayedValues(measurementTypes);
        measurementTypePicker.setWrapSelectorWheel(false);
        // An empty or unknown type gives -1, which the picker clamps to the first entry because
        // wrapping is already off. The next line then stores that entry as the type.
        measurementTypePicker.setValue(Arrays.asList(measurementTypes).indexOf(measurementTypeString));
        measurementTypeString = measurementTypes[measurementTypePicker.getValue()];

        final NumberPicker measurementUnitPicker = (NumberPicker) dialog.findViewById(R.id.addrecipe_minutePicker);
        measurementUnitPicker.setMinValue(0);
        measurementUnitPicker.setValue(0);
        measurementUnitPicker.setMaxValue(types.get(measurementTypePicker.getValue()).length - 1);
        measurementUnitPicker.setDisplayedValues(types.get(measurementTypePicker.getValue()));
        measurementUnitPicker.setWrapSelectorWheel(false);
        // The same clamping applies here: a unit missing from the current type's list, such as the
        // empty default, selects that list's first unit.
        measurementUnitPicker.setValue(Arrays.asList(types.get(measurementTypePicker.getValue())).indexOf(measurementUnit));

        measurementTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Switching type resets the unit to the first entry of the new list. Labels are
                // cleared before the range changes and set again afterwards, so the picker never
                // holds a label array sized for a different range.
                measurementUnitPicker.setMinValue(0);
                measurementUnitPicker.setDisplayedValues(null);
                measurementUnitPicker.setValue(0);
                measurementUnitPicker.setMaxValue(types.get(newVal).length - 1);
                measurementUnitPicker.setDisplayedValues(types.get(newVal));
                measurementUnitPicker.setWrapSelectorWheel(false);
            }
        });

        Button btn = (Button) dialog.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type and unit are stored only here; turning the pickers alone changes nothing.
                measurementTypeString = measurementTypes[measurementTypePicker.getValue()];
                measurementUnit = types.get(measurementTypePicker.getValue())[measurementUnitPicker.getValue()];
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Built inside the dismiss listener, so it appears as soon as the unit dialog
                // closes.
                final Dialog quantityDialog = new Dialog(getContext());
                quantityDialog.setCanceledOnTouchOutside(false);
                quantityDialog.setCancelable(false);
                quantityDialog.setTitle(R.string.enterQuantity);
                quantityDialog.setContentView(R.layout.dialog_enteringredientquantity);

                final TextView textView = (TextView) quantityDialog.findViewById(R.id.quantity_text);
                if (measurementValue.equals("0"))
                    textView.setHint(getString(R.string.enterQuantity).toUpperCase());
                else
                    textView.setText(measurementValue);

                Button btn = (Button) quantityDialog.findViewById(R.id.quantity_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Normalises the entry. An empty field or a lone "." becomes "0"; any
                        // other value has its trailing zeros dropped by BigDecimal, and
                        // toPlainString keeps it out of exponent form. So "1.50" becomes "1.5",
                        // and "100", which strips to 1E+2, stays "100". Text BigDecimal cannot
                        // parse throws NumberFormatException here.
                        measurementValue = textView.getText().toString();
                        measurementValue = measurementValue.equals("") ? "0" : measurementValue;
                        measurementValue = measurementValue.equals(".") ? "0" : measurementValue;
                        BigDecimal decimal = new BigDecimal(measurementValue);
                        measurementValue = decimal.stripTrailingZeros().toPlainString();
                        setQuantityText();
                        quantityDialog.dismiss();
                    }
                });
                quantityDialog.show();
            }
        });
        dialog.show();
    }

    private void setQuantityText() {
        if (!measurementUnit.equals("")) {
            // The label is "Quantity:" plus the value, then a space and the unit. When the unit is
            // the first Numbers entry, only the bare value shows, e.g. "Quantity:2".
            String text = "Quantity:" + measurementValue;
            if (!measurementUnit.equals(getResources().getStringArray(R.array.Numbers)[0]))
                text += " " + measurementUnit;
            addIngredientQuantity.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored and leave any current picture. 10000 is the
        // camera request from showCameraIntent, and 10001 is the gallery chooser.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10000) {
                // Decodes off the main thread the photo that the camera wrote to
                // mCurrentPhotoPath.
                LoadBitmapFromCapturedImage capturedImage = new LoadBitmapFromCapturedImage();
                capturedImage.execute();
            } else if (requestCode == 10001) {
                onSelectFromGalleryResult(data);
            }
        }
    }

    private void showCameraOrGalleryIntent() {
        final CharSequence[] items = {getActivity().getResources().getString(R.string.takeCameraPic),
                getActivity().getResources().getString(R.string.takelibrarypic),
                getActivity().getResources().getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.replaceProfilePicture));

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Matches by label rather than index and keeps the choice for
                // onRequestPermissionsResult. Without permission, a request is made and the flow
                // resumes from that callback.
                userChoice = items[item];
                if (userChoice.equals(items[0])) {
                    // The camera flow needs write access; the gallery flow needs read access.
                    if (checkPermissionForWriteStorage()) {
                        showCameraIntent();
                    }
                } else if (userChoice.equals(items[1])) {
                    if (checkPermissionForStorage()) {
                        showGalleryIntent();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private boolean checkPermissionForWriteStorage() {
        // Before API 23, permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Returning false makes the caller wait; the answer arrives in
                // onRequestPermissionsResult with this code.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_WRITE_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    private boolean checkPermissionForStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_STORAGE:
                // Resumes the flow only if the stored choice matches its label. A denial, or an
                // empty result such as when the request is interrupted, shows a toast instead.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takelibrarypic))) {
                        showGalleryIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Storage permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_REQUEST_CODE_WRITE_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (userChoice.equals(getActivity().getResources().getString(R.string.takeCameraPic))) {
                        showCameraIntent();
                    }
                } else {
                    Toast.makeText(getActivity(), "Camera permission is required for this feature...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void showCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content URI through the FileProvider authority rather than
                // a file path. EXTRA_OUTPUT makes it write the full-size photo into the temporary
                // file instead of returning a thumbnail.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        "com.draverio.outdoorchef.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result returns to onActivityResult as request 10000.
                startActivityForResult(takePictureIntent, 10000);
            }
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a random part between the timestamped prefix and ".jpg". Two
        // photos taken in the same second therefore still get distinct files in the app's external
        // Pictures folder.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept on the fragment so that the background decode and onSaveInstanceState can reach it.
        mCurrentPhotoPath = image.getAbsolutePath();
        Log.e("Filepath", mCurrentPhotoPath);
        return image;
    }

    /**
     * Decodes the captured photo at reduced size on a background thread, then shows it and removes
     * the temporary file.
     */
    private class LoadBitmapFromCapturedImage extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                int targetW = 360;
                int targetH = 640;

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Reads only the dimensions first, so the full image is never loaded just to
                // choose the scale.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                int photoW = bmOptions.outWidth;
                int photoH = bmOptions.outHeight;

                // Integer ratio to the 360x640 target; taking the smaller ratio keeps both sides
                // at least target size. A 3024x4032 photo gives min(8, 6) = 6, which the decoder
                // rounds down to the power of two 4, giving 756x1008. A photo smaller than the
                // target on either side gives 0 and is decoded at full size.
                int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

                /* Decode the JPEG file into a Bitmap */
                bmOptions.inJustDecodeBounds = false;
                bmOptions.inSampleSize = scaleFactor;
                bmOptions.inPurgeable = true;
                return BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
            } catch (Exception e) {
                e.getMessage();
                // Any decode failure yields null, which updateProfileImage ignores, so the
                // previous picture stays.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            updateProfileImage(bitmap);
            // The temporary file is removed after decoding, whether it succeeded or not; the
            // bitmap in image is what gets saved later.
            File toBeDeleted = new File(mCurrentPhotoPath);
            toBeDeleted.delete();
        }
    }

    private void showGalleryIntent() {
        // ACTION_GET_CONTENT behind a chooser lets any app offering images supply one; the result
        // returns as request 10001.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), 10001);
    }

    /**
     * Gallery images are downsampled toward 360x640 like camera photos, as a full-size picture can
     * run out of memory.
     */
    private void onSelectFromGalleryResult(Intent data) {
        if (data != null) {
            try {
                // The chosen item arrives as a content URI and is read through the content
                // resolver.
                Bitmap bitmap = Helper.decodeSampledBitmap(getActivity().getContentResolver(), data.getData(), 360, 640);
                if (bitmap != null) {
                    updateProfileImage(bitmap);
                }
            } catch (IOException exception) {
                Log.e("Grillville", exception.getMessage());
            }
        }
    }

    private void updateProfileImage(Bitmap bitmap) {
        // Null is ignored, so a failed decode keeps the current picture.
        if (bitmap != null) {
            image = bitmap;
            ingredientImage.setImageBitmap(bitmap);
            ingredientImageLayout.setVisibility(View.VISIBLE);
        }
    }

    private void deleteIngredientImage() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());
        builder.setCancelable(true);
        builder.setMessage(getString(R.string.areYouSureDialog));
        builder.setTitle(getString(R.string.delete));
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing image and deleting the file at once means the later save also
                        // finds no picture and clears the stored path.
                        image = null;
                        ingredientImage.setImageBitmap(null);
                        ingredientImageLayout.setVisibility(View.INVISIBLE);
                        FileOperations fileOperations = new FileOperations(getContext());
                        fileOperations.setDirectoryName("addedIngredient").setFileName(imageFileName).deleteFile();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel leaves the picture as it is.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
}
