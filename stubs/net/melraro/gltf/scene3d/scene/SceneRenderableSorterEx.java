// Stand-in for the glTF scene library's renderable sorter (no registry serves the library):
// libGDX's default sorter (opaque front to back, blended back to front).
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;

public class SceneRenderableSorterEx extends DefaultRenderableSorter {
}
