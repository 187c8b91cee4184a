/*
 * Declares blink controls for a live view, including a link blink from PRoomLinkBean.
 */
package com.bralefen.live;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;

public interface LiveViewBlinker {
	
	void startBlink();
	void stopBlink();
	void resetBlink();
	void showIdle();
	void hideBlink();
	void showLinkBlink(PRoomLinkBean roomLinkInfo, boolean hasInit);
}
