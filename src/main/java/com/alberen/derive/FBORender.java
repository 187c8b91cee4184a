package com.alberen.derive;

/** A plain framebuffer node: the render graph's children draw into it and its texture is read by the parent. */
public class FBORender extends FBOBaseRender {
}
