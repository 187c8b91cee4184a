package com.alberen.utils;

/** What a shader of the render library brings: its sources, and its extra parameters to set up and set on each draw. */
public interface ShaderCb {
    String getVertexShader();

    String getFragmentShader(int mode);

    int init_additional_parame(int program);

    int set_additional_parame();

    int draw_end();
}
