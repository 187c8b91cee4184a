package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Clean" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpCleanFilter extends BaseFilter {
    public ExtMlpCleanFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
