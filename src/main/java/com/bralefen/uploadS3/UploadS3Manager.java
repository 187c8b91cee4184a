package com.bralefen.uploadS3;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件 (头像、图片、封面、视频) 到上传服务, 成功后回调文件在服务上的地址。
 * 一个 manager 同时只有一个上传, 新的上传取消旧的。
 */
public class UploadS3Manager {
    /** The file is missing or unreadable. */
    public static final int ERROR_FILE = -1;
    /** The upload server answered nothing usable. */
    public static final int ERROR_RESPONSE = -2;

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";

    private HttpTask currentTask;
    private UploadS3Listener currentListener;

    public interface UploadS3Listener {
        void onSuccess(UploadS3Task task);

        void onFailed(int errno);

        void onProgress(long current, long total);
    }

    /** The finished upload: the server addresses of the uploaded files, in upload order. */
    public static class UploadS3Task {
        private final File file;
        private final List<String> urls = new ArrayList<>();

        UploadS3Task(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public List<String> getUrls() {
            return urls;
        }

        public List<String> getResponse() {
            return urls;
        }

        public List<String> getResponses() {
            return urls;
        }

        public List<String> getResultUrls() {
            return urls;
        }
    }

    public void upload(File file, UploadS3Listener listener) {
        upload(file, TYPE_IMAGE, 0, listener);
    }

    public void uploadFile(File file, UploadS3Listener listener) {
        upload(file, TYPE_IMAGE, 0, listener);
    }

    public void uploadImage(File file, UploadS3Listener listener) {
        upload(file, TYPE_IMAGE, 0, listener);
    }

    public void uploadVideo(File file, int duration, UploadS3Listener listener) {
        upload(file, TYPE_VIDEO, duration, listener);
    }

    /**
     * Posts the file (multipart, field "file") to the upload url; the answer's data holds the
     * address as "url" or a list as "urls".
     */
    private void upload(final File file, String type, int duration, final UploadS3Listener listener) {
        cancel();
        if (file == null || !file.isFile() || !file.canRead()) {
            if (listener != null) {
                listener.onFailed(ERROR_FILE);
            }
            return;
        }
        currentListener = listener;
        JsonRequest request = new JsonRequest(1, HttpConstant.UploadS3.uploadUrl, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (currentListener != listener || listener == null) {
                    return;
                }
                currentTask = null;
                currentListener = null;
                UploadS3Task task = new UploadS3Task(file);
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray("urls");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            task.urls.add(array.optString(i));
                        }
                    } else if (data.has("url")) {
                        task.urls.add(data.optString("url"));
                    }
                }
                if (task.urls.isEmpty()) {
                    listener.onFailed(ERROR_RESPONSE);
                } else {
                    listener.onProgress(file.length(), file.length());
                    listener.onSuccess(task);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if (currentListener != listener || listener == null) {
                    return;
                }
                currentTask = null;
                currentListener = null;
                listener.onFailed(errno);
            }
        });
        request.addPostParameter("type", type);
        if (duration > 0) {
            request.addPostParameter("duration", String.valueOf(duration));
        }
        request.addFile("file", file);
        currentTask = HttpClient.enqueue(request);
    }

    /** Drops the running upload: its listener hears nothing more. */
    public void cancel() {
        currentListener = null;
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    public void cancelUpload() {
        cancel();
    }
}
