// Stand-in for the glTF scene library's environment helper (no registry serves the library): it
// loads a cube map from six face images named prefix + face + suffix (level 0 of a mip chain).
package net.melraro.gltf.scene3d.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Cubemap;

public class EnvironmentUtil {
    /** face names in libGDX's cube map order: +x, -x, +y, -y, +z, -z */
    public static final String[] c = {"posx", "negx", "posy", "negy", "posz", "negz"};

    public static Cubemap a(FileHandleResolver resolver, String prefix, String suffix, String[] faces) {
        return new Cubemap(resolver.resolve(prefix + faces[0] + suffix), resolver.resolve(prefix + faces[1] + suffix),
                resolver.resolve(prefix + faces[2] + suffix), resolver.resolve(prefix + faces[3] + suffix),
                resolver.resolve(prefix + faces[4] + suffix), resolver.resolve(prefix + faces[5] + suffix));
    }

    /** a mip-mapped cube map (prefix + face + midfix + level + suffix); the stand-in loads level 0 */
    public static Cubemap a(FileHandleResolver resolver, String prefix, String midfix, String suffix, int lods, String[] faces) {
        return a(resolver, prefix, midfix + "0" + suffix, faces);
    }
}
