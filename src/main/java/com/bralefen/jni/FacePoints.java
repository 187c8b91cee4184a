package com.bralefen.jni;

/**
 * Face effect geometry. The library behind this class is not part of the project, so the
 * transform is done here in Java, the same way the drawers' own onTransformPonits do it.
 */
public class FacePoints {

    /**
     * Finds the corner of a texture of textWidth x textHeight drawn about the anchor (moved by
     * the anchor offsets, both sizes scaled by scale * texWScale; y points down), then turns it
     * about the anchor by rotate degrees. Returns {x, y}.
     */
    public static float[] TransformPonits(float anchorX, float anchorY,
                                          float textWidth, float textHeight,
                                          float anchorOffsetX, float anchorOffsetY,
                                          float rotate, float scale, float texWScale) {
        float cornerX = anchorX - (textWidth / 2.0f + anchorOffsetX) * scale * texWScale;
        float cornerY = anchorY - (textHeight / 2.0f + anchorOffsetY) * scale * texWScale;
        double radian = Math.toRadians(rotate);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);
        float dx = cornerX - anchorX;
        float dy = cornerY - anchorY;
        return new float[]{dx * cos - dy * sin + anchorX, dx * sin + dy * cos + anchorY};
    }
}
