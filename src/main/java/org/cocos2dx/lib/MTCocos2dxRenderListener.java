/*
 * Callbacks a render host implements: drawing a frame for a message id, value and description,
 * reporting the render size, reading text, loading textures, and supplying face info, landmarks
 * and contours by index.
 */
package org.cocos2dx.lib;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.utils.MTSize;

public interface MTCocos2dxRenderListener {

    public int drawFrame(int msgId, int msgValue, String msgDesc);

    public MTSize getRenderSize();

    public String readText(String name, int cch);

    public float[] getLandmarks(int index);

    public int loadTexture(String path, int len);

    public MTFaceInfo getFaceInfo(int inputWH);

    public float[] getContour(int index);
}
