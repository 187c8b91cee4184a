package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.PerspectiveCamera;

/**
 * The perspective camera a Viewport draws with: 60 degrees of vertical view, placed on the z axis
 * at the distance where the viewport's height fills the view, looking at the origin.
 */
public class DefaultCamera {
	public static final float FOVY = 60.0f;

	private final PerspectiveCamera camera;

	public DefaultCamera(int width, int height) {
		camera = new PerspectiveCamera(FOVY, width, height);
		float distance = (float) (height / 2.0 / Math.tan(Math.toRadians(FOVY / 2)));
		camera.position.set(0, 0, distance);
		camera.lookAt(0, 0, 0);
		camera.near = distance / 10;
		camera.far = distance * 10;
		camera.update();
	}

	public PerspectiveCamera getCamera() {
		return camera;
	}
}
