/*
 * Plays a looping frame sequence on one material's texture. loadFrames loads index textures named
 * path_0.png through path_(index-1).png and records the duration and the material name.
 * updateFrame turns the accumulated time into a frame index and swaps that frame into the
 * material's PBRTextureAttribute.x texture description, and releaseFrames disposes the loaded
 * textures. duration is the length of one full loop, not of a single frame.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import net.melraro.gltf.scene3d.attributes.PBRTextureAttribute;

public class RDTextureAnimate {
    private static final String TAG = "RDTextureAnimate";

    private ArrayList<Texture> frames = new ArrayList<Texture>();
    private int frameCount = 0;
    private float duration = 0.0f;
    private float elapsed = 0.0f;
    private boolean firstUpdate = true;

    private String materialId = "";

    public int loadFrames(String basePath, RDTextureAnimateInfo.SingleTextureAnimate singleInfo) {
        int result = 0;
        if (singleInfo.name.isEmpty() ||
                singleInfo.path.isEmpty() ||
                singleInfo.index <= 0 ||
                singleInfo.duration <= 0) {
            LogDebug.e(TAG, "param is error");
            result = -1;
        }
        // For example, index 3 with path "fire" loads fire_0.png, fire_1.png and fire_2.png from
        // basePath.
        frameCount = singleInfo.index;
        duration = singleInfo.duration;
        materialId = singleInfo.name;

        for (int i = 0; i < frameCount; ++i) {
            // Frame files are named <path>_<index>.png, starting at 0
            String subName = singleInfo.path + "_" + i + ".png";
            String filePath = RDBaseFile.joinPath(basePath, subName);
            FileHandle file = Gdx.files.absolute(filePath);
            if (file == null || !file.exists()) {

                LogDebug.e(TAG, "the url is not exist " + filePath);
                // Textures loaded before the missing file stay in frames, so releaseFrames is
                // still needed after a failure.
                return -1;
            }
            // The true argument asks libGDX to generate mipmaps for each frame.
            Texture sub = new Texture(file, true);
            frames.add(sub);
        }
        return result;
    }

    public void updateFrame(ModelInstance scene, float deltaTime) {
        if (scene == null) {
            return;
        }
        // The first call counts as zero time, so playback always starts on frame 0 however long
        // loading took.
        if (firstUpdate) {
            firstUpdate = false;
            deltaTime = 0.0f;
        }
        elapsed += deltaTime;
        // Wraps elapsed into [0, duration): with duration 2.0, an elapsed value of 4.6 becomes
        // 0.6, and -0.5 becomes 1.5.
        while (elapsed >= duration) {
            elapsed -= duration;
        }
        while (elapsed < 0.0f) {
            elapsed += duration;
        }
        // With duration 2.0, frameCount 4 and elapsed 1.3, this gives 1.3 / 2.0 * 4 = 2.6, which
        // truncates to frame 2. The modulo keeps a rounded-up value of 4 on frame 0.
        int frameIndex = (int) (elapsed / duration * frameCount) % frameCount;

        LogDebug.i(TAG, "m_materialId " + materialId + " update the animate frame is " + frameIndex);
        Material material = scene.getMaterial(materialId);
        // A model without this material leaves everything unchanged, but time still advances.
        if (material == null) {
            return;
        }
        if (material.has(PBRTextureAttribute.x)) {
            PBRTextureAttribute baseTex = (PBRTextureAttribute) (material.get(PBRTextureAttribute.x));
            if (baseTex.textureDescription != null) {
                // Only the texture reference is replaced, so the attribute's other description
                // settings stay as the model defined them.
                baseTex.textureDescription.texture = frames.get(frameIndex);
            }
        }
    }

    public void releaseFrames() {
        // Disposing frees the GPU textures; clearing keeps a later updateFrame from handing out
        // disposed ones.
        for (Texture t : frames) {
            t.dispose();
        }
        frames.clear();
    }
}
