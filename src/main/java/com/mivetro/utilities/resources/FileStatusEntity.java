package com.mivetro.utilities.resources;

/**
 * A file in the download queue of ResourceManager with the receivers of its callbacks.
 */
public class FileStatusEntity {
    /**
     * State of the download.
     */
    public FileInfoStatus fileInfo;
    /**
     * Receiver that asked for this one file (ResourceManager.loadUrl(url, fileName, listener)).
     */
    public IDownloadListener listener;
    /**
     * Receiver that asked for a set of files (ResourceManager.loadUrl(urls, listener)).
     */
    public IDownloadListener assetLoaderDelegate;
}
