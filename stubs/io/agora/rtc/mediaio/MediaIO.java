// Stand-in for the Agora RTC SDK 2.x/3.x (not served by any registry here): RTC cloud service; plain stand-in.
package io.agora.rtc.mediaio;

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

public class MediaIO {

    public static class BufferType {

    }

    public static class PixelFormat {

    }
}
