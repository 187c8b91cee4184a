/*
 * Holds the settings of a skeletal gift animation as a tree of plain data objects and converts the
 * whole tree to and from JSON text through MTJSONUtils. The top-level object carries a version, a
 * duration, three selection indices and optional sections for position, animation names,
 * materials, meshes, particles, colour fading and a base resource path. Each of those sections
 * starts out null, so readers must check a section before using it. serialInfo and deserialInfo
 * are the only behaviour, and both turn a failure into a null result, so callers test for null
 * instead of catching exceptions.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTGiftSkeletalAnimeInfo {
    /**
     * Resource root path section; ResPath starts as an empty string rather than null, so a new
     * instance returns a non-null path until a setter passes null.
     */
    public static class MTBaseResInfo {
        public String getResPath() {
            return ResPath;
        }

        public void setResPath(String resPath) {
            ResPath = resPath;
        }

        public String ResPath = "";
    }
    private static final String TAG = "MTGiftSkeletalAnimeInfo";


    /**
     * Pairs a particle index with an update time, both starting at zero; nothing here checks
     * particleIdx against MTParticle.particleArray.
     */
    public static class MTParticleDataInfo {
        public int getParticleIdx() {
            return particleIdx;
        }

        public void setParticleIdx(int particleIdx) {
            this.particleIdx = particleIdx;
        }

        public float getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(float updateTime) {
            this.updateTime = updateTime;
        }

        public int particleIdx = 0;
        public float updateTime = 0.0f;
    }

    /**
     * Particle section made of two lists, particle names in particleArray and timing entries in
     * particleInfo, and nothing here ties their sizes together. Both lists start empty rather than
     * null, and the setters store the caller's list itself, so later changes to that list show
     * through here.
     */
    public static class MTParticle {
        public List<String> getParticleArray() {
            return particleArray;
        }

        public void setParticleArray(List<String> particleArray) {
            this.particleArray = particleArray;
        }

        public List<String> particleArray = new ArrayList<>();

        public List<MTParticleDataInfo> getParticleInfo() {
            return particleInfo;
        }

        public void setParticleInfo(List<MTParticleDataInfo> particleInfo) {
            this.particleInfo = particleInfo;
        }

        public List<MTParticleDataInfo> particleInfo = new ArrayList<>();
    }

    /**
     * Placement rectangle defaulting to x=0, y=0, width=1, height=1; no range is checked, so any
     * float, negatives included, is kept as given.
     */
    public static class MTPosition {
        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public float x = 0.0f;
        public float y = 0.0f;
        public float width = 1.0f;
        public float height = 1.0f;
    }

    /**
     * Leaf of the mesh tree, with subMeshIdx starting at -1 and visible at 0x1; it has no
     * accessors, so it is read and written only through its public fields.
     */
    public static class MTSubMeshList {
        public int subMeshIdx = -1;
        public int visible = 0x1;
    }

    /**
     * Middle level of the mesh tree, MTMesh to MTMeshList to MTSubMeshList; the list starts empty
     * and the setter keeps the passed reference, null included.
     */
    public static class MTMeshList {
        public List<MTSubMeshList> getSubMeshList() {
            return subMeshList;
        }

        public void setSubMeshList( List<MTSubMeshList> subMeshList) {
            this.subMeshList = subMeshList;
        }

        public  List<MTSubMeshList> subMeshList = new ArrayList<>();
    }
    public static class MTMesh {
        public List<MTMeshList> getMeshList() {
            return meshList;
        }

        public void setMeshList(List<MTMeshList> meshList) {
            this.meshList = meshList;
        }

        public  List<MTMeshList> meshList = new ArrayList<>();
    }

    /**
     * Leaf of the material tree, MTMaterial to MTSubMaterial to MTSubMaterialInfo; subMeshIdx
     * starts at -1 while name starts null, unlike the empty-string defaults elsewhere in this
     * file.
     */
    public static class MTSubMaterialInfo {

        public int subMeshIdx = -1;

        public String name;
    }

    public static class MTSubMaterial {
        public List<MTSubMaterialInfo> getSubMaterialList() {
            return subMaterialList;
        }

        public void setSubMaterialList(List<MTSubMaterialInfo> subMaterialList) {
            this.subMaterialList = subMaterialList;
        }

        public List<MTSubMaterialInfo> subMaterialList = new ArrayList<>();
    }

    public static class MTMaterial {
        public List<MTSubMaterial> getMaterialList() {
            return materialList;
        }

        public void setMaterialList(List<MTSubMaterial> materialList) {
            this.materialList = materialList;
        }

        public List<MTSubMaterial> materialList = new ArrayList<>();
    }

    /**
     * Colour fade timing whose duration, fadeIn and fadeOut all start at zero; no check relates
     * fadeIn plus fadeOut to duration.
     */
    public static class MTColorFade {
        public float getDuration() {
            return duration;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        public float getFadeIn() {
            return fadeIn;
        }


        public void setFadeIn(float fadeIn) {
            this.fadeIn = fadeIn;
        }

        public float getFadeOut() {
            return fadeOut;
        }

        public void setFadeOut(float fadeOut) {
            this.fadeOut = fadeOut;
        }

        public float duration = 0.0f;
        public float fadeIn = 0.0f;
        public float fadeOut = 0.0f;
    }

    /**
     * Animation names only, reached through the public field since there are no accessors; the
     * list starts empty.
     */
    public static class MTAnimation {
        public List<String> animationList = new ArrayList<>();

    }

    /**
     * Selection indices for the animation, material and mesh sections; all start at 0 and none is
     * checked against the size of any list here.
     */
    public int animateIdx = 0;
    public int materialIdx = 0;
    public int meshIdx = 0;

    public String version = "";

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float duration = 0.0f;

    public int getAnimateIdx() {
        return animateIdx;
    }

    public void setAnimateIdx(int animateIdx) {
        this.animateIdx = animateIdx;
    }

    public int getMaterialIdx() {
        return materialIdx;
    }

    public void setMaterialIdx(int materialIdx) {
        this.materialIdx = materialIdx;
    }

    public int getMeshIdx() {
        return meshIdx;
    }

    public void setMeshIdx(int meshIdx) {
        this.meshIdx = meshIdx;
    }

    public MTPosition getPosition() {
        return position;
    }

    public void setPosition(MTPosition position) {
        this.position = position;
    }

    /**
     * No initializer, so position stays null until set, like the other sections below.
     */
    public MTPosition position;


    public MTAnimation getAnimation() {
        return animation;
    }

    public void setAnimation(MTAnimation animation) {
        this.animation = animation;
    }

    public MTAnimation animation = null;

    public MTMaterial getMaterial() {
        return material;
    }

    public void setMaterial(MTMaterial material) {
        this.material = material;
    }

    public MTMaterial material = null;

    public String getVersion() {
        return version;
    }

    public MTMesh getMesh() {
        return mesh;
    }

    public void setMesh(MTMesh mesh) {
        this.mesh = mesh;
    }

    public MTMesh mesh = null;


    public MTParticle getParticle() {
        return particle;
    }

    public void setParticle(MTParticle particle) {
        this.particle = particle;
    }

    public MTParticle particle = null;

    public MTColorFade getColorFade() {
        return colorFade;
    }

    public void setColorFade(MTColorFade colorFade) {
        this.colorFade = colorFade;
    }

    /**
     * colorFade and BaseRes likewise have no initializer and default to null.
     */
    public MTColorFade colorFade;

    public void setVersion(String version) {
        this.version = version;
    }

    public MTBaseResInfo getBaseRes() {
        return BaseRes;
    }

    public void setBaseRes(MTBaseResInfo baseRes) {
        BaseRes = baseRes;
    }

    public MTBaseResInfo BaseRes;


    /**
     * Returns null for a null argument without logging; otherwise returns the text from
     * MTJSONUtils.toJson, or null when that call throws, since json keeps its initial null after
     * the catch block logs the error.
     */
    public static String serialInfo(MTGiftSkeletalAnimeInfo middle) {
        if (middle == null) {
            return null;
        }

        String json = null;
        try {
            json = MTJSONUtils.toJson(middle);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }
        return json;
    }

    public static MTGiftSkeletalAnimeInfo deserialInfo(String json) {
        // Text rejected by MTUtils.isValidString returns null at once, without logging and without
        // calling the parser.
        if (!MTUtils.isValidString(json)) {
            return null;
        }

        // Any exception from MTJSONUtils.fromJson is logged and turned into null, so a null result
        // covers both rejected input and a failed parse, and the return value alone cannot tell
        // them apart.
        MTGiftSkeletalAnimeInfo middle = null;
        try {
            middle = MTJSONUtils.fromJson(json, MTGiftSkeletalAnimeInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
            return null;
        }
        return middle;
    }
}
