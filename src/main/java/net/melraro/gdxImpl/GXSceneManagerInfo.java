/*
 * Holds the scene-level settings parsed from the scene JSON: the model items to load, the cube-map
 * directory kept in sceneType, the skybox flag, the viewport rectangle, the clear color and the
 * base folder for models. fromJson and toJson convert through the JSON utility and return null on
 * empty input or on failure, printing and logging the exception. GLTFContext parses it once per
 * loadConfig, copies the color into its own MTColor and passes the position to its viewport.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class GXSceneManagerInfo {

    private static final String TAG = "GXSceneManagerInfo";
    //gltf sub info array

    public List<EDSceneItemInfo> sceneItems=new ArrayList<>();
    //scale
    public float scale = 0 ;

    /**
     * GLTFContext uses this as the directory holding the diffuse, environment and specular cube
     * maps and brdfLUT.png.
     */
    public String sceneType= "";
    //view port postion
    public MTPosition position;
    //visible flag
    public boolean visible = false;
    //scene background color
    public MTColor color;
    //version
    public String version = "1.0";
    //base path for folder asset
    public String basePath = "";

    public MTColor getColor() {
        return color;
    }

    public void setColor(MTColor color) {
        this.color = color;
    }

    /**
     * GLTFContext passes this as the skybox switch to the environment init.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }


    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String scenType) {
        this.sceneType = scenType;
    }
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }


    public MTPosition getPosition() {
        return position;
    }

    /**
     * Copies channel by channel into the caller's instance instead of sharing it. When the JSON
     * has no color, dest keeps its values.
     */
    public void copyColorTo(MTColor dest) {
        if(color != null) {
            dest.setAlpha(color.getAlpha());
            dest.setRed(color.getRed());
            dest.setBlue(color.getBlue());
            dest.setGreen(color.getGreen());
        }

    }

    public List<EDSceneItemInfo> getSceneItems() {
        return sceneItems;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setSceneItems(List<EDSceneItemInfo> i_arr) {
        this.sceneItems =  i_arr;
    }

    public void setPosition(MTPosition pos) {
        this.position = pos;
    }

    /**
     * Replaces position with a new MTPosition holding the four values.
     */
    public void initPosition(float nX, float nY,float nWidth,float nHeight) {
        position = new MTPosition();
        position.setViewX(nX);
        position.setViewY(nY);
        position.setViewWidth(nWidth);
        position.setViewHeight(nHeight);
    }
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Returns null for null input, and also when serialization throws.
     */
    public static String toJson(GXSceneManagerInfo gameIfno) {
        if (gameIfno==null) {
            return null;
        }
        String  tem=null;
        try {

            tem = MTJSONUtils.toJson(gameIfno);
        } catch (Exception e) {

            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return tem;
    }

    /**
     * Returns null both for empty input and for a parse error, so the result alone can't tell
     * these cases apart.
     */
    public static GXSceneManagerInfo fromJson(String i_sValue) {
        if (!MTUtils.isValidString(i_sValue)) {
            return null;
        }
        GXSceneManagerInfo deSerialGameInfo=null;
        try{
            deSerialGameInfo = MTJSONUtils.fromJson(i_sValue,GXSceneManagerInfo.class);
        }catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }
        return deSerialGameInfo;
    }

    /**
     * Every channel defaults to 0. render passes the values straight to glClearColor, which clamps
     * each one to the range 0 to 1.
     */
    public static class MTColor {
        public float red=0.0f;
        public float green =0.0f;
        public float blue = 0.0f;
        public float alpha= 0.0f;

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }

        public float getAlpha() {
            return alpha;
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }

    /**
     * Defaults describe origin 0,0 with width and height 1. GLTFContext passes these, along with
     * the surface size, to Viewport.configure.
     */
    public static class MTPosition {
        public float viewX =0.0f;
        public float viewY =0.0f;
        public float viewWidth = 1.0f;
        public float viewHeight = 1.0f;
        public float getViewX() {
            return viewX;
        }

        public void setViewX(float viewX) {
            this.viewX = viewX;
        }

        public float getViewY() {
            return viewY;
        }

        public void setViewY(float viewY) {
            this.viewY = viewY;
        }

        public float getViewWidth() {
            return viewWidth;
        }

        public void setViewWidth(float viewWidth) {
            this.viewWidth = viewWidth;
        }

        public float getViewHeight() {
            return viewHeight;
        }

        public void setViewHeight(float viewHeight) {
            this.viewHeight = viewHeight;
        }

    }

}
