// Stand-in for the glTF scene library's PBR texture attribute (no registry serves the library):
// libGDX texture attributes of two more types, x the base colour and H the BRDF look-up table.
package net.melraro.gltf.scene3d.attributes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

public class PBRTextureAttribute extends TextureAttribute {
    /** base colour texture */
    public static final long x = register("baseColorTexture");
    /** BRDF look-up table */
    public static final long H = register("brdfLUTSampler");

    static {
        Mask |= x | H;
    }

    public PBRTextureAttribute(long type, Texture texture) {
        super(type, texture);
    }
}
