package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Small colour look-up filter. No look-up image is handed to it anywhere, so this stand-in draws the input unchanged.
 */
public class LookupSmallFilter extends BaseFilter {
    public LookupSmallFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
