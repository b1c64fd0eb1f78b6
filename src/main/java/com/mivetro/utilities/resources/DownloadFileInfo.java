package com.mivetro.utilities.resources;

/**
 * A file queued in ArrayLoaderHelper.
 */
public class DownloadFileInfo {
    /**
     * Whether a partly downloaded file may be resumed.
     */
    public boolean allowResume;
    /**
     * Name of the file in the cache.
     */
    public String fileName;
    /**
     * URL of the file.
     */
    public String URL;
}
