package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Yinghua" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpYinghuaFilter extends BaseFilter {
    public ExtMlpYinghuaFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
