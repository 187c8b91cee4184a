package com.bralefen.detail.refactor.gamefeature;

import com.bralefen.detail.refactor.BaseStateBean;

public class GameStateBean extends BaseStateBean  {
    /**
     * Defaults to shown. The landscape-landscape layout reads it for display mode and danmaku.
     */
    public boolean visible = true;

    public void setVisible(boolean bool) {
        this.visible = bool;
    }
}
