/*
 * Keeps an image's width-to-height ratio within 0.75 to 16/9 and turns a ratio into pixel sizes
 * built on a fixed base width or base height.
 */
package com.bralefen.main.feed.utils;

import com.bralefen.bean.feed.Image;

public class FocusUtils {
    public static final int BASE_WIDTH = 540;
    public static final int BASE_HEIGHT = 605;
    public static final int LANDSCAPE_HEIGHT = 324;
    private static final float MIN_RATIO = 0.75f;
    private static final float MAX_RATIO = 16f / 9f;


    /**
     * A zero width or height gives 1. 300×600 is 0.5 and clamps to 0.75; 1000×500 is 2.0 and
     * clamps to 16/9.
     */
    public static float getAspectRatio(Image image) {
        int width = image.width;
        int height = image.height;
        if (height == 0 || width == 0) {
            return 1f;
        }
        float ratio = (0f + width) / height;
        if (ratio <= MIN_RATIO) {
            return MIN_RATIO;
        }
        if (ratio <= MAX_RATIO) {
            return ratio;
        }

        return MAX_RATIO;
    }

    /**
     * A ratio below 1 fixes the width at 540, so 0.75 gives 540×720. Otherwise the height is fixed
     * at 605, so 16/9 gives 1075×605 because the cast truncates.
     */
    public static int[] getFocusSize(float aspectRatio) {
        int width;
        int height;
        if (aspectRatio < 1) {
            width = BASE_WIDTH;
            height = (int) (width / aspectRatio);
        } else {
            height = BASE_HEIGHT;
            width = (int) (height * aspectRatio);
        }


        return new int[]{width, height};
    }

}
