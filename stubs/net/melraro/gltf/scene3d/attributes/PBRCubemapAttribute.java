// Stand-in for the glTF scene library's PBR cube map attribute (no registry serves the library):
// the diffuse and specular environment maps as libGDX cube map attributes.
package net.melraro.gltf.scene3d.attributes;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;

public class PBRCubemapAttribute extends CubemapAttribute {
    public static final long DiffuseEnv = register("DiffuseEnvSampler");
    public static final long SpecularEnv = register("SpecularEnvSampler");

    static {
        Mask |= DiffuseEnv | SpecularEnv;
    }

    public PBRCubemapAttribute(long type, Cubemap cubemap) {
        super(type, cubemap);
    }

    /** the diffuse environment map */
    public static PBRCubemapAttribute a(Cubemap cubemap) {
        return new PBRCubemapAttribute(DiffuseEnv, cubemap);
    }

    /** the specular environment map */
    public static PBRCubemapAttribute b(Cubemap cubemap) {
        return new PBRCubemapAttribute(SpecularEnv, cubemap);
    }
}
