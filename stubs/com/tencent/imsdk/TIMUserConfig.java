// Stand-in for the Tencent IM SDK (classic TIM API) (not served by any registry here): IM cloud service; answers through the callbacks passed in.
package com.tencent.imsdk;

import java.nio.ByteBuffer;
import java.io.File;
import java.util.List;
import java.util.HashMap;
import android.content.Context;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.database.Cursor;
import android.content.res.AssetManager;

public class TIMUserConfig {
    public void onConnected() {}
    public void onDisconnected(int a0, String a1) {}
    public void onForceOffline() {}
    public void onGroupTipsEvent(com.tencent.imsdk.TIMGroupTipsElem a0) {}
    public void onRefresh() {}
    public void onRefreshConversation(List<TIMConversation> a0) {}
    public void onUserSigExpired() {}
    public void onWifiNeedAuth(String a0) {}
    public static void setUserStatusListener(com.tencent.imsdk.TIMUserStatusListener a0) {}
    public void disableStorage() {}
    public void enableReadReceipt(boolean a0) {}
    public void setMessageReceiptListener(com.tencent.imsdk.ext.message.TIMMessageReceiptListener a0) {}
}
