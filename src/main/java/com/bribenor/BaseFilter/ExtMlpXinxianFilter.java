package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Xinxian" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpXinxianFilter extends BaseFilter {
    public ExtMlpXinxianFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
