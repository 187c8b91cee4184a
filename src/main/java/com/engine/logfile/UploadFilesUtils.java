package com.engine.logfile;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Sends log files (the zips that LogManager builds) to the app-log server in one multipart post,
 * on the calling thread.
 */
public class UploadFilesUtils {

    public static void uploadFiles(List<String> paths, Map<String, String> params) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        HttpRequest request = new HttpRequest(1, HttpConstant.Other.appLogPutsUrl, null);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                request.addPostParameter(entry.getKey(), entry.getValue());
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            if (file.isFile()) {
                request.addFile("file" + i, file);
            }
        }
        HttpClient.executeSync(request);
    }
}
