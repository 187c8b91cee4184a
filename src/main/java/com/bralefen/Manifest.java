package com.bralefen;

public final class Manifest {
  /**
   * Each name embeds the application ID "com.fentavex.hualian" and must change with it.
   */
  public final static class permission {
    public static final String MIPUSH_RECEIVE_PERMISSION = "com.fentavex.hualian.permission.MIPUSH_RECEIVE";
    public static final String MESSAGE_PERMISSION = "com.fentavex.hualian.push.permission.MESSAGE";
    public static final String C2D_MESSAGE_PERMISSION = "com.fentavex.hualian.permission.C2D_MESSAGE";
    public static final String GETUI_PERMISSION = "getui.permission.GetuiService.com.fentavex.hualian";
  }
}
