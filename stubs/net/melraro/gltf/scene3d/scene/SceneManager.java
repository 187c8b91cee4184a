// Stand-in for the glTF scene library's scene manager (a renderer no registry serves): it keeps the
// camera, environment, shader providers and scenes, updates their animations and draws them with
// libGDX's ModelBatch; skybox, ambient value and shader floats are only kept.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntFloatMap;

public class SceneManager implements Disposable {
    /** environment the scenes are lit with */
    public final Environment a = new Environment();
    /** camera the scenes are drawn with */
    public Camera c;

    private ShaderProvider shaderProvider;
    private final DepthShaderProvider depthShaderProvider;
    private final RenderableSorter sorter;
    private final Array<Scene> scenes = new Array<Scene>();
    private final IntFloatMap sceneFloats = new IntFloatMap();
    private SceneSkybox skybox;
    private float ambientLight = 1f;
    private ModelBatch batch;

    public SceneManager(ShaderProvider shaderProvider, DepthShaderProvider depthShaderProvider, RenderableSorter sorter) {
        this.shaderProvider = shaderProvider;
        this.depthShaderProvider = depthShaderProvider;
        this.sorter = sorter;
    }

    /** adds a scene to draw */
    public void a(Scene scene, boolean appendLights) {
        scenes.add(scene);
    }

    public void a(Camera camera) {
        c = camera;
    }

    public void a(SceneSkybox skybox) {
        this.skybox = skybox;
    }

    /** replaces the shader provider; the batch is made again on the next render */
    public void a(ShaderProvider provider) {
        shaderProvider = provider;
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
    }

    /** keeps a named float for the shaders */
    public void a(int name, float value) {
        sceneFloats.put(name, value);
    }

    public void b(float ambient) {
        ambientLight = ambient;
    }

    /** advances the scenes' animations and the camera */
    public void a(float delta) {
        for (Scene scene : scenes) {
            scene.animController.update(delta);
        }
        if (c != null) {
            c.update();
        }
    }

    /** draws the scenes */
    public void d() {
        if (c == null) {
            return;
        }
        if (batch == null) {
            batch = new ModelBatch(shaderProvider, sorter);
        }
        batch.begin(c);
        for (Scene scene : scenes) {
            batch.render(scene.a, a);
        }
        batch.end();
    }

    /** the stand-in keeps no per-frame state to reset */
    public void j() {
    }

    public void h() {
        dispose();
    }

    @Override
    public void dispose() {
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        scenes.clear();
    }
}
