/*
 * Produces the background texture for a frame: either the stored background texture id unchanged,
 * or, when blurring is on, a blurred copy combined with the original by the cover-mask shader,
 * which renders the caller's texture. Both helpers are created in init, so init must run before
 * render with blurring enabled.
 */
package com.alberen.shader;

public class BackgroundProc {
	private static final String TAG = "BackgroundProc";
	private BlurPassMgr m_blurMgr;
	private CoverMaskShader m_coverMaskShader;
	private int m_BgTexId = -1;
	private boolean m_bUseBlurBg = false;
	
	public int init(int mode, int width, int height, int bg_texid) {
		int ret = 0;
		m_BgTexId = bg_texid;
		
		// the background is processed at reduced resolution
		int stride = 2;
		// Example: 1280x720 becomes 640x360, and odd sizes round down.
		width /= stride;
		height /= stride;
		
		// The helpers are created only once, so a later init call only updates the background
		// texture id and keeps the first size.
		if (m_blurMgr == null) {
			m_blurMgr = new BlurPassMgr();
			ret = m_blurMgr.init(2, mode, width, height);
			if (ret < 0) {
				return ret;
			}
			m_blurMgr.setStride(stride);
		}
		
		if (m_coverMaskShader == null) {
			m_coverMaskShader = new CoverMaskShader();
			ret = m_coverMaskShader.init(mode, width, height);
		}
		
		return ret;
	}
	
	public void setUseBlurBg(boolean bUse) {
		m_bUseBlurBg = bUse;
	}
	
	public int render(int tex_id) {
		int texid = m_BgTexId;
		
		if (m_bUseBlurBg) {
			int texid2 = m_blurMgr.render(m_BgTexId);
			int texid3 = m_BgTexId;
			m_coverMaskShader.setTextureId(texid2, texid3);
			texid = m_coverMaskShader.render(tex_id);
		}
		
		return texid;
	}

	public int release() {
		int ret = 0;
		
		return ret;
	}
}
