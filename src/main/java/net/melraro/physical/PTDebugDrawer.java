package net.melraro.physical;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;

/**
 * Draws the physics world's debug lines with a ShapeRenderer, in the camera's view. Lines go
 * between begin and end; color components are 0..1.
 */
public class PTDebugDrawer {

    private final ShapeRenderer shapeRenderer = new ShapeRenderer();

    public void begin(Camera camera) {
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
    }

    public void drawLine(Vector3 from, Vector3 to, Vector3 color) {
        shapeRenderer.setColor(color.x, color.y, color.z, 1f);
        shapeRenderer.line(from, to);
    }

    public void end() {
        shapeRenderer.end();
    }

    public void dispose() {
        shapeRenderer.dispose();
    }
}
