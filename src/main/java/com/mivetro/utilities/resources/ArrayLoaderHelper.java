package com.mivetro.utilities.resources;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;

import java.util.ArrayList;

/**
 *
 * This helper to condenses the download resources array.
 * Gateway between array of resource and ResourceManager.
 *
 *
 * Use example:
 *
 * ArrayLoaderHelper loaderHelper = new  ArrayLoaderHelper();
 * loaderHelper.addNewForLoad(url1, true);
 * loaderHelper.addNewForLoad(url1, true);
 * loaderHelper.startLoad();
 *
 * It possible to check downloaded data when you connect listener.
 */
public class ArrayLoaderHelper implements IDownloadListener {

    /**
     * Callback on finish load.
     */
    public IArrayLoaderHelperListener listener;

    /**
     * Queue loading resources.
     */
    private ArrayList<DownloadFileInfo> wait       = new ArrayList<>();
    /**
     * Finished resources.
     */
    private ArrayList<DownloadFileInfo> downloaded = new ArrayList<>();

    /**
     * Default constructor.
     */
    public ArrayLoaderHelper() {

    }

    /**
     * Connects the receiver to a callback interface.
     * @param listener
     */
    public void setListener(IArrayLoaderHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Add new resource for download.
     * @param url URL recourse
     * @param allowResume
     */
    public void addNewForLoad(String url, boolean allowResume ) {
        if(url == null) {
            return;
        }

        try {
            String fileName = ResourceManager.convertURLToFileName(url);
            // Files already in the cache are skipped, so wait can stay empty even after URLs were
            // added.
            if (ResourceManager.getInstance().isLoaded(fileName)) {
                return;
            }

            DownloadFileInfo info = new DownloadFileInfo();
            info.allowResume = allowResume;
            info.fileName   = fileName;
            info.URL        = url;
            // Duplicates are not filtered. The same URL added twice is queued twice, and
            // finishLoading removes both entries.
            this.wait.add(info);

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "addNewForLoad", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Start loading resource.
     */
    public void startLoad() {
        try {
            // With an empty queue, the listener is called at once, on the caller's thread.
            downloaded.clear();

            if(wait.size() == 0) {
                if(listener != null) listener.finishLoadingResources(wait);
                return;
            }

            ArrayList<String> urls = new ArrayList<>();
            for(DownloadFileInfo info : wait) {
                urls.add(info.URL);
            }

            // This helper receives the per-file callbacks for every queued URL.
            ResourceManager.getInstance().loadUrl(urls, this);

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "startLoad", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Check file download or not.
     * @return true - if loaded, false - wasn't loaded.
     */
    public boolean isLoaded() {
        // True only when every queued file has finished. Also true before anything was queued.
        if(wait.size() == 0) {
            return true;
        }
        return false;
    }

    // region Load Resource Delegate

    /**
     * Start loading file.
     * @param fileName name of file.
     */
    @Override
    public void startLoading(String fileName)
    {
        //
    }

    /**
     * Finish loading file.
     * @param fileName name of file.
     */
    @Override
    public void finishLoading(String fileName) {
        try {
            Log.log("");
            if(wait.size() == 0) {
                Log.log("Some error");
                return;
            }

            // The loop runs backwards so removing by index does not skip entries. Every entry with
            // this file name is removed.
            for(int index = wait.size() - 1; index >= 0; index--) {
                DownloadFileInfo info = wait.get(index);
                if(info.fileName.equals(fileName) == true) {
                    wait.remove(index);
                    downloaded.add(info);
                }
            }

            // Fires once, when the last waiting file finishes.
            if(wait.size() == 0 && listener != null) {
                listener.finishLoadingResources(downloaded);
            }

        } catch (Exception e) {
            Profiling.sendEvent("Error", "ArrayLoaderHelper", "finishLoading", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Receive data from server.
     * @param countByte count data
     */
    @Override
    public void receiveData(final int countByte){
        //
    }

    /**
     * Error load file.
     * @param fileName name of file
     * @param erCode error code
     */
    @Override
    public void errorLoadingResource(String fileName, LoadError erCode)  {
        // A failed file stays in wait, so finishLoadingResources is not called for this batch
        // afterwards.
        if(listener != null) listener.errorLoadingResourcesByHelper(erCode);
    }

    //endregion
}
