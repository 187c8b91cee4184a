package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Haidao" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpHaidaoFilter extends BaseFilter {
    public ExtMlpHaidaoFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
