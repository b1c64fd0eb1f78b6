/*
 * Downloads one file at a time into the cache, resuming from the bytes already on disk when the
 * server allows it. load marks the loader busy and stores the entity; createRequest opens a
 * connection with a Range header, parseResponse chooses resume, fresh download or restart from the
 * status code, and startDownload appends each chunk to the file through receiveData. Each path
 * that starts a request ends in didComplete, which closes the connection and reports finish or
 * error to the loader's listener and to the entity's listener and asset delegate. The whole chain
 * runs synchronously on the thread that calls load.
 */
package com.mivetro.utilities.resources;

import android.os.Build;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.net.TLSSocketFactory;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class for download a file using http resume.
 */
public class ResourceLoader {
    /**
     * Connection.
     */
    private HttpURLConnection connection;
    /**
     * Indicator of already occupied by other files. While the file is not downloaded,
     * does not terminate the work.
     */
    private volatile boolean busy;
    /**
     * File name saved, that checks the file status.
     */
    private FileStatusEntity currentEntity;

    /**
     * Listener when finish load file.
     */
    private IDownloadListener listener;

    /**
     * Flag canceling work of object. Used to prevent new downloads.
     */
    private volatile boolean canceled;

    public ResourceLoader() {
        connection = null;
    }

    /**
     * Binding ResourceManager class for set listeners when finish load file.
     * @param listener callback
     */
    public void setListener(IDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Download file to cache.
     * @param entity file to download.
     */
    public void load(FileStatusEntity entity) {
        // A second load while busy is dropped with no callback, so a caller must wait for the
        // current file's finish or error before passing the next one.
        if(busy == true) {
            Log.log("[ResourceLoader][load] Already download, ignore file: " + entity.fileInfo.fileName);
            return;
        }

        // On this path busy stays false, so the loader can take another file at once after the
        // three ErrorNoFreeSpace reports.
        if(ResourceManager.getInstance().hasFreeSpace() == false) {
            if (listener != null) {
                listener.errorLoadingResource(entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            if (entity.listener != null) {
                entity.listener.errorLoadingResource(entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            if (entity.assetLoaderDelegate != null) {
                entity.assetLoaderDelegate.errorLoadingResource(entity.fileInfo.fileName, LoadError.ErrorNoFreeSpace);
            }
            return;
        }

        busy = true;
        // Resetting canceled lets a loader that was cancelled before report results again for the
        // new file.
        canceled = false;
        currentEntity = entity;
        resumeNewRequest();
    }

    /**
     * Cancel loading file.
     */
    public void cancel() {
        // With canceled set, didComplete returns early, so neither finish nor error is reported
        // for the current file. The partial file stays on disk, so a later load sends a Range
        // header from its length.
        busy = false;
        canceled = true;
        closeConnection();
    }

    /**
     * Check status of downloading file. Used to determine whether there is no sense to cancel the download for other files.
     * @return true while a file is downloading.
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * Create request that resumes the download of the file.
     */
    private void resumeNewRequest() {
        // Every load first tries to resume; the fresh request is used only when parseResponse
        // rejects the resumed reply.
        createRequest(true);
    }

    /**
     * Create new request download file on server.
     */
    private void createNewRequest() {
        try {
            // Deleting the partial file before a request without Range makes the reply start at
            // byte 0 on an empty file, because receiveData always appends at the file's end.
            File file = new File(currentEntity.fileInfo.fileFullPath);
            if(file.exists()) {
                file.delete();
            }

            createRequest(false);
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "createNewRequest", ex.getMessage());
            Log.log("[ResourceLoader][createNewRequest] Error create request.");
            didComplete(true);
        }
    }

    /**
     * Start load file.
     */
    private void createRequest(boolean allowResume) {
        try {
            checkExistCacheDirectory();

            // Same process-wide socket factory swap as in HTTPRequest, for API levels 16 to 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }

            URL obj = new URL(currentEntity.fileInfo.url);
            connection = (HttpURLConnection)obj.openConnection();

            if(allowResume == true) {
                File file = new File(currentEntity.fileInfo.fileFullPath);
                if(file.exists()){
                    // The local length becomes the resume offset: a file of 5000 bytes sends
                    // "Range: bytes=5000-". An empty file sends no Range, so the server is
                    // expected to answer with the whole file.
                    int fileSize = (int)file.length();
                    if (fileSize > 0) {
                        String rangeValue = "bytes=" + fileSize +"-";
                        connection.setRequestProperty("Range", rangeValue);
                    }
                }
            }


            //Receive responce
            parseResponse();
         }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "createRequest", ex.getMessage());
            Log.log("[ResourceLoader][createRequest] Error create request.");
            didComplete(true);
        }
    }

    /**
     * Check the existence of the cache folder.
     */
    private void checkExistCacheDirectory() {
        try {
            File file = new File(ResourceManager.getInstance().pathToCacheDirectory());
            if ( !file.exists() ) {
                // mkdir creates only the last path element, so this relies on the parent of the
                // cache directory already existing.
                file.mkdir();
            }
        }
        catch (Exception exception) {
            Profiling.sendEvent("Error", "ResourceLoader", "checkExistCacheDirectory", exception.getMessage());
            exception.printStackTrace();
            didComplete(true);
        }
    }

    /**
     * Close current connection, with checking onback.
     */
    private void closeConnection() {
        try {
            if (connection != null) {
                // Nulling the field makes a second call, for example cancel followed by
                // didComplete, do nothing.
                connection.disconnect();
                connection = null;
            }
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "closeConnection", ex.getMessage());
            Log.log("[ResourceLoader][closeConnection] Error disconnect.");
        }
    }

    // region Parse Response

    /**
     * Parsing response from server.
     */
    private void parseResponse() {
        try {
            if( connection == null) {
                Log.log("[ResourceLoader][parseResponse] Warning! Connection equals null.");
                didComplete(true);
                return;
            }

            // getResponseCode sends the request, so a network failure surfaces here and goes to
            // the catch as an error.
            int responseCode = this.connection.getResponseCode();

            // 206 means the server honoured the Range; the headers are checked against the local
            // file before anything is appended.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String headerCotentRange  = connection.getHeaderField("Content-Range");
                String headerCotentLength = connection.getHeaderField("Content-Length");

                if ( validateRange(headerCotentRange, headerCotentLength) == true ) {
                    // validateRange has already set loadedSize and fullSize, so the space asked
                    // for is what leftDownload derives from them for the part still to fetch.
                    CacheManager.getInstance().needSpace(currentEntity.fileInfo.leftDownload());
                    startDownload();
                } else {
                    Log.log("[ResourceManager][parseResponse] Warning! Can't resume download");
                    closeConnection();
                    createNewRequest();
                }
            }
            else if (responseCode == HttpURLConnection.HTTP_OK) {

                // 200 means the whole file follows from its start, whether or not a Range was
                // sent, so local data and sizes are reset. A missing or non-numeric Content-Length
                // makes parseInt throw, which ends the download with an error through the catch
                // below.
                String headerCotentLength = connection.getHeaderField("Content-Length");
                currentEntity.fileInfo.loadedSize = 0;
                currentEntity.fileInfo.fullSize   = Integer.parseInt(headerCotentLength);

                File file = new File(currentEntity.fileInfo.fileFullPath);
                if(file.exists()) {
                    file.delete();
                    // The old file's entries in CacheManager and FileSavedValidator are dropped by
                    // name together with the file itself.
                    CacheManager.getInstance().removeFile(currentEntity.fileInfo.fileName);
                    FileSavedValidator.getInstance().remove(currentEntity.fileInfo.fileName);
                }

                // An empty file is created so the appends in receiveData start at byte 0.
                file.createNewFile();
                CacheManager.getInstance().needSpace(currentEntity.fileInfo.fullSize);

                // startLoading is sent only on this fresh-download path, not when a download
                // resumes.
                if (currentEntity.listener != null) {
                    currentEntity.listener.startLoading(currentEntity.fileInfo.fileName);
                }

                if (currentEntity.assetLoaderDelegate != null) {
                    currentEntity.assetLoaderDelegate.startLoading(currentEntity.fileInfo.fileName);
                }
                startDownload();
            }
            else if (responseCode == 416) {
                //Range not satisfiable: close connection and open new.
                closeConnection();
                // createNewRequest deletes the local file and sends no Range, so the retry cannot
                // get 416 again for the same offset.
                createNewRequest();
            }
            else {
                 // Any other status, such as 404 or 500, ends with an error and no retry.
                 didComplete(true);
            }

        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "parseResponse", ex.getMessage());
            Log.log("[ResourceLoader][parseResponse] Error parse response.");
            didComplete(true);
        }
    }

    /**
     * Validate receive range value.
     * @param range  value from Http header "Content-Range"
     * @param length value from Http header "Content-Length"
     * @return true - if success, false - otherwise.
     */
    private boolean validateRange(String range, String length) {
        boolean result = false;
        try {
            // Without Content-Range the offset cannot be checked, and false makes parseResponse
            // restart from scratch.
            if( range == null) {
                Log.log("[ResourceLoader][validateRange] Warning! Hasn't needed headers!");
                return result;
            }

            // Takes the first number in the header, the start offset: "bytes 5000-9999/10000"
            // gives 5000.
            int offset = parseRange(range);
            if( offset == -1 ) {
                Log.log("[ResourceLoader][validateRange] Warning! Hasn't parse header Content-Range!");
                return result;
            }

            //Проверим файл на существование
            File file = new File(currentEntity.fileInfo.fileFullPath);
            if ( !file.exists()) {
                Log.log("[ResourceLoader][validateRange] File didn't find.");
                return result;
            }

            // An offset past the local end would leave a gap in the file, so such a reply is
            // refused.
            if ( offset > file.length() ) {
                Log.log("[ResourceLoader][validateRange] Received offset bigger then file size.");
                return result;
            }

            currentEntity.fileInfo.loadedSize  = offset;
            if( length != null && length.length() > 0 ) {
                // On a 206 Content-Length is the length of the remaining part, so adding the
                // offset gives the total: Content-Length 5000 with offset 5000 gives fullSize
                // 10000.
                currentEntity.fileInfo.fullSize    = Integer.parseInt(length) + offset;
            }
            else {
                // Without Content-Length the total after the slash is used; a "*" total or a
                // missing slash yields -1, which fails the check below.
                currentEntity.fileInfo.fullSize    = parseRangeForSize(range);
            }

            // A total of zero or less refuses the resume.
            result = currentEntity.fileInfo.fullSize > 0;

        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "validateRange", ex.getMessage());
            Log.log("[ResourceLoader][validateRange] Error validate response.");
        }
        return result;
    }

    /**
     * If server didn't return length file from header "Content-Length", we get it from header "Content-Range".
     * @param range value from Http header "Content-Range"
     * @return full size of file, or -1
     */
    private int parseRangeForSize(String range) {
        int fullSize = -1;
        if ( range != null ) {
            try{
                // Uses the text after the last slash: "bytes 5000-9999/10000" gives 10000.
                int index = range.lastIndexOf('/');
                if ( index != -1 ) {
                    fullSize = Integer.parseInt(range.substring(index + 1));
                }
            }
            catch (Exception ex) {
                Profiling.sendEvent("Error", "ResourceLoader", "parseRangeForSize", ex.getMessage());
                Log.log("[ResourceLoader][parseRangeForSize] Warning! validate response.");
            }
        }
        return fullSize;
    }

    /**
     * Parse header "Content-Range".
     * @param range string range
     * @return offset range
     */
    private int parseRange(String range) {
        int offset = -1;
        if( range != null ) {
            try{
                int rangeBegin  = -1;

                // Collects the first run of digits and parses it when a non-digit ends it. A run
                // that reaches the end of the string is never parsed, so the result stays -1.
                for (int index = 0; index < range.length(); index++) {
                    char simbol = range.charAt(index);

                    boolean isDigit = Character.isDigit(simbol);

                    if ( isDigit == true && rangeBegin == -1 ) {
                        rangeBegin = index;
                    }

                    if (isDigit == false && rangeBegin != -1) {
                        String result = range.substring(rangeBegin, index);
                        offset = Integer.parseInt(result);
                        break;
                    }
                }

            }
            catch (Exception ex) {
                Profiling.sendEvent("Error", "ResourceLoader", "parseRange", ex.getMessage());
                Log.log("[ResourceLoader][parseRange] Warning! Can't parse range.");
            }
        }
        return offset;
    }

    // endregion

    /**
     * Download data from the server.
     */
    private void startDownload() {
        try {

            InputStream input = this.connection.getInputStream();
            // Chunks of at most 8192 bytes are written to the file one read at a time.
            byte data[] = new byte[8192];
            boolean running = true;

            while (running) {
                // read blocks until data arrives; -1 marks the end of the body.
                int count = input.read(data);
                if (count == -1) {
                    break;
                }
                // A false result means a write failed and the error is already reported, so the
                // loop stops without a second report.
                if (count > 0)
                    running = receiveData(data, count);
            }

            input.close();

            // Success is reported only after the stream ends without an exception. A failed write
            // has already reported its error.
            if (running)
                didComplete(false);

        }
        catch (Exception ex) {
            // A read failure, including one caused by cancel closing the connection, ends here;
            // after a cancel, didComplete returns without reporting.
            Profiling.sendEvent("Error", "ResourceLoader", "startDownload", ex.getMessage());
            Log.log("[ResourceLoader][startDownload] Warning! Can't load data.");
            didComplete(true);
        }
    }

    /**
     * Receive data from server. append to file.
     * @param data buffer
     * @param count size buffer
     * @return false - if the data couldn't be saved, the download then ends with an error.
     */
    private boolean receiveData(byte[] data, int count) {
        try {
            // The file is opened and closed for every chunk, and the seek to its length makes each
            // write an append wherever the last one ended.
            RandomAccessFile file = new RandomAccessFile(currentEntity.fileInfo.fileFullPath, "rw");
            try {
                file.seek(file.length());
                file.write(data, 0, count);
            } finally {
                file.close();
            }

            // Keeps loadedSize equal to the bytes written in this session plus the resume offset.
            currentEntity.fileInfo.loadedSize += count;

            // Listeners receive the size of this chunk, not the running total.
            if (currentEntity.listener != null) {
                currentEntity.listener.receiveData(count);
            }

            if (currentEntity.assetLoaderDelegate != null) {
                currentEntity.assetLoaderDelegate.receiveData(count);
            }
            return true;
        }
        catch (Exception ex) {
            Profiling.sendEvent("Error", "ResourceLoader", "receiveData", ex.getMessage());
            ex.printStackTrace();
            Log.log("[ResourceLoader][receiveData] Warning! Can't save data.");
            // The error is reported here, and false tells startDownload to stop without reporting
            // again.
            didComplete(true);
            return false;
        }
    }

    /**
     * Complete loading file from server.
     * @param error error occur
     */
    private void didComplete(boolean error) {
        try {
            // After a cancel no callback runs, and cancel has already closed the connection.
            if ( canceled == true ) {
                return;
            }

            closeConnection();

            if ( error == true ) {
                // error
                Log.log("[ResourceLoader][complete] Error download file: " + currentEntity.fileInfo.fileName);

                if (listener != null) {
                    listener.errorLoadingResource (currentEntity.fileInfo.fileName, LoadError.ErrorConnection);
                }

                if (currentEntity.listener != null) {
                    currentEntity.listener.errorLoadingResource(currentEntity.fileInfo.fileName, LoadError.ErrorConnection);
                }

                if (currentEntity.assetLoaderDelegate != null) {
                    currentEntity.assetLoaderDelegate.errorLoadingResource(currentEntity.fileInfo.fileName, LoadError.ErrorConnection);
                }

                // busy is cleared only after the error callbacks, so a load called from inside one
                // of them is ignored.
                busy = false;
            }
            else {
                // On success busy is cleared before the callbacks, so a listener may start the
                // next file from finishLoading.
                busy = false;

                // A listener's call to load can replace currentEntity, so the local copy keeps the
                // finished file for the entity's own callbacks.
                FileStatusEntity entity = currentEntity;

                // set status Downloaded
                currentEntity.fileInfo.isReady = true;

                // generate notification
                Log.log("[ResourceLoader][finish] name: " + currentEntity.fileInfo.fileName);

                if (listener != null) {
                    listener.finishLoading(currentEntity.fileInfo.fileName);
                }

                if (entity.listener != null) {
                    entity.listener.finishLoading(entity.fileInfo.fileName);
                }

                if (entity.assetLoaderDelegate != null) {
                    entity.assetLoaderDelegate.finishLoading(entity.fileInfo.fileName);
                }
            }
        }
        catch (Exception ex) {
            // An exception thrown by one listener lands here and skips the callbacks after it.
            Profiling.sendEvent("Error", "ResourceLoader", "didComplete", ex.getMessage());
            Log.log("[ResourceLoader][didComplete] Error! Can't complete download.");
            ex.printStackTrace();
        }
    }
}
