package com.qihoo.livecloud.hc;

/**
 * Part of a plain stand-in for the live-cloud SDK's GL renderer (not rebuilt): a texture program
 * of a given type that keeps its texture size and compiles no shader.
 */
public class HCTexture2dProgram {

    public enum ProgramType {
        TEXTURE_2D, TEXTURE_EXT
    }

    private final ProgramType mProgramType;
    private int mTexWidth;
    private int mTexHeight;

    public HCTexture2dProgram(ProgramType programType) {
        mProgramType = programType;
    }

    public void setTexSize(int width, int height) {
        mTexWidth = width;
        mTexHeight = height;
    }

    public void release() {
    }
}
