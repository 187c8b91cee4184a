/*
 * Holds one sticker's settings, read from a JSON string by fromJson, plus the ordered list of its
 * frame images, which parseImageRes collects from a directory. fromJson fills the size and real
 * fields, and parseImageRes then fills imageList with absolute paths sorted by the number in each
 * file name. isValid needs both steps to have produced data: nonzero sizes and at least one image.
 */
package com.bralefen.live.view.sticker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class StickerConfig {

    private static final int DEFAULT_BASE = 720;

    /**
     * Missing keys leave the name and id empty and the sizes 0, so the result still builds but
     * fails isValid. Only a parse error, such as malformed JSON, makes this return null.
     */
    public static StickerConfig fromJson(String json) {
        try {
            StickerConfig info = new StickerConfig();
            JSONObject object = new JSONObject(json);
            info.name = object.optString("Name");
            info.id = object.optString("ID");
            info.size_x = object.optInt("size_x");
            info.size_y = object.optInt("size_y");
            info.real_x = object.optInt("real_x");
            info.real_y = object.optInt("real_y");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int size_x;
    public int size_y;
    public int real_x;
    public int real_y;
    public String name;
    public String id;
    /**
     * fromJson never sets this, so it stays 720 unless a caller changes it.
     */
    public int baseX = DEFAULT_BASE;

    public List<String> imageList = new ArrayList<String>();

    /**
     * Leaves imageList as it was when the path is not a directory or holds no matching images.
     */
    public void parseImageRes(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles(new FileNameFilter());
        if (files != null && files.length > 0) {
            List<String> list = new ArrayList<String>(files.length);
            for (File f : files) {
                list.add(f.getAbsolutePath());
            }
            // Sorts numerically, so "2.png" comes before "10.png", unlike plain string order.
            Collections.sort(list, new FileComparator());
            imageList = list;
        }
    }

    public boolean isValid() {
        return size_x > 0 && size_y > 0 && imageList.size() > 0;
    }

    private static class FileComparator implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareNumbers((String) arg0, (String) arg1);
        }

        public int compareNumbers(String lhs, String rhs) {
            int left = getFileNumber(lhs);
            int right = getFileNumber(rhs);
            if (left > right) {
                return 1;
            } else if (left < right) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private static int getFileNumber(String path) {
        try {
            // Takes the text after the last "/" and before the last ".", so "/s/12.webp" gives 12.
            // Names that do not parse, such as "a.png", count as 0 and tie with each other.
            String name = path.substring(path.lastIndexOf("/") + 1);
            return Integer.parseInt(name.substring(0, name.lastIndexOf(".")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static class FileNameFilter implements FilenameFilter {

        @Override
        public boolean accept(File file, String name) {
            if (name == null) {
                return false;
            }
            // The match is case sensitive, so ".PNG" is rejected.
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                return true;
            }
            return false;
        }
    }
}
