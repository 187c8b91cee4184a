package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * Colour look-up filter. No look-up image is handed to it anywhere, so this stand-in draws the input unchanged.
 */
public class GPUImageLookupFilter extends BaseFilter {
    public GPUImageLookupFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
