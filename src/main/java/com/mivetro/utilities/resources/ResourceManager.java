package com.mivetro.utilities.resources;

import android.content.Context;
import android.net.Uri;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Hash;
import com.mivetro.utilities.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads files into the cache folder, one at a time, off the main thread.
 * Keeps the queue of files and the state of each file asked for.
 *
 * Callbacks reach the receivers on the download thread.
 */
public class ResourceManager {
    private static ResourceManager instance;

    /**
     * Context given to initialize.
     */
    private Context context;

    /**
     * Listener of the loader: records finished files and starts the next one.
     */
    private IDownloadListener loaderListener = new IDownloadListener() {
        @Override
        public void startLoading(String fileName) {
            //
        }

        @Override
        public void finishLoading(String fileName) {
            FileSavedValidator.getInstance().save(fileName);
            completeLoading(fileName);
        }

        @Override
        public void receiveData(int countByte) {
            //
        }

        @Override
        public void errorLoadingResource(String fileName, LoadError erCode) {
            Log.log("[ResourceManager][errorLoadingResource] name: " + fileName + " error: " + erCode);
            completeLoading(fileName);
        }
    };

    /**
     * The loader. Its load blocks until the file is done, so it runs on the executor.
     */
    private ResourceLoader loader = new ResourceLoader();

    /**
     * One thread for the downloads.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MiveTro-ResourceLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Files waiting for download, in order. The file being loaded stays first until it is done.
     */
    private ArrayList<FileStatusEntity> queue = new ArrayList<>();

    /**
     * The file being loaded, or null.
     */
    private FileStatusEntity loading;

    /**
     * File name to its download under way or done.
     */
    private HashMap<String, FileStatusEntity> links = new HashMap<>();

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private ResourceManager() {
        loader.setListener(loaderListener);
    }

    /**
     * Set up with the application's context.
     * @param context context
     */
    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Context given to initialize.
     */
    Context getContext() {
        return context;
    }

    /**
     * Name of the cached file of the URL: MD5 of the URL plus the extension of its last path segment.
     * @param url URL of resource
     * @return file name, or null for null.
     */
    public static String convertURLToFileName(String url) {
        if (url == null) {
            return null;
        }

        String fileName = Hash.hashMD5(url);
        try {
            String segment = Uri.parse(url).getLastPathSegment();
            if (segment != null && segment.lastIndexOf('.') != -1) {
                fileName += segment.substring(segment.lastIndexOf('.'));
            }
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "convertURLToFileName", ex.getMessage());
            Log.log("[ResourceManager][convertURLToFileName] Error parse url: " + url);
        }
        return fileName;
    }

    /**
     * @return path of the cache folder.
     */
    public String pathToCacheDirectory() {
        return context.getCacheDir().getAbsolutePath() + "/" + Constants.CacheDirectory;
    }

    /**
     * @param fileName name of file
     * @return path of the file in the cache folder.
     */
    public String pathToFile(String fileName) {
        return pathToCacheDirectory() + "/" + fileName;
    }

    /**
     * @param url URL of resource
     * @return path of the cached file of the URL.
     */
    public String pathToFileFromURL(String url) {
        return pathToFile(convertURLToFileName(url));
    }

    /**
     * Check the file is complete in the cache. A complete file counts as used now, for CacheManager.
     * @param fileName name of file
     * @return true - if complete.
     */
    public boolean isLoaded(String fileName) {
        try {
            File file = new File(pathToFile(fileName));
            if (FileSavedValidator.getInstance().isSaved(fileName) && file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                return true;
            }
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "isLoaded", ex.getMessage());
            Log.log("[ResourceManager][isLoaded] Error check file: " + fileName);
        }
        return false;
    }

    /**
     * Check there is more free space than Constants.ReservedFreeSpace.
     * @return true - if there is.
     */
    public boolean hasFreeSpace() {
        try {
            return context.getCacheDir().getUsableSpace() > Constants.ReservedFreeSpace;
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "hasFreeSpace", ex.getMessage());
            Log.log("[ResourceManager][hasFreeSpace] Error check free space.");
        }
        return false;
    }

    /**
     * Queue a set of files. The listener receives the callbacks as assetLoaderDelegate.
     * @param urls URLs of resources
     * @param listener callback
     */
    public synchronized void loadUrl(List<String> urls, IDownloadListener listener) {
        try {
            for (String url : urls) {
                addToQueue(url, convertURLToFileName(url), listener, true);
            }
            startNext();
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "loadUrl", ex.getMessage());
            Log.log("[ResourceManager][loadUrl] Error queue urls.");
        }
    }

    /**
     * Queue one file. The listener receives the callbacks as listener.
     * @param url URL of resource
     * @param fileName name of file
     * @param listener callback
     */
    public synchronized void loadUrl(String url, String fileName, IDownloadListener listener) {
        try {
            addToQueue(url, fileName, listener, false);
            startNext();
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "loadUrl", ex.getMessage());
            Log.log("[ResourceManager][loadUrl] Error queue url: " + url);
        }
    }

    /**
     * @param fileName name of file
     * @return state of the download under way or done, or null.
     */
    public synchronized FileInfoStatus getLoadInfo(String fileName) {
        FileStatusEntity entity = links.get(fileName);
        return entity != null ? entity.fileInfo : null;
    }

    /**
     * Cancel the download of the file and drop it from the queue. No callbacks follow for it.
     * @param fileName name of file
     */
    public synchronized void cancelLoading(String fileName) {
        try {
            for (int index = queue.size() - 1; index >= 0; index--) {
                FileStatusEntity entity = queue.get(index);
                if (entity.fileInfo.fileName.equals(fileName)) {
                    queue.remove(index);
                    if (entity == loading) {
                        loader.cancel();
                        loading = null;
                    }
                }
            }
            startNext();
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceManager", "cancelLoading", ex.getMessage());
            Log.log("[ResourceManager][cancelLoading] Error cancel: " + fileName);
        }
    }

    /**
     * Drop the state of a download that is done, with its receivers. A queued file keeps it.
     * @param fileName name of file
     */
    public synchronized void removeLink(String fileName) {
        FileStatusEntity entity = links.get(fileName);
        if (entity != null && !queue.contains(entity)) {
            links.remove(fileName);
        }
    }

    /**
     * Check the file is queued or loading.
     * @param fileName name of file
     */
    synchronized boolean isLoading(String fileName) {
        for (FileStatusEntity entity : queue) {
            if (entity.fileInfo.fileName.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add the file to the queue. A queued download of the same file takes the receiver instead, if it
     * has none of that kind yet.
     * @param forSet true - receiver of a set of files (assetLoaderDelegate), false - of one file (listener).
     */
    private void addToQueue(String url, String fileName, IDownloadListener receiver, boolean forSet) {
        FileStatusEntity queued = null;
        for (FileStatusEntity entity : queue) {
            if (entity.fileInfo.fileName.equals(fileName)) {
                queued = entity;
                if (forSet && (entity.assetLoaderDelegate == null || entity.assetLoaderDelegate == receiver)) {
                    entity.assetLoaderDelegate = receiver;
                    return;
                }
                if (!forSet && (entity.listener == null || entity.listener == receiver)) {
                    entity.listener = receiver;
                    return;
                }
            }
        }

        FileStatusEntity entity = new FileStatusEntity();
        entity.fileInfo = new FileInfoStatus();
        entity.fileInfo.fileName = fileName;
        entity.fileInfo.url = url;
        entity.fileInfo.fileFullPath = pathToFile(fileName);
        if (forSet) {
            entity.assetLoaderDelegate = receiver;
        }
        else {
            entity.listener = receiver;
        }
        queue.add(entity);
        if (queued == null) {
            links.put(fileName, entity);
        }
    }

    /**
     * Start the first queued file, if none is loading.
     */
    private void startNext() {
        if (loading != null || queue.size() == 0) {
            return;
        }

        final FileStatusEntity entity = queue.get(0);
        loading = entity;
        links.put(entity.fileInfo.fileName, entity);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (ResourceManager.this) {
                        // Canceled before its turn.
                        if (loading != entity) {
                            return;
                        }
                    }

                    String fileName = entity.fileInfo.fileName;
                    if (isLoaded(fileName)) {
                        // An earlier download of the same file completed it.
                        entity.fileInfo.fullSize   = (int)new File(entity.fileInfo.fileFullPath).length();
                        entity.fileInfo.loadedSize = entity.fileInfo.fullSize;
                        entity.fileInfo.isReady    = true;

                        loaderListener.finishLoading(fileName);
                        if (entity.listener != null) {
                            entity.listener.finishLoading(fileName);
                        }
                        if (entity.assetLoaderDelegate != null) {
                            entity.assetLoaderDelegate.finishLoading(fileName);
                        }
                    }
                    else {
                        loader.load(entity);
                    }
                }
                catch (Exception ex) {
                    Profiling.sendEvent("Error", "ResourceManager", "startNext", ex.getMessage());
                    Log.log("[ResourceManager][startNext] Error load: " + entity.fileInfo.fileName);
                    completeLoading(entity.fileInfo.fileName);
                }
            }
        });
    }

    /**
     * The loading file is done: drop it from the queue and start the next.
     * A canceled download that still ends is not the loading one and changes nothing.
     * @param fileName name of file
     */
    private synchronized void completeLoading(String fileName) {
        if (loading == null || !loading.fileInfo.fileName.equals(fileName)) {
            return;
        }
        queue.remove(loading);
        loading = null;
        startNext();
    }
}
