/*
 * Chat-room logging in which each level method drops the message when the log feature switch is
 * off and mirrors it to Android logcat in debug builds. It then prefixes the message with a level
 * letter such as "E: " and hands it either to a registered writer callback or to a shared
 * LoggerBase tagged "CR". The callback is static, so once set it redirects output from every level
 * method until it is replaced or cleared.
 */
package com.bralefen.comm.chatroom;

import android.util.Log;

import com.bralefen.comm.common.FeatureSwitch;
import com.bralefen.comm.common.JhFlag;
import com.bralefen.comm.common.LoggerBase;

/**
 * 聊天室SDK 日志
 */

public class CRLogger extends LoggerBase{

    /**
     * Single shared logger that all static methods use when no callback is set.
     */
    private static final LoggerBase baseLogger = new CRLogger();
    /**
     * Null means level output goes to baseLogger.
     */
    private static LoggerWriterCallback writerCallback;

    public interface LoggerWriterCallback {
        void write(String tag, String content);
    }

    public CRLogger() {
        super("CR");
    }

    /**
     * Passing null restores the default path through baseLogger.
     */
    public static void setWriterCallback(LoggerWriterCallback callback) {
        CRLogger.writerCallback = callback;
    }

    /**
     * Skips the feature switch, the logcat mirror, the level prefix and the callback, and appends
     * the text as given.
     */
    public static void log(String content) {
        baseLogger.append(content);
    }

    public static void error(String tag, String content) {

        // Checked first, so a disabled switch also suppresses the logcat copy.
        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.e(tag, content);
        }

        String s = "E: " + content;
        // The callback replaces the default output rather than adding to it, so with a callback
        // set nothing reaches baseLogger.
        if (writerCallback != null) {
            writerCallback.write(tag, s);
        } else {
        	baseLogger.append(tag, s);
        }

    }

    public static void info(String tag, String content) {

        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.i(tag, content);
        }

        String s = "I: " + content;
        if (writerCallback != null) {
            writerCallback.write(tag, s);
        } else {
        	baseLogger.append(tag, s);
        }

    }

    public static void debug(String tag, String content) {

        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.d(tag, content);
        }

        String s = "D: " + content;
        if (writerCallback != null) {
            writerCallback.write(tag, s);
        } else {
        	baseLogger.append(tag, s);
        }

    }

    public static void verbose(String tag, String content) {

        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.v(tag, content);
        }

        String s = "V: " + content;
        if (writerCallback != null) {
            writerCallback.write(tag, s);
        } else {
        	baseLogger.append(tag, s);
        }

    }

    public static void warning(String tag, String content) {

        if (!FeatureSwitch.isLogEnabled()) {
            return;
        }

        if (JhFlag.isDebug()) {
            Log.w(tag, content);
        }

        String s = "W: " + content;
        if (writerCallback != null) {
            writerCallback.write(tag, s);
        } else {
        	baseLogger.append(tag, s);
        }

    }

}
