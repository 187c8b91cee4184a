// Stand-in for the native media core (not served by any registry here): player/encoder engine; plain stand-in, no native work.
package com.nativecore.core;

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

public class EngineCon {
    public boolean IsPlaying() { return false; }
    public void setalpha(int a0) {}
    public void changeToMain() {}
    public void SetDelayRender(int a0) {}
    public void SetRendSyncValid() {}
    public void SynthRunProc() {}
    public void JustStream(int a0) {}
    public void mixEncInit(int a0, int a1, int a2) {}
    public void mixPreOpenChannel(int a0) {}
    public void mixOpenChannel(int a0, int a1, int a2, int a3, int a4) {}
    public void mixCloseChannel(int a0) {}
    public void mixSetData(int a0, ByteBuffer a1, int a2, long a3, int a4) {}
    public void InternalplayInit(int a0) {}
    public void RegListener(com.interf.PlayListener a0, int a1, int a2) {}
    public void GetSoundIdx() {}
    public void GetAVInfo() {}
    public void ScreenShot(String a0) {}
    public void capPCM(ByteBuffer a0, int a1, int a2, long a3, int a4) {}
    public void capAAC(ByteBuffer a0, int a1, int a2, long a3, int a4) {}
    public void capYUV(byte[] a0, int a1, int a2, int a3, long a4) {}
    public void firstCap(int a0, long a1) {}
    public void capRGB(ByteBuffer a0, int a1, int a2, long a3, int a4) {}
    public void capH264(ByteBuffer a0, int a1, long a2, long a3, int a4) {}
    public void setLogo(ByteBuffer a0, int a1, int a2, int a3, int a4) {}
    public void setEOF() {}
    public void RecVideo(String a0) {}
    public void get_item_idx() {}
    public void setThirdPcm(ByteBuffer a0, int a1, long a2, int a3) {}
    public void beginThirdAud(int a0, int a1, int a2, int a3) {}
    public void endThirdAud() {}
    public void beginKTV(String a0, int a1, long a2) {}
    public void endKTV() {}
    public void audSetFlag(int a0) {}
    public void audGetCurrent() {}
    public void audGetDur() {}
    public void audSetTone(float a0) {}
    public void setAudScale(int a0, float a1) {}
    public void audSetScale(float a0, float a1) {}
    public void QueryVidPts() {}
    public void updateParam(String a0) {}
    public void GetMediaInfo() {}
    public void LoadUrl(String a0, String a1) {}
    public void LoadPre(String a0, String a1) {}
    public void Play() {}
    public void getpos() {}
    public void ThumbNum() {}
    public void Pause(boolean a0) {}
    public void ioproc(int a0) {}
    public void getdur() {}
    public void SeekTo(int a0) {}
    public void SeekToEx(int a0, int a1) {}
    public void setSilence(boolean a0) {}
    public void SetDone() {}
    public void setDisplay(SurfaceHolder a0) {}
    public void DetachSurface() {}
    public void SetSurface(Surface a0, int a1, int a2, int a3) {}
    public void setSurface(Surface a0) {}
    public void width() {}
    public void height() {}
    public void setCacheVRendInfo(int a0, int a1, int a2, int a3) {}
    public void GetRendVData(ByteBuffer a0) {}
}
