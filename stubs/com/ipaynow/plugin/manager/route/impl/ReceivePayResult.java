// Stand-in for the ipaynow payment plugin (not served by any registry here): payment SDK; a payment never completes (unpaid).
package com.ipaynow.plugin.manager.route.impl;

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

public interface ReceivePayResult {
    void onIpaynowTransResult(com.ipaynow.plugin.manager.route.dto.ResponseParams a0);
}
