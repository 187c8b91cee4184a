package com.bralefen.render;

import com.bribenor.FaceUBaseSurface;

/**
 * The face sticker source under the name the render widgets use; FaceUBaseSurface does the work.
 */
public class FaceURenderBaseSurface extends FaceUBaseSurface {
}
