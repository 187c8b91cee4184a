package com.bralefen.proom.view;

public class ShowGiftPannelParams  {
    public int type;
    public boolean showPanel;
    public String title;
    public String subtitle;
    /** The gift tab to open, and the gifts to pick in it (ids joined with ","). */
    public String categoryId;
    public String giftIds;
    /** Where the panel was opened from, and whose page. */
    public String sourceTag;
    public String sourceId;
    /**
     * Only type is set here; showPanel starts false and title and subtitle start null.
     */
    public ShowGiftPannelParams(int type
    ){
      this.type=type;
    }
}
