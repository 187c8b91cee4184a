package com.bralefen.video_render.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The face detectors' licence as the bytes they take: read from the licence file the render
 * info names, or taken from the key that the server hands out. Without either there is none,
 * and the detectors refuse to start.
 */
public class Authpack {

    public static byte[] getAuthKey(String licensePath) {
        if (licensePath == null || !new File(licensePath).isFile()) {
            return null;
        }
        File file = new File(licensePath);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] getAuthPack(String authKey) {
        return authKey == null || authKey.isEmpty() ? null : authKey.getBytes();
    }
}
