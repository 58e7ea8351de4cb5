package com.draverio.outdoorchef.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.draverio.outdoorchef.datamodel.AddRecipeDataModel;
import com.draverio.outdoorchef.datamodel.MyRecipeDataModelArray;
import com.draverio.outdoorchef.datamodel.PresetDataModelArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *
 * Contains all file operations for the application.
 * Delete, save, read operations.
 *
 */

public class FileOperations {

    /**
     * Every operation resolves its path through createFile() at call time, so the setters must run
     * before the save, read or delete they are meant to affect.
     */
    private Context context;
    private String directoryName = "GrillVille";
    private String fileName = "images";
    private boolean external;


    public FileOperations(Context context) {
        this.context = context;
    }

    public FileOperations setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileOperations setExternal(boolean external) {
        this.external = external;
        return this;
    }

    public FileOperations setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    /**
     * Overwrites the whole file. An IOException is only printed, so the caller cannot tell whether
     * the bytes were written.
     */
    public void saveAudio(byte[] audioBytes) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            fos.write(audioBytes);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Opens the audio file for reading and closes it again; nothing is read or returned.
     */
    public void loadAudio() {
        ByteArrayOutputStream audioByteArrayOutputStream = new ByteArrayOutputStream();

        BufferedInputStream audioBufferedInputStream = null;
        try {
            audioBufferedInputStream = new BufferedInputStream(new FileInputStream(createFile()));
            audioBufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void saveBitmap(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            // PNG is lossless, so the quality value of 50 is ignored by compress(). Any exception,
            // including a null bitmap, is only printed and the caller gets no signal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * External storage resolves to the public Pictures folder plus directoryName. Otherwise the
     * app-private folder from getDir() is used, which the platform creates. With the defaults the
     * file is "images" inside "GrillVille".
     */
    private File createFile() {
        File directory = external ? getAlbumStorageDir(directoryName) : context.getDir(directoryName, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }


    private File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs() returns false when the directory already exists as well as when creation fails,
        // so this log line alone does not mean the path is unusable.
        if (!file.mkdirs()) {
            Log.e("FileOperations", "Directory not created");
        }
        return file;
    }


    /**
     * Load an image bitmap from the storage.
     *
     * @return the decoded bitmap, or null if the file was not found.
     */
    public Bitmap load() {
        // decodeStream() returns null for unreadable image data, so null here means either a
        // missing file or a file that is not a decodable image.
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(createFile());
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Deletes the file.
     *
     * @return returns true if deleted, false otherwise.
     */
    public boolean deleteFile() {
        // Also returns false when the file never existed.
        return createFile().delete();
    }

    /**
     * Saves the {@linkplain AddRecipeDataModel} from the arguement recipeDataModel.
     *
     * @param recipeDataModel {@linkplain AddRecipeDataModel} object that needs to be stored in the file.
     */
    public void saveRecipeModel(AddRecipeDataModel recipeDataModel) {
        // Uses Java serialization, so the model graph must be Serializable. A
        // NotSerializableException is an IOException and is only printed like any write failure.
        try (FileOutputStream fout = new FileOutputStream(createFile());
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(recipeDataModel);
            oos.flush();
            oos.close();
            fout.flush();
            fout.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the {@linkplain AddRecipeDataModel} and returns the object. If any error occurs returns new {@linkplain AddRecipeDataModel} instance
     *
     * @return {@linkplain AddRecipeDataModel}
     */
    public AddRecipeDataModel readRecipeModel(String recipeName) {
        // recipeName is used only to build the fallback object. The file read is still the one
        // named by setFileName(). A missing file, a changed class or a wrong type all end in the
        // fallback.
        try (FileInputStream fin = new FileInputStream(createFile());
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            AddRecipeDataModel objectRead = (AddRecipeDataModel) ois.readObject();
            ois.close();
            fin.close();
            return objectRead;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new AddRecipeDataModel(recipeName);
        }
    }

    /**
     * Saves the {@linkplain PresetDataModelArray} from the arguement presetDataModelArray.
     *
     * @param presetDataModelArray {@linkplain PresetDataModelArray} object that needs to be stored in the file.
     */
    public void savePresetModel(PresetDataModelArray presetDataModelArray) {
        try (FileOutputStream fout = new FileOutputStream(createFile());
             ObjectOutputStream oos = new ObjectOutputStream(fout)) {
            oos.writeObject(presetDataModelArray);
            oos.flush();
            oos.close();
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the {@linkplain PresetDataModelArray} and returns the object. If any error occurs returns new {@linkplain PresetDataModelArray} instance
     *
     * @return {@linkplain PresetDataModelArray}
     */
    public PresetDataModelArray readPresetModel() {
        // Any failure, including a missing file on first use, yields an empty PresetDataModelArray
        // instead of an exception.
        try (FileInputStream fin = new FileInputStream(createFile());
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            PresetDataModelArray objectRead = (PresetDataModelArray) ois.readObject();
            ois.close();
            fin.close();
            return objectRead;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new PresetDataModelArray();
        }
    }


    /**
     * Replaces the whole stored collection on each call. Write failures are only printed.
     */
    public void saveMyRecipes(MyRecipeDataModelArray myRecipeDataModelArray) {
        try (FileOutputStream fos = new FileOutputStream(createFile());
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(myRecipeDataModelArray);
            oos.flush();
            oos.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unreadable file yields an empty MyRecipeDataModelArray, so callers never
     * receive null.
     */
    public MyRecipeDataModelArray readMyRecipes() {
        try (FileInputStream fin = new FileInputStream(createFile());
             ObjectInputStream ois = new ObjectInputStream(fin)) {
            MyRecipeDataModelArray myRecipeDataModelArray = (MyRecipeDataModelArray) ois.readObject();
            ois.close();
            fin.close();
            return myRecipeDataModelArray;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new MyRecipeDataModelArray();
        }
    }
}
