// Stand-in for the glTF scene library's loaded asset (no registry serves the library): the model,
// its animations and the largest bone count of its skins.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class SceneAsset implements Disposable {
    /** the model */
    public Model c;
    /** the animations */
    public Array<Animation> d = new Array<Animation>();
    /** the largest bone count */
    public int e;

    public SceneAsset(Model model) {
        c = model;
        d.addAll(model.animations);
    }

    @Override
    public void dispose() {
        c.dispose();
    }
}
