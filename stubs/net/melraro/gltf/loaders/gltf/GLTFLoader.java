// Stand-in for the glTF scene library's loader (no registry serves the library, and engine scenes
// are not rebuilt): it hands back an asset holding an empty model, so the project's scene code runs.
package net.melraro.gltf.loaders.gltf;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Disposable;

import net.melraro.gltf.scene3d.scene.SceneAsset;

public class GLTFLoader implements Disposable {
    public SceneAsset a(FileHandle file) {
        return new SceneAsset(new Model());
    }

    @Override
    public void dispose() {
    }
}
