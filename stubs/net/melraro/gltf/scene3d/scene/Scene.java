// Stand-in for the glTF scene library's scene (a renderer no registry serves): a model instance of
// the asset's model with its animation controller and the cameras found on its nodes.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.utils.ObjectMap;

public class Scene {
    /** the model instance drawn */
    public final ModelInstance a;
    public final AnimationController animController;
    /** cameras by the node they hang on */
    public final ObjectMap<Node, Camera> nodeMap = new ObjectMap<Node, Camera>();

    public Scene(Model model) {
        a = new ModelInstance(model);
        animController = new AnimationController(a);
    }

    /** the camera on the node of that id, or null */
    public Camera getCamera(String name) {
        for (ObjectMap.Entry<Node, Camera> e : nodeMap) {
            if (e.key.id.equals(name)) {
                return e.value;
            }
        }
        return null;
    }
}
