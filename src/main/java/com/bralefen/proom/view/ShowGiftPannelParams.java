package com.bralefen.proom.view;

public class ShowGiftPannelParams  {
    public int type;
    public boolean showPanel;
    public String title;
    public String subtitle;
    /**
     * Only type is set here; showPanel starts false and title and subtitle start null.
     */
    public ShowGiftPannelParams(int type
    ){
      this.type=type;
    }
}
