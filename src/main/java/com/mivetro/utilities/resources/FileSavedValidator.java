package com.mivetro.utilities.resources;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

/**
 * Keeps which files in the cache are complete, in SharedPreferences, so they survive a restart.
 */
public class FileSavedValidator {
    private static FileSavedValidator instance;

    private static String validatorPrefs = "fileSavedValidator";

    public static synchronized FileSavedValidator getInstance() {
        if (instance == null) {
            instance = new FileSavedValidator();
        }
        return instance;
    }

    /**
     * Preferences from the context given to ResourceManager.initialize.
     */
    private SharedPreferences prefs() {
        return ResourceManager.getInstance().getContext().getSharedPreferences(validatorPrefs, Context.MODE_PRIVATE);
    }

    /**
     * Record the file as complete.
     * @param fileName name of file.
     */
    void save(String fileName) {
        try {
            prefs().edit().putBoolean(fileName, true).apply();
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "FileSavedValidator", "save", ex.getMessage());
            Log.log("[FileSavedValidator][save] Error save: " + fileName);
        }
    }

    /**
     * Check the file was recorded as complete.
     * @param fileName name of file.
     * @return true - if complete.
     */
    boolean isSaved(String fileName) {
        try {
            return prefs().getBoolean(fileName, false);
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "FileSavedValidator", "isSaved", ex.getMessage());
            Log.log("[FileSavedValidator][isSaved] Error read: " + fileName);
        }
        return false;
    }

    /**
     * Forget the file.
     * @param fileName name of file.
     */
    public void remove(String fileName) {
        try {
            prefs().edit().remove(fileName).apply();
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "FileSavedValidator", "remove", ex.getMessage());
            Log.log("[FileSavedValidator][remove] Error remove: " + fileName);
        }
    }
}
