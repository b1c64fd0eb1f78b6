package com.mivetro.utilities.analytics;

import android.content.Context;

import com.mivetro.utilities.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Keeps events in a file of the app's files directory, one event a line, oldest first. The
 * methods are synchronized, so one sending thread and the callers that save can share it. Errors
 * are only logged, not sent to Profiling, because Profiling keeps its events in a FileSaver too.
 */
public class FileSaver {

    private static String DefaultFileName = "MiveTroEvents";

    private File file;

    public FileSaver(Context context) {
        this(context, DefaultFileName);
    }

    public FileSaver(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
    }

    /**
     * Adds the event as the last line.
     */
    public synchronized void save(String event) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                writer.write(event);
                writer.write("\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.log("[FileSaver][save] Error = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Bytes the saved events take.
     */
    public synchronized long size() {
        return file.length();
    }

    public synchronized boolean hasSavedEvents() {
        return file.exists() && file.length() > 0;
    }

    /**
     * The oldest saved event, or null when none is saved.
     */
    public synchronized String getFirstEvent() {
        try {
            if (!hasSavedEvents()) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.log("[FileSaver][getFirstEvent] Error = " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops the oldest saved event and keeps the others in order.
     */
    public synchronized void removeFirstLine() {
        try {
            if (!hasSavedEvents()) {
                return;
            }
            ArrayList<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }

            Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            try {
                for (int i = 1; i < lines.size(); i++) {
                    writer.write(lines.get(i));
                    writer.write("\n");
                }
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.log("[FileSaver][removeFirstLine] Error = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
