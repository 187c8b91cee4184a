package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "light" colour look of the filter list, whose blend art the program does not hold: this stand-in draws the input unchanged.
 */
public class PsLightFilter extends BaseFilter {
    public PsLightFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
