package dk.oblarel.venue.handlers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;
import com.sromku.simple.storage.helpers.OrderType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The StorageHandler is responsible for utility functions for handling the
 * file structure for the App. Objects are stored as JSON files in internal storage.
 * By default the directory is named after the class (or the configured storage directory);
 * the overloads taking a 'typeName' parameter use that name for the directory instead.
 */

public class StorageHandler {
    private static final String EXTENSION = ".dat";
    private Storage mStorage;
    private Context mContext;
    /**
     * getInstance builds this without a directory, so the singleton stores each class under its
     * own class name.
     */
    private static StorageHandler instance; // Singleton
    private String mStorageDir;

    /**
     * Instantiates a new instance.
     * Handles functionality for saving and retrieving persistent object data.
     *
     * @param context Context of the application, necessary for the internalStorage functionality.
     */
    public StorageHandler(Context context) {
        this.mContext = context;

        mStorage = SimpleStorage.getInternalStorage(context);
    }

    /**
     * Instantiates a new instance.
     * Handles functionality for saving and retrieving persistent object data.
     *
     * @param context Context of the application, necessary for the internalStorage functionality.
     * @param storageDir Directory used instead of the class name.
     */
    public StorageHandler(Context context, String storageDir) {
        this.mContext = context;

        mStorage = SimpleStorage.getInternalStorage(context);

        // When this is set, every class stored through this instance shares this one directory
        // instead of one per class name.
        mStorageDir = storageDir;
    }

    /**
     * Return a instance of the StorageHandler, necessary that the context is set.
     *
     * @param context The context of the application.
     * @return StorageHandler
     */
    public static StorageHandler getInstance(Context context) {
        // Only the context from the first call is kept. Later calls return the same instance and
        // ignore their argument.
        if (instance == null) {
            instance = new StorageHandler(context);
        }

        return instance;
    }

    /**
     * Save a Java object to a JSON file.
     *
     * @param clazz    The class used to initialize the JSON.
     * @param object   The object to save to a file.
     * @param fileName The name of the file to write to.
     * @param <T>      The generic type which forces the JSON to be a specific class.
     */
    public <T> void saveFile(Class<T> clazz, T object, String fileName) {
        Gson gson = new Gson();
        String json = gson.toJson(object, clazz);
        // The file is named fileName plus ".dat". The read and delete methods append the same
        // extension, so names must match.
        mStorage.createFile(this.getPath(clazz), fileName + EXTENSION, json);
    }

    public <T> void saveFileList(Class<T> clazz, List<T> object, String fileName) {
        Gson gson = new Gson();

        Type type = new TypeToken<List<T>>(){}.getType();
        String json = gson.toJson(object, type);

        mStorage.createFile(this.getPath(clazz), fileName + EXTENSION, json);
    }

    /**
     * The typeName overloads use typeName as the directory as given and ignore mStorageDir.
     */
    public <T> void saveFile(Class<T> clazz, T object, String typeName, String fileName) {
        Gson gson = new Gson();
        String json = gson.toJson(object, clazz);
        mStorage.createFile(typeName, fileName + EXTENSION, json);
    }

    public <T> void saveFileList(Class<T> clazz, List<T> object, String typeName, String fileName) {
        Gson gson = new Gson();

        Type type = new TypeToken<List<T>>(){}.getType();
        String json = gson.toJson(object, type);

        mStorage.createFile(typeName, fileName + EXTENSION, json);
    }

    /**
     * Reads a JSON File and returns the object for the given class type.
     *
     * @param clazz    The class referencing the Java class.
     * @param fileName The name of the file to be read.
     * @param <T>      The generic type which forces the JSON to be a specific class.
     */

    public <T> T readFile(Class<T> clazz, String fileName) {
        return this.readFile(clazz, fileName, true);
    }

    public <T> T readFile(Class<T> clazz, String typeName, String fileName) {
        return this.readFile(clazz, typeName, fileName, true);
    }

    public <T> T readFile(Class<T> clazz, String fileName, boolean addFileExtension) {
        return readFile(clazz, this.getPath(clazz), fileName, addFileExtension);
    }

    public <T> T readFile(Class<T> clazz, String typeName, String fileName, boolean addFileExtension) {

        // A missing file returns null without reading. Read and parse errors below are logged and
        // also return null, so callers must handle null.
        if (!checkFileExists(typeName, fileName + (addFileExtension ? EXTENSION : ""))) {
            return null;
        }

        try {
            String jsonString = mStorage.readTextFile(typeName, fileName + (addFileExtension ? EXTENSION : ""));

            Gson gson = new Gson();
            T result = gson.fromJson(jsonString, clazz);

            return result;
        } catch (Exception e) {
            Timber.e(e);

            return null;
        }

    }

    /**
     * Delete a Java object saved as a JSON file.
     *
     * @param clazz    The class used to initialize the JSON.
     * @param fileName The name of the file to delete.
     * @param <T>      The generic type which forces the JSON to be a specific class.
     */

    public <T> boolean deleteFile(Class<T> clazz, String fileName) {
        // This returns false both when the file is absent and when the existence check throws.
        if (!checkFileExists(this.getPath(clazz), fileName + EXTENSION)) {
            return false;
        }

        return mStorage.deleteFile(this.getPath(clazz), fileName + EXTENSION);
    }

    public <T> boolean deleteFile(Class<T> clazz, String typeName, String fileName) {
        if (!checkFileExists(typeName, fileName + EXTENSION)) {
            return false;
        }

        return mStorage.deleteFile(typeName, fileName + EXTENSION);
    }


    public boolean deleteDirectory(String typeName) {
        return mStorage.deleteDirectory(typeName);
    }

    public <T> List<T> readFiles(Class<T> clazz) {
        return readFiles(clazz, this.getPath(clazz));
    }
    /**
     * Deserialize all JSON files for a given class type into a List.
     *
     * @param clazz The class used to initialize the return List.
     * @param <T>   The generic type which forces the JSON to be a specific class.
     */
    public <T> List<T> readFiles(Class<T> clazz, String typeName) {
        List<T> list = new ArrayList<T>();

        // Every file in the directory is read in name order, whatever its extension.
        List<File> files = mStorage.getFiles(typeName, OrderType.NAME);

        for (File file : files) {
            // File names already carry the extension
            T restoredObject = readFile(clazz, typeName, file.getName(), false);
            // A file that cannot be read or parsed adds a null entry, so the list has one entry
            // per file and may contain nulls.
            list.add(restoredObject);
        }

        return list;
    }

    private String getPath(Class<?> clazz) {
        // The fully qualified class name is used as the directory, so renaming or moving a class
        // loses access to files saved under the old name.
        return this.mStorageDir == null ? clazz.getName() : this.mStorageDir;
    }

    private boolean checkFileExists(String typeName, String fileName) {
        try {
            // Any exception while resolving the file counts as the file not existing.
            return mStorage.getFile(typeName, fileName).exists();
        } catch (Exception e) {
            return false;
        }
    }
}
