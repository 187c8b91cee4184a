// Stand-in for the hjy http download library (not served by any registry here): downloads files over HTTP(S) on worker threads, highest priority first, and answers through the task's listeners on the main thread.
package com.hjy.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hjy.http.download.listener.OnDownloadProgressListener;
import com.hjy.http.download.listener.OnDownloadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

public class DownloadManager {
    /** The connection or the server failed. */
    public static final int ERROR_NETWORK = 1;
    /** The file could not be written. */
    public static final int ERROR_WRITE = 3;
    private static final int WORKERS = 2;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PriorityBlockingQueue<FileDownloadTask> queue = new PriorityBlockingQueue<>();
    private DownloadConfiguration configuration;
    private boolean started;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public void init(DownloadConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Same as {@link #init(DownloadConfiguration)}. */
    public void a(DownloadConfiguration configuration) {
        init(configuration);
    }

    /**
     * Queues a download of url under id; saveFile null saves it in the cache dir under the id.
     * The type is not used: every download is a plain file.
     */
    public void download(int type, String id, String url, File saveFile, int priority,
                         OnDownloadingListener downloadingListener, OnDownloadProgressListener progressListener) {
        if (configuration == null) {
            configuration = new DownloadConfiguration.Builder(context).build();
        }
        File outFile = saveFile != null ? saveFile : new File(configuration.cacheDir, id);
        queue.add(new FileDownloadTask(new FileDownloadInfo(id, url, outFile), priority, downloadingListener, progressListener));
        startWorkers();
    }

    /** Same as {@link #download} with the file saved in the cache dir. */
    public void a(int type, String id, String url, int priority,
                  OnDownloadingListener downloadingListener, OnDownloadProgressListener progressListener) {
        download(type, id, url, null, priority, downloadingListener, progressListener);
    }

    /** Gives the queued downloads of id a new priority. */
    public void a(String id, Integer priority) {
        for (FileDownloadTask task : queue.toArray(new FileDownloadTask[0])) {
            if (task.getDownloadInfo().getId().equals(id) && queue.remove(task)) {
                task.priority = priority;
                queue.add(task);
            }
        }
    }

    private synchronized void startWorkers() {
        if (started) {
            return;
        }
        started = true;
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(() -> {
                while (true) {
                    try {
                        run(queue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }, "download-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void run(FileDownloadTask task) {
        FileDownloadInfo info = task.getDownloadInfo();
        File outFile = info.e();
        HttpURLConnection connection;
        InputStream in;
        try {
            connection = (HttpURLConnection) new URL(info.d()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                fail(task, ERROR_NETWORK, "HTTP " + code);
                return;
            }
            task.totalSize = connection.getContentLengthLong();
            in = connection.getInputStream();
        } catch (IOException | RuntimeException e) {
            fail(task, ERROR_NETWORK, String.valueOf(e));
            return;
        }
        File dir = outFile.getParentFile();
        try (InputStream input = in; OutputStream out = open(dir, outFile)) {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = readNetwork(input, buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                task.downloadedSize += n;
                progress(task);
            }
        } catch (ReadException e) {
            fail(task, ERROR_NETWORK, String.valueOf(e.getCause()));
            return;
        } catch (IOException e) {
            fail(task, ERROR_WRITE, String.valueOf(e));
            return;
        } finally {
            connection.disconnect();
        }
        if (task.totalSize < 0) {
            task.totalSize = task.downloadedSize;
        }
        mainHandler.post(() -> {
            if (task.downloadingListener != null) {
                task.downloadingListener.onDownloadSucceed(task, outFile);
            }
        });
    }

    private static OutputStream open(File dir, File outFile) throws IOException {
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return new FileOutputStream(outFile);
    }

    /** An error while reading from the network, told apart from one while writing the file. */
    private static class ReadException extends IOException {
        ReadException(IOException cause) {
            super(cause);
        }
    }

    private static int readNetwork(InputStream in, byte[] buffer) throws ReadException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw new ReadException(e);
        }
    }

    private void progress(FileDownloadTask task) {
        long downloaded = task.downloadedSize;
        long total = task.totalSize;
        mainHandler.post(() -> {
            if (task.progressListener != null) {
                task.progressListener.onProgressUpdate(task, downloaded, total);
            }
        });
    }

    private void fail(FileDownloadTask task, int errorCode, String message) {
        mainHandler.post(() -> {
            if (task.downloadingListener != null) {
                task.downloadingListener.onDownloadFailed(task, errorCode, message);
            }
        });
    }
}
