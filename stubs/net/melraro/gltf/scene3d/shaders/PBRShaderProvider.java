// Stand-in for the glTF scene library's PBR shader provider (a renderer no registry serves):
// libGDX's default shaders, skinned for the given bone count.
package net.melraro.gltf.scene3d.shaders;

import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.shaders.DepthShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;

public class PBRShaderProvider {
    /** colour shaders for maxBones bones */
    public static DefaultShaderProvider b(int maxBones) {
        DefaultShader.Config config = new DefaultShader.Config();
        config.numBones = maxBones;
        return new DefaultShaderProvider(config);
    }

    /** depth shaders for maxBones bones */
    public static DepthShaderProvider c(int maxBones) {
        DepthShader.Config config = new DepthShader.Config();
        config.numBones = maxBones;
        return new DepthShaderProvider(config);
    }
}
