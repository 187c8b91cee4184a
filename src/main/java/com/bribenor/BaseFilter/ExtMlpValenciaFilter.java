package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Valencia" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpValenciaFilter extends BaseFilter {
    public ExtMlpValenciaFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
