/*
 * Every level method ends in print, which writes the text to logcat at that level and, once init
 * has turned saving on, appends one "tag: text" line to the log file. The short names (d, i, log)
 * only forward to debug or info, and d(msg) adds the default tag. Until init runs with true,
 * saveToFile stays false and logFile is never touched.
 */
package com.jalvirix.common.helper;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's logging facade. Every line goes to android.util.Log; after init(true, dir) it is also
 * appended to dir/log.txt.
 */
public class Logger {
    private static final String DEFAULT_TAG = "jalvirix";

    private static boolean saveToFile;
    private static File logFile;

    /**
     * The dir argument is a folder; FileWriter creates log.txt there on the first append.
     */
    public static void init(boolean save, String dir) {
        saveToFile = save;
        logFile = new File(dir, "log.txt");
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so Log.println and the file
        // line both get a non-null string.
        String text = String.valueOf(msg);
        Log.println(priority, tag, text);
        if (saveToFile) {
            // The class lock makes lines from different threads land whole and one after another
            // in the file.
            synchronized (Logger.class) {
                try {
                    // Append mode keeps earlier lines, and the file is opened and closed again for
                    // each line.
                    FileWriter writer = new FileWriter(logFile, true);
                    writer.write(tag + ": " + text + "\n");
                    writer.close();
                } catch (IOException e) {
                    // This goes straight to Log rather than through print, so a failing file never
                    // triggers another file write.
                    Log.w(DEFAULT_TAG, "log file not written: " + e.getMessage());
                }
            }
        }
    }
}
