package com.alberen.utils;

/** The copy shader of the 3D render: the quad placed by a model-view-projection vertex matrix. */
public class Shader3D extends CopyShader {
    public Shader3D(int coord_style) {
        super(coord_style);
    }
}
