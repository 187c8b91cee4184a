/*
 * Catalogue of share-panel entries plus a small model of one entry. Fourteen view type codes,
 * twelve text labels and twelve drawable ids line up by their numeric suffix, and the sort-order
 * constants rank share targets from 0 to 9. Each instance pairs a label with a platform code, a
 * sort order and a visibility flag.
 */
package com.bralefen.share.bean;

import com.bralefen.baseui.R;

public class ShareViewType {
  /**
   * Codes run 0x00 through 0x0D; only the first twelve have a textLabel and iconRes with the same
   * suffix.
   */
  final  public static int viewType0= 0x00;
  final  public static int viewType1= 0x01;
  final  public static int viewType2 = 0x02;
  final  public static int viewType3 = 0x03;
  final  public static  int viewType4 = 0x04;
  final  public static int viewType5 = 0x05;
  final  public static int viewType6 = 0x06;
  final  public static int viewType7 = 0x07;
  final  public static int viewType8 = 0x08;
  final  public static int viewType9 = 0x09;
  final  public static int viewType10 = 0x0A;
  final  public static int viewType11 = 0x0B;
  final  public static int viewType12 = 0x0C;
  final  public static int viewType13 = 0x0D;

    final public static String textLabel0 = "微信" ;
    final public static String textLabel1 ="朋友圈"  ;
    final public static  String textLabel2 ="QQ";
    final public static String textLabel3 ="QQ空间"  ;
    final public static String textLabel4 = "我的动态" ;
    final public  static  String textLabel5 = "椒口令";
    final public static String textLabel6="复制链接";
    final public static String textLabel7 = "截屏分享";
    final public static String textLabel8 = "二维码";
    final public static String textLabel9 = "短信";
    final public static String textLabel10 ="微博故事";
    final public static  String textLabel11 = "下载视频";

     /**
      * Drawable ids come from com.bralefen.baseui.R, so these resources must exist in that module.
      */
     final  public static  int iconRes0 = R.drawable.share_icon_wechat;
    final public static int iconRes1 = R.drawable.share_icon_moments ;
     final public static int iconRes2 = R.drawable.share_icon_qq;
     final public static int iconRes3 = R.drawable.share_icon_qzone;
     final public static int iconRes4 =R.drawable.share_icon_my_feed ;
    final public static int iconRes5 = R.drawable.share_icon_jiao_code;
     final public static int iconRes6 =  R.drawable.share_icon_copy_link;
     final public static int iconRes7 = R.drawable.share_icon_screenshot;
     final public static int iconRes8 = R.drawable.share_icon_qrcode;
    final public static int iconRes9 = R.drawable.share_icon_sms;
    final public static int iconRes10 = R.drawable.share_icon_weibo_story;
    final public static int iconRes11 = R.drawable.share_icon_download_video ;

    /** Sort orders of the share targets, in the order the panels list them. */
    public static final int WEIXIN_CIRCLE = 0;
    /**
     * Values run 0 to 9 without gaps; WEIXIN_CIRCLE sorts ahead of WEIXIN.
     */
    public static final int WEIXIN = 1;
    public static final int QQ = 2;
    public static final int QZONE = 3;
    public static final int WEIBO = 4;
    public static final int WEIBO_STORY = 5;
    public static final int MY_DYNAMIC = 6;
    public static final int COPY_LINK = 7;
    public static final int SCREENSHOT = 8;
    public static final int DOWNLOAD_VIDEO = 9;

    public String label;// 分享的类型名

    public int platform;//分享标志

    public int sortOrder;//排序的序号

    public boolean visible = true;

    public void setVisible( boolean visible) {
        this.visible = visible;
    }

    /**
     * The visible argument replaces the field's true default.
     */
    public ShareViewType(String  label, int platform, int sortOrder, boolean visible){
        this.label = label;
        this.platform = platform;
        this.sortOrder = sortOrder;
        this.visible = visible;
    }

    /**
     * Keeps visible at its default of true.
     */
    public ShareViewType(String  label, int platform, int sortOrder){
        this.label = label;
        this.platform = platform;
        this.sortOrder = sortOrder;
    }
}
