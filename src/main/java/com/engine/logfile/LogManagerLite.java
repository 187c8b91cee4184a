package com.engine.logfile;

import android.content.Context;
import android.util.Log;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log files: each call joins its parts into one line, writes it to the system log and
 * appends it, with the time, to a file of the day in the log folder. LogManager zips and uploads
 * these folders.
 */
public class LogManagerLite {

    private static final String TAG = "LogManager";

    private static volatile LogManagerLite instance;

    protected Context context;
    protected String logFolderPath;
    protected String httpLogPath;
    protected String chatLogPath;
    protected String crashLogPath;
    protected String zipDirPath;

    protected LogManagerLite() {
        context = AppEnvLite.getAppContext();
        if (context != null) {
            String root = context.getFilesDir().getAbsolutePath() + File.separator + "logs" + File.separator;
            logFolderPath = root + "log" + File.separator;
            httpLogPath = root + "http" + File.separator;
            chatLogPath = root + "chat" + File.separator;
            crashLogPath = root + "crash" + File.separator;
            zipDirPath = root + "zip" + File.separator;
        }
    }

    public static LogManagerLite getInstance() {
        if (instance == null) {
            synchronized (LogManagerLite.class) {
                if (instance == null) {
                    instance = new LogManagerLite();
                }
            }
        }
        return instance;
    }

    public String getLogDir() {
        return logFolderPath;
    }

    protected String getTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Makes the folder that the zips go to. */
    protected void prepareLogDirectory() {
        if (zipDirPath != null) {
            new File(zipDirPath).mkdirs();
        }
    }

    /** Deletes a file, or a folder with all that it holds. */
    protected void deleteLogFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteLogFile(child);
            }
        }
        file.delete();
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private synchronized void append(String line) {
        if (logFolderPath == null) {
            return;
        }
        File dir = new File(logFolderPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "append", e);
        }
    }

    public void writeLog(Object... parts) {
        String line = join(parts);
        Log.i(TAG, line);
        append(line);
    }

    public void log(Object... parts) {
        writeLog(parts);
    }

    public void e(Object... parts) {
        writeLog(parts);
    }

    public void d(Object... parts) {
        writeLog(parts);
    }

    public void logDebug(Object... parts) {
        writeLog(parts);
    }

    public void printLog(Object... parts) {
        writeLog(parts);
    }

    public void recordLog(Object... parts) {
        writeLog(parts);
    }

    public void report(Object... parts) {
        writeLog(parts);
    }

    public void logError(Object... parts) {
        String line = join(parts);
        Log.e(TAG, line);
        append(line);
    }

    public void writeError(Object... parts) {
        logError(parts);
    }

    public void writeErrorLog(Object... parts) {
        logError(parts);
    }

    public void reportError(Object... parts) {
        logError(parts);
    }
}
