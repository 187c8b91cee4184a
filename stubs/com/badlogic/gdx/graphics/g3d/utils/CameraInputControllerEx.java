// Stand-in for an extended libGDX camera input controller (not in the served libGDX): libGDX's own
// controller; a() updates it, j keeps the value its owner sets.
package com.badlogic.gdx.graphics.g3d.utils;

import com.badlogic.gdx.graphics.Camera;

public class CameraInputControllerEx extends CameraInputController {
    public float j;

    public CameraInputControllerEx(Camera camera) {
        super(camera);
    }

    public void a() {
        update();
    }
}
