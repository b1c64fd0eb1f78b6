package com.mivetro.utilities.resources;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the cache folder within Constants.MaxCacheSize.
 */
public class CacheManager {
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Make room for new data: deletes the least recently used files (by modification time) until the
     * cache with the new data fits Constants.MaxCacheSize. Files reserved in ReserveManager or still
     * downloading are kept.
     * @param bytes size of the new data.
     */
    public synchronized void needSpace(long bytes) {
        try {
            File[] files = new File(ResourceManager.getInstance().pathToCacheDirectory()).listFiles();
            if (files == null) {
                return;
            }

            long used = 0;
            for (File file : files) {
                used += file.length();
            }

            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File first, File second) {
                    long difference = first.lastModified() - second.lastModified();
                    return difference < 0 ? -1 : (difference > 0 ? 1 : 0);
                }
            });

            for (File file : files) {
                if (used + bytes <= Constants.MaxCacheSize) {
                    break;
                }

                String fileName = file.getName();
                if (ReserveManager.getInstance().isReserved(fileName) || ResourceManager.getInstance().isLoading(fileName)) {
                    continue;
                }

                Log.log("[CacheManager][needSpace] Remove file: " + fileName);
                used -= file.length();
                removeFile(fileName);
                FileSavedValidator.getInstance().remove(fileName);
            }
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "CacheManager", "needSpace", ex.getMessage());
            Log.log("[CacheManager][needSpace] Error free space.");
        }
    }

    /**
     * Delete the file from the cache.
     * @param fileName name of file.
     */
    public synchronized void removeFile(String fileName) {
        try {
            File file = new File(ResourceManager.getInstance().pathToFile(fileName));
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "CacheManager", "removeFile", ex.getMessage());
            Log.log("[CacheManager][removeFile] Error remove file: " + fileName);
        }
    }
}
