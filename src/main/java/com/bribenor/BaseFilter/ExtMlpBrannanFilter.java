package com.bribenor.BaseFilter;

import com.bribenor.BaseGLUtils;

/**
 * The "Brannan" colour look of the filter list. Its look-up table is art that the program does not hold, so this stand-in draws the input unchanged.
 */
public class ExtMlpBrannanFilter extends BaseFilter {
    public ExtMlpBrannanFilter(BaseGLUtils.TextureType textureType) {
        super(textureType);
    }
}
