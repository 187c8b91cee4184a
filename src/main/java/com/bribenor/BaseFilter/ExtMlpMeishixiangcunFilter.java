package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Meishixiangcun" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpMeishixiangcunFilter extends BaseFilter {
    public ExtMlpMeishixiangcunFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
