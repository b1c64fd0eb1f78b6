package com.mivetro.utilities.resources;

/**
 * Callbacks of the download of one file. They arrive on the download thread.
 */
public interface IDownloadListener {
    /**
     * The server started sending the whole file.
     * @param fileName name of file.
     */
    void startLoading(String fileName);

    /**
     * The file is complete in the cache.
     * @param fileName name of file.
     */
    void finishLoading(String fileName);

    /**
     * A part of the file was saved.
     * @param countByte count of bytes saved.
     */
    void receiveData(int countByte);

    /**
     * The download failed.
     * @param fileName name of file.
     * @param erCode reason.
     */
    void errorLoadingResource(String fileName, LoadError erCode);
}
