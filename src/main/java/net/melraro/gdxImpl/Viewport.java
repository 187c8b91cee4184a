/*
 * Turns a viewport given as screen fractions with a top-left origin into pixel bounds with a
 * bottom-left origin, and creates a DefaultCamera sized to those bounds. getPerspectiveCamera
 * returns null until configure has run.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.graphics.PerspectiveCamera;

public class Viewport {

	private static final String TAG = "Viewport";

	private DefaultCamera camera;

	private float leftRatio = 0f;
	private float bottomRatio = 0f;
	private float widthRatio = 1.0f;
	private float heightRatio = 1.0f;
	private int x = 0;
	private int y = 0;
	private int width = 0;
	private int height = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void configure(int width,int height,float left,float top,float w,float h) {
		screenWidth = width;
		screenHeight = height;
		leftRatio = left;
		// Converts the top edge to a bottom offset: top 0.1 and h 0.5 give 0.4, so on a screen
		// 1000 pixels high y is 400 and height is 500; the int casts drop fractions.
		bottomRatio = 1.0f-top-h;
		widthRatio = w;
		heightRatio = h;
		x = (int)(screenWidth * leftRatio);
		y = (int)(screenHeight * bottomRatio);
		this.width = (int)(screenWidth * widthRatio);
		this.height = (int)(screenHeight * heightRatio);
		// Each call replaces the camera with one matching the new pixel size; the setters above
		// change the bounds without rebuilding it.
		camera = new DefaultCamera(this.width,this.height);
	}

	public PerspectiveCamera getPerspectiveCamera() {
		if (camera!=null) {
			return camera.getCamera();
		}
		return null;
	}



}
