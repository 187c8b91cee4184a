// Stand-in for the glTF scene library's skybox (a renderer no registry serves): it keeps the cube
// map it is given; the stand-in scene manager does not draw it.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Cubemap;

public class SceneSkybox {
    private Cubemap cubemap;

    public SceneSkybox(Cubemap cubemap) {
        this.cubemap = cubemap;
    }

    /** lets go of the cube map (its owner disposes it) */
    public void h() {
        cubemap = null;
    }
}
