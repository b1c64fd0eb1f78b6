package com.mivetro.utilities.resources;

/**
 * State of the download of one file.
 */
public class FileInfoStatus {
    /**
     * Name of the file in the cache.
     */
    public String fileName;
    /**
     * Full path of the file in the cache.
     */
    public String fileFullPath;
    /**
     * URL of the file.
     */
    public String url;
    /**
     * Bytes of the file on disk.
     */
    public int loadedSize;
    /**
     * Size of the whole file, as the server told.
     */
    public int fullSize;
    /**
     * True once the file is complete.
     */
    public boolean isReady;

    /**
     * Bytes still to download.
     * @return fullSize minus loadedSize.
     */
    public int leftDownload() {
        return fullSize - loadedSize;
    }
}
