package net.melraro.gdxImpl;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.badlogic.gdx.AbstractGraphics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.utils.Clipboard;

/**
 * libGDX's globals (Gdx.app, graphics, gl, files, input) for drawing on the context that
 * AndroidEGLImpl made current, without an Android libGDX activity. The graphics answer the size
 * given to init, and the delta time is the time between two reads (one per rendered frame).
 */
public class AndroidApplicationImpl implements Application {
    private static final String TAG = "AndroidApplicationImpl";

    private int logLevel = LOG_INFO;
    private ApplicationLogger logger = null;
    private Graphics graphics = null;
    private Input input = null;
    private Files files = null;

    public int init(Context context, int width, int height, AndroidInput input) {
        if (context == null || width <= 0 || height <= 0) {
            return -1;
        }
        GL20 gl = new AndroidGL20();
        this.graphics = new SurfaceGraphics(gl, width, height);
        this.files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), true);
        this.input = input;
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.files = files;
        Gdx.input = input;
        return 0;
    }

    @Override public ApplicationListener getApplicationListener() { return null; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return null; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return null; }

    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) Log.i(tag, message); }
    @Override public void log(String tag, String message, Throwable exception) { if (logLevel >= LOG_INFO) Log.i(tag, message, exception); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) Log.e(tag, message); }
    @Override public void error(String tag, String message, Throwable exception) { if (logLevel >= LOG_ERROR) Log.e(tag, message, exception); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) Log.d(tag, message); }
    @Override public void debug(String tag, String message, Throwable exception) { if (logLevel >= LOG_DEBUG) Log.d(tag, message, exception); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger applicationLogger) { logger = applicationLogger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }

    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return android.os.Debug.getNativeHeapAllocatedSize(); }
    @Override public Preferences getPreferences(String name) { return null; }
    @Override public Clipboard getClipboard() { return null; }
    /** Runs at once: every caller is already on the render thread. */
    @Override public void postRunnable(Runnable runnable) { runnable.run(); }
    @Override public void exit() { }
    @Override public void addLifecycleListener(LifecycleListener listener) { }
    @Override public void removeLifecycleListener(LifecycleListener listener) { }

    /** A fixed-size window surface. */
    private static class SurfaceGraphics extends AbstractGraphics {
        private GL20 gl20;
        private GL30 gl30 = null;
        private final int width;
        private final int height;
        private long lastFrameTime = System.nanoTime();
        private long frameId = 0;
        private float deltaTime = 0;

        SurfaceGraphics(GL20 gl20, int width, int height) {
            this.gl20 = gl20;
            this.width = width;
            this.height = height;
        }

        @Override public boolean isGL30Available() { return gl30 != null; }
        @Override public GL20 getGL20() { return gl20; }
        @Override public GL30 getGL30() { return gl30; }
        @Override public void setGL20(GL20 gl20) { this.gl20 = gl20; }
        @Override public void setGL30(GL30 gl30) { this.gl30 = gl30; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public int getSafeInsetLeft() { return 0; }
        @Override public int getSafeInsetTop() { return 0; }
        @Override public int getSafeInsetBottom() { return 0; }
        @Override public int getSafeInsetRight() { return 0; }
        @Override public long getFrameId() { return frameId; }

        @Override public float getDeltaTime() {
            long now = System.nanoTime();
            deltaTime = (now - lastFrameTime) / 1000000000f;
            lastFrameTime = now;
            frameId++;
            return deltaTime;
        }

        @Override public int getFramesPerSecond() { return deltaTime > 0 ? (int) (1 / deltaTime) : 0; }
        @Override public GraphicsType getType() { return GraphicsType.AndroidGL; }
        @Override public GLVersion getGLVersion() { return null; }
        @Override public float getPpiX() { return 160; }
        @Override public float getPpiY() { return 160; }
        @Override public float getPpcX() { return 160 / 2.54f; }
        @Override public float getPpcY() { return 160 / 2.54f; }
        @Override public boolean supportsDisplayModeChange() { return false; }
        @Override public Monitor getPrimaryMonitor() { return null; }
        @Override public Monitor getMonitor() { return null; }
        @Override public Monitor[] getMonitors() { return new Monitor[0]; }
        @Override public DisplayMode[] getDisplayModes() { return new DisplayMode[0]; }
        @Override public DisplayMode[] getDisplayModes(Monitor monitor) { return new DisplayMode[0]; }
        @Override public DisplayMode getDisplayMode() { return null; }
        @Override public DisplayMode getDisplayMode(Monitor monitor) { return null; }
        @Override public boolean setFullscreenMode(DisplayMode displayMode) { return false; }
        @Override public boolean setWindowedMode(int width, int height) { return false; }
        @Override public void setTitle(String title) { }
        @Override public void setUndecorated(boolean undecorated) { }
        @Override public void setResizable(boolean resizable) { }
        @Override public void setVSync(boolean vsync) { }
        @Override public void setForegroundFPS(int fps) { }
        @Override public BufferFormat getBufferFormat() { return new BufferFormat(8, 8, 8, 8, 16, 0, 0, false); }
        @Override public boolean supportsExtension(String extension) { return false; }
        @Override public void setContinuousRendering(boolean isContinuous) { }
        @Override public boolean isContinuousRendering() { return false; }
        @Override public void requestRendering() { }
        @Override public boolean isFullscreen() { return true; }
        @Override public Cursor newCursor(Pixmap pixmap, int xHotspot, int yHotspot) { return null; }
        @Override public void setCursor(Cursor cursor) { }
        @Override public void setSystemCursor(Cursor.SystemCursor systemCursor) { }
    }
}
