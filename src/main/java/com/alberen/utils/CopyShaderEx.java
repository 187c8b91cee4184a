package com.alberen.utils;

/** The copy shader that the surface-texture renders and effects take; it draws as CopyShader does. */
public class CopyShaderEx extends CopyShader {
    public CopyShaderEx(int coord_style) {
        super(coord_style);
    }
}
