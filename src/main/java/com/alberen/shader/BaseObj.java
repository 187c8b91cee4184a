package com.alberen.shader;

/**
 * One pass of a render chain: set up for a size, it renders an input texture and answers the
 * texture to hand on (the input itself while disabled). Passes start enabled.
 */
public abstract class BaseObj {
	/** Vertex matrix (column-major 4x4) that mirrors a pass's output top to bottom. */
	public static final float[] VertexMatFlipY = {
			1, 0, 0, 0,
			0, -1, 0, 0,
			0, 0, 1, 0,
			0, 0, 0, 1};

	private boolean m_bEnable = true;

	public abstract int init(int mode, int width, int height);

	public abstract int render(int tex_id);

	public abstract int release();

	public void setEnable(boolean enable) {
		m_bEnable = enable;
	}

	public boolean IsEnable() {
		return m_bEnable;
	}

	public String getName() {
		return getClass().getSimpleName();
	}
}
