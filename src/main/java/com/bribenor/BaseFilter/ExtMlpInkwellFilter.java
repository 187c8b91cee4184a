package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Inkwell" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpInkwellFilter extends BaseFilter {
    public ExtMlpInkwellFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
