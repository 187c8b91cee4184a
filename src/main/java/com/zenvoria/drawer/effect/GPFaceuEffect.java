/*
 * Loads a face effect from a folder, either as a single mask image with landmark files (image
 * mode) or as a JSON config listing animated texture layers. It serves the per-layer values that
 * GPFaceuDrawer uses to place and animate sprites. loadEffect must run first, since it sets
 * basePath, the mode and, for configs, the layer list that every index getter reads. In image mode
 * the layer getters return 0 or null. Frame bitmaps are read from per-layer subfolders and kept in
 * a static cache keyed by path, shared by every instance.
 */
package com.zenvoria.drawer.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.JsonReader;

import com.qihoo.faceapi.QhFaceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Faceu模型
 */
public class GPFaceuEffect {

    private String basePath;
    private boolean imageMode;

    private String name;
    private String version;
    private int width;
    private int height;
    private String faceModel;
    private List<TextureFeature> textureFeatures;
    private String imageFileName;
    private Bitmap maskBitmap;

    public boolean loadEffect(String path, boolean imageMode) {
        this.basePath = path;
        this.imageMode = imageMode;
        if (imageMode) {
            return loadImageEffect(path);
        }
        return loadConfigEffect(path);
    }

    /**
     * Only the fixed file name is recorded; the argument is not read and no file is checked, so
     * this returns true and getMaskPath resolves to basePath/image.png.
     */
    private boolean loadImageEffect(String imagePath) {
        imageFileName = "image.png";
        return true;
    }

    private boolean loadConfigEffect(String facuFolderPath) {
        // The list is reset before reading, so a failed load leaves an empty or partly filled
        // list, not the previous effect's layers.
        textureFeatures = new ArrayList<>();
        String jsonString = "";
        try {
            // Lines are joined without newlines; a missing or unreadable config file makes the
            // load fail.
            InputStreamReader inputReader = new InputStreamReader(new FileInputStream(facuFolderPath + File.separator + "config"));
            BufferedReader bufferReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufferReader.readLine()) != null) {
                jsonString += line;
            }
            bufferReader.close();
            inputReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return parseConfig(jsonString);
    }

    // 解析config文件
    private boolean parseConfig(String jsonString) {
        // The five top-level keys before the texture array are read by position, not by name:
        // their values must come as string, string, int, int, string, for name, version, width,
        // height and faceModel. The sixth key must be texture and must be last, since endObject
        // fails on anything after the array. Inside each layer, keys may come in any order, but an
        // unknown key fails the whole parse; type mismatches and unparsable floats throw and are
        // caught, also giving false.
        JsonReader reader = new JsonReader(new StringReader(jsonString));
        try {
            reader.beginObject();
            String name = reader.nextName();
            this.name = reader.nextString();
            name = reader.nextName();
            version = reader.nextString();
            name = reader.nextName();
            width = reader.nextInt();
            name = reader.nextName();
            height = reader.nextInt();
            name = reader.nextName();
            faceModel = reader.nextString();
            name = reader.nextName();
            if (name.equals("texture")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    TextureFeature textureFeature = new TextureFeature();
                    reader.beginObject();
                    while(reader.hasNext()) {
                        String subName = reader.nextName();
                        switch (subName) {
                            case "mfaceCount":
                                textureFeature.faceCount = reader.nextInt();
                                break;
                            case "mframeCount":
                                textureFeature.frameCount = reader.nextInt();
                                break;
                            case "imageName":
                                textureFeature.imageName = reader.nextString();
                                break;
                            case "radius_Type":
                                textureFeature.radiusType = reader.nextInt();
                                break;
                            case "mradius":
                                textureFeature.radius = reader.nextInt();
                                break;
                            case "mid_x":
                                // nextString also returns a JSON number in string form, so mid_x,
                                // mid_y and scale_ratio may be numbers or quoted strings; the int
                                // fields need whole numbers, e.g. 1.5 for mradius fails the parse.
                                textureFeature.midX = Float.parseFloat(reader.nextString());
                                break;
                            case "mid_y":
                                textureFeature.midY = Float.parseFloat(reader.nextString());
                                break;
                            case "mid_Type":
                                textureFeature.midType = reader.nextInt();
                                break;
                            case "anchor_offset_x":
                                textureFeature.anchorOffsetX = reader.nextInt();
                                break;
                            case "anchor_offset_y":
                                textureFeature.anchorOffsetY = reader.nextInt();
                                break;
                            case "asize_offset_x":
                                textureFeature.sizeOffsetX = reader.nextInt();
                                break;
                            case "asize_offset_y":
                                textureFeature.sizeOffsetY = reader.nextInt();
                                break;
                            case "scale_Type":
                                textureFeature.scaleType = reader.nextInt();
                                break;
                            case "scale_ratio":
                                textureFeature.scaleRatio = Float.parseFloat(reader.nextString());
                                break;
                            default:
                                return false;
                        }
                    }
                    reader.endObject();
                    textureFeatures.add(textureFeature);
                }
                reader.endArray();
            } else {
                return false;
            }
            reader.endObject();
            reader.close();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public boolean isImageMode() {
        return imageMode;
    }

    /**
     * The mask bitmap is reused on later calls while the requested size stays the same; a new
     * size allocates a new one.
     */
    public Bitmap getFaceMaskBitmap(PointF[] landmarks, int imageWidth, int imageHeight, boolean use95) {
        if (maskBitmap == null || maskBitmap.getWidth() != imageWidth || maskBitmap.getHeight() != imageHeight) {
            maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        }
        // The mask image path, the landmark file for the chosen layout and the reused bitmap go to
        // QhFaceApi, whose return value is handed straight back.
        return QhFaceApi.qhGetFaceMaskBitmap(
                getMaskPath(),
                getLandmarkPath(use95),
                landmarks,
                imageWidth,
                imageHeight,
                maskBitmap);
    }

    private String getMaskPath() {
        return basePath + File.separator + imageFileName;
    }

    /**
     * use95 picks the point95 file, otherwise point, both directly in basePath.
     */
    private String getLandmarkPath(boolean use95) {
        if (use95) {
            return basePath + File.separator + "point95";
        } else {
            return basePath + File.separator + "point";
        }
    }

    /**
     * The layer getters read textureFeatures, so in config mode they need a successful loadEffect
     * and an index below getEffectCount; image mode answers 0 without touching the list.
     */
    public int getEffectCount() {
        if (!isImageMode()) {
            return textureFeatures.size();
        }
        return 0;
    }

    public int getAnchorOffsetX(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).anchorOffsetX;
        }
        return 0;
    }

    public int getAnchorOffsetY(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).anchorOffsetY;
        }
        return 0;
    }

    public int getSizeOffsetX(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).sizeOffsetX;
        }
        return 0;
    }

    public int getSizeOffsetY(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).sizeOffsetY;
        }
        return 0;
    }

    public int getRadiusType(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).radiusType;
        }
        return 0;
    }

    public int getRadius(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).radius;
        }
        return 0;
    }

    public int getMidType(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).midType;
        }
        return 0;
    }

    public int getScaleType(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).scaleType;
        }
        return 0;
    }

    public float getScaleRatio(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).scaleRatio;
        }
        return 0.0f;
    }

    public float getMidX(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).midX;
        }
        return 0.0f;
    }

    public float getMidY(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).midY;
        }
        return 0.0f;
    }

    public Bitmap loadFrameBitmap(int effectIndex, int frameIndex) {
        if (!isImageMode()) {
            // Frames live at basePath/imageName/imageNameN.png, e.g. base fx, imageName hat, frame
            // 3 gives fx/hat/hat3.png.
            String path = buildFramePath(effectIndex, frameIndex);
            // TreeMap rejects null keys
            if (path == null) {
                return null;
            }
            // The cache is static and no code here removes entries, so a decoded frame is shared
            // across instances and outlives release; a failed decode is not cached and is retried
            // on every call.
            if (bitmapCache.containsKey(path)) {
                return getCachedBitmap(path);
            }
            Bitmap bitmap = decodeBitmap(path);
            if (bitmap != null) {
                bitmapCache.put(path, bitmap);
            }
            return bitmap;
        }
        return null;
    }

    public int getFrameCount(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).frameCount;
        }
        return 0;
    }

    private static Map<String, Bitmap> bitmapCache = new TreeMap<>();
    private Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }
    /**
     * A file that cannot be opened is logged and leaves the stream null; errors while decoding are
     * swallowed and leave null.
     */
    private Bitmap decodeBitmap(String path) {
        FileInputStream is = null;
        Bitmap bitmap = null;
        try {
            is = new FileInputStream(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Throwable e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * An empty or null imageName gives a null path, which loadFrameBitmap turns into a null frame.
     */
    private String buildFramePath(int effectIndex, int frameIndex) {
        String imageName = getImageName(effectIndex);
        if (TextUtils.isEmpty(imageName)) {
            return null;
        }
        return basePath + File.separator + imageName + File.separator + imageName + frameIndex + ".png";
    }

    private String getImageName(int effectIndex) {
        if (!isImageMode()) {
            return this.textureFeatures.get(effectIndex).imageName;
        }
        return null;
    }

    /**
     * Config-mode getters need a new loadEffect afterwards; the static frame cache, basePath and
     * imageMode are left as they are.
     */
    public void release() {
        if (textureFeatures != null) {
            textureFeatures.clear();
            textureFeatures = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * One entry of the config's texture array; any key the entry omits keeps its zero or null
     * default, e.g. without imageName no frame is ever loaded for that layer.
     */
    private class TextureFeature {

        /* config fields */
        private float midY;
        private float midX;
        private int anchorOffsetX;
        private int anchorOffsetY;
        private int sizeOffsetX;
        private int sizeOffsetY;
        private int radiusType;
        private int radius;
        private int midType;
        private int scaleType;
        private float scaleRatio;
        private int faceCount;
        private int frameCount;
        private String imageName;

    }

}
