package com.mivetro.utilities.resources;

import java.util.ArrayList;

/**
 * Callbacks of ArrayLoaderHelper for a whole set of files.
 */
public interface IArrayLoaderHelperListener {
    /**
     * Every file of the set is in the cache.
     * @param items files of the set.
     */
    void finishLoadingResources(ArrayList<DownloadFileInfo> items);

    /**
     * A file of the set failed to download.
     * @param error reason.
     */
    void errorLoadingResourcesByHelper(LoadError error);
}
