/*
 * Caches lists of Singer beans as JSON text in files under a cache folder inside the base
 * directory that MusicFileController reports. saveSingerList turns the list into JSON with Gson
 * and passes it to writeFile, which replaces any earlier file at that path. loadSingerList reads
 * the same path back through MusicFileController and parses it into an ArrayList of Singer. The
 * type string is appended straight onto the folder path, so saving and loading must use the same
 * type to reach the same file.
 */
package com.bralefen.music.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.utils.LivingLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MusicClassSaveController {

    private static String cachePath;
    private static String cacheDirName = "/musiccache";
    
    /**
     * The path is rebuilt on every call so it follows whatever base directory is current;
     * cachePath only keeps the latest result.
     */
    private static String getCacheDir() {
        cachePath = MusicFileController.getBaseDir() + cacheDirName;
        return cachePath;
    }

    public static void saveSingerList(ArrayList<Singer> lists, String type) {
        Gson gson = new Gson();
        String json = gson.toJson(lists);
        writeFile(json, type);
    }

    public static ArrayList<Singer> loadSingerList(String type) {
        Gson gson = new Gson();
        String json = MusicFileController.readFileConcat(getCacheDir() + type);
        LivingLog.e("devtag","json----------" + json);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Singer
        // objects instead of untyped maps.
        Type listType = new TypeToken<ArrayList<Singer>>() {
        }.getType();
        return gson.fromJson(json, listType);
    }

    public static void writeFile(String originalText, String type) {
        // There is no separator between the folder and type, so a type of "/hot" gives
        // <base>/musiccache/hot.
        File file = new File(getCacheDir() + type);
        try {
            // Creating the parent folders first stops createNewFile from throwing when the cache
            // folder does not exist yet.
            file.getParentFile().mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file.getAbsolutePath(), false);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            try {
                bufferedWriter.write(originalText);
            } finally {
                bufferedWriter.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
