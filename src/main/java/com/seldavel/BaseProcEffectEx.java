/*
 * Renders each camera frame held in an offscreen texture to the screen and to up to two video
 * encoders, one for recording and one for upload. On top of the camera image it layers
 * face-callback output, gift images or engine surface textures, and lyric, logo, title and user
 * bitmaps. verify_param sizes the camera frame buffer and computes the scale ratios that the
 * display and encode passes share. Drawing into the buffer happens between begin_display_effect
 * (or bind) and end_display_effect, which detaches the buffer and draws it to the display.
 * upload_h264, enc_h264 and enc_daka then draw the same attached texture into each encoder's
 * context and swap with a presentation time. After set_last_flag, the record path stops drawing
 * live frames and replays a blur-fade over a saved last image until the encoder reports end of
 * stream.
 */
package com.seldavel;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.hw.gles.EglCore;
import com.interf.faceu_interf;
import com.interf.video_cap_interf;
import com.welsatix.image.MTImageManager;
import com.welsatix.view.MTSurfaceTextureEx;
import com.nativecore.utils.LogDebug;
import com.renroza.BaseShader;
import com.renroza.DstShader;
import com.renroza.EffectEncode;
import com.renroza.EffectTexList3D;
import com.renroza.FadeMixShader;
import com.renroza.GiftCtrl;
import com.renroza.GiftInterf;
import com.renroza.LastBlurFadeShader;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BaseProcEffectEx {
    private final static String TAG = "BaseProcEffectEx";
    /**
     * The four scale styles are interpreted in pri_set_window_scale: FIT keeps the source aspect
     * inside the window, FULL takes the window size exactly, ORG keeps the rotated source size,
     * and any unknown style behaves like CROP.
     */
    public static final int SCALE_CROP = 1; //适应窗口，裁减
    public static final int SCALE_FIT  = 2;
    public static final int SCALE_FULL = 3;
    public static final int SCALE_ORG  = 4;
    /**
     * Each EFFECT value is a distinct bit, so m_CurGiftUseStyle can OR them together and
     * pri_gift_proc tests one with AND. set_enc_time, get_vid_extra and adjust_bitrate compare for
     * equality instead, so they accept only a single value.
     */
    public static final int EFFECT_DISPLAY = 1;
    public static final int EFFECT_UPLOAD = 2;
    public static final int EFFECT_RECORD = 4;


    /**
     * Stored so that init_shader can apply it to a base shader created later; pri_face_mirror also
     * reads it, so face and engine layers mirror only when both this flag and the caller's flag
     * are true.
     */
    private boolean m_bIsMirror = true;
    /**
     * Gift layout types returned by getGiftImageType and branched on in pri_gift_proc; any other
     * value falls back to full destination width.
     */
    private static final int gift_type_T0 = 0;
    private static final int gift_type_T1 = 1;
    private static final int gift_type_T2 = 2;
    /**
     * Offscreen buffer sized to the upload encoder, created once by create_com_framebuf; in
     * combined mode it carries the camera-plus-face frame from h264_combine_upload to
     * h264_combine_record.
     */
    private EffectTexList3D     m_com_list     = null;
    /**
     * Camera frame buffer with one texture at index 0, sized to the rotated camera size; its
     * attached texture id becomes m_attach_tex, the source for every display and encode pass.
     */
    private EffectTexList3D     m_tex_list     = null;
    /**
     * Holds the composed last recorded frame that the blur-fade tail reads from; it is sized to
     * the camera dimensions given to init_shader.
     */
    private EffectTexList3D     m_last_img_list= null;
    /**
     * Record encoder; open_encode replaces it and close_encode releases it.
     */
    private EffectEncode      m_eff_enc      = null;
    /**
     * Upload encoder; only when both encoders are open can upload_h264 choose combined mode.
     */
    private EffectEncode      m_eff_upload   = null;
    private DstShader         m_dstShader    = null;
    /**
     * One shader per engine surface texture, taken by index and appended on demand in
     * pri_gift_proc; init_shader recreates the list if uninit_shader nulled it.
     */
    private ArrayList<DstShader> m_CocosShaderList = new ArrayList<DstShader>();
    private BaseShader        m_baseShader   = null;

    /**
     * Texture id of the camera buffer, refreshed by begin_display_effect, bind and
     * get_frame_buffer; a negative value from attach is reported as -1 by those methods.
     */
    private int               m_attach_tex   = 0;
    /**
     * Texture id of m_last_img_list, set when the last frame is composed and handed to the
     * blur-fade shader.
     */
    private int               m_lastimg_tex  = 0;
    private int               m_scale_style  = SCALE_CROP;
    /**
     * Texture id of m_com_list, written by h264_combine_upload and read by h264_combine_record in
     * the same frame.
     */
    private int               m_com_tex      = 0;
    private LastBlurFadeShader m_blur_fade_shader = null;


    private GiftCtrl            m_gift_ctrl                 = null;
    /**
     * Bit mask of EFFECT values naming the passes in which gift images are drawn.
     */
    private int                 m_CurGiftUseStyle           = 0;
    /**
     * Static, so it is shared by every instance; verify_param increments it once per call,
     * set_faceu resets it to -1, and every onFaceu call receives it.
     */
    private static long         m_faceu_idx                 = -1;
    private faceu_interf        m_faceu_listen              = null;

    private boolean             m_bIsGift                   = true;
    private boolean             m_bDebug                    = false; //config debug info
    private int                 m_nScreenW                  = 0;
    private int                 m_nScreenH                  = 0;
    private int                 m_nCameraW                  = 0;
    private int                 m_nCameraH                  = 0;
    private int                 m_nCameraRotate             = 0;
    /**
     * Scratch output of pri_set_window_scale; each call overwrites both values, so callers copy
     * them out before the next call.
     */
    private float               m_x_ratio                   = 0.0f;
    private float               m_y_ratio                   = 0.0f;

    /**
     * Ratios for drawing the camera texture at display-surface size, copied from the scratch
     * values by pri_set_scale.
     */
    private float               m_display_ratio_x           = 1.0f;
    private float               m_display_ratio_y           = 1.0f;

    /**
     * Same ratios computed against the encoder size given to verify_param; every encoder pass that
     * draws from m_attach_tex uses them.
     */
    private float               m_enc_ratio_x               = 1.0f;
    private float               m_enc_ratio_y               = 1.0f;

    /**
     * When enabled, the display pass draws into a band of the full screen offset by m_y_off,
     * clears with the stored colour, and overlays use the screen size.
     */
    private boolean             m_bIsUseLocalDis            = false;
    private int                 m_screen_w                  = 0;
    private int                 m_screen_h                  = 0;
    private int                 m_y_off                     = 0;
    private float               m_color_r                   = 1.0f;
    private float               m_color_g                   = 1.0f;
    private float               m_color_b                   = 1.0f;
    /**
     * True only while pri_post draws the camera layer, so that pri_camera_proc applies
     * local-display placement to that one draw and not to encoder passes.
     */
    private boolean             m_bIsDisplay                = false;

    private int                 m_img_offx                  = 0;
    private int                 m_img_offy                  = 0;
    private int                 m_img_width                 = 0;
    private int                 m_img_height                = 0;
    private Bitmap              m_img_bitmap                = null;

    private int                 m_logo_off_x                = 0;
    private int                 m_logo_off_y                = 0;
    private Bitmap              m_log_bitmap                = null;

    private int                 m_upload_off_x              = 0;
    private int                 m_upload_off_y              = 0;
    private Bitmap              m_uplogo_bmp                = null;

    private int                 m_fade_img_off_x            = 0;
    private int                 m_fade_img_off_y            = 0;
    private Bitmap              m_fade_img_bitmap           = null;

    private int                 m_lyric_off_x               = 0;
    private int                 m_lyric_off_y               = 0;
    private Bitmap              m_lyric_bitmap              = null;

    private FadeMixShader       m_fade_shader               = null;
    private int                 m_title_off_x               = 0;
    private int                 m_title_off_y               = 0;
    private float               m_title_alpha               = 0.0f;
    private Bitmap              m_title_bitmap              = null;

    /**
     * Decided again on each upload_h264 call and read by enc_h264, so upload_h264 has to run first
     * in a frame for the record pass to reuse the upload composite.
     */
    private boolean             m_bCombineEnc               = false;
    /**
     * Scale ratios for the camera half (left values) and the player half (right values) of the
     * split-screen record, set by pri_daka_scale.
     */
    private float               m_left_x_ratio              = 1.0f;
    private float               m_left_y_ratio              = 1.0f;
    private float               m_right_x_ratio             = 1.0f;
    private float               m_right_y_ratio             = 1.0f;

    //record very last frame
    private long                m_last_time                 = 0L;
    /**
     * Last SurfaceTexture used by a live record pass; pri_record_draw_last falls back to it when
     * it is given null.
     */
    private SurfaceTexture      m_last_texture              = null;
    /**
     * Tail-of-recording state: set_last_flag turns on live-frame replacement, wait_eof follows
     * set_eof, last_end follows the encoder's reported end, and MakeLastTex marks the last image
     * as composed; pri_reset_record_val clears all four.
     */
    private boolean             m_Record_last_frame         = false;
    private boolean             m_Record_wait_eof           = false;
    private boolean             m_Record_last_end           = false;
    private boolean             m_bMakeLastTex              = false;

    /**
     * Created lazily by set_olay to draw the player texture into the split-screen record; set_olay
     * releases it again when no player texture is set.
     */
    private BaseShader          m_overlay_shader            = null;
    /**
     * A non-null player texture switches record gift placement to the camera half; see
     * is_viewport_off.
     */
    private SurfaceTexture      m_player_texture            = null;
    private int                 m_player_tex_id             = 0;

    /**
     * When non-null, pri_gift_proc draws these engine textures instead of gift images on every
     * pass.
     */
    private ArrayList<MTSurfaceTextureEx> m_CocosSurfaceTextureList = null;

    /**
     * Updating the base shader too keeps a change made after init_shader in effect; calling before
     * init is also fine, because init_shader applies the stored flag.
     */
    public void set_mirror_flag(boolean mirror)
    {
        m_bIsMirror = mirror;
        if (m_baseShader != null)
            m_baseShader.set_mirror_flag(mirror);
    }
    /**
     * Only an exact EFFECT_RECORD or EFFECT_UPLOAD selects an encoder; other values, including
     * combined bits, are ignored, as is a closed encoder.
     */
    public void set_enc_time(int i_nFlag, long i_lTime){
        EffectEncode enc = null;
        if (i_nFlag == EFFECT_RECORD)
            enc = m_eff_enc;
        else if (i_nFlag == EFFECT_UPLOAD)
            enc = m_eff_upload;

        if (enc != null)
            enc.set_time(i_lTime);
    }

    /**
     * Compares the new sizes with the stored ones, rebuilds the camera buffer when the camera size
     * changes, and recomputes display and encoder ratios when the screen, camera or rotation
     * changes. It always returns 0, and it bumps the shared face index on every call, even when
     * nothing changed.
     */
    public int  verify_param(int screenw, int screenh, int encw, int ench, int camerw, int cameh, int rotate){
        boolean b_screen_change = false;
        boolean b_camera_change = false;
        boolean b_scale_change = false;

        if (m_nScreenW != screenw || m_nScreenH != screenh)
            b_screen_change = true;

        if (m_nCameraW != camerw || m_nCameraH != cameh)
            b_camera_change = true;

        if (b_camera_change || b_screen_change || m_nCameraRotate != rotate)
            b_scale_change = true;
        // Advances the shared face index on every call, including calls where nothing changed.
        m_faceu_idx++;

        boolean restartFb =false;
        // A 90 or 270 rotation swaps the buffer dimensions, so 1280x720 at 90 degrees gives a
        // 720x1280 buffer.
        if(b_camera_change){
            int w=camerw;
            int h=cameh;
            if(rotate==90 || rotate==270) {
                w = cameh;
                h=camerw;
            }
            // This stores the swapped size in m_nCameraW/H; the block below overwrites it with the
            // unswapped input so that the next comparison matches raw camera arguments.
            pri_update_frame_buf(w,h);
            restartFb=true;
            LogDebug.i(TAG,"20161010 verify_param restartFb, cameraW "+ camerw+" cameraH "+ cameh);
        }

        if (b_scale_change){
            pri_set_scale(screenw, screenh, encw, ench, camerw, cameh, rotate);
            m_nCameraRotate = rotate;
        }

        // Stored values are written only after a change was handled, so a call with identical
        // arguments does no work beyond the index bump.
        if (restartFb || b_scale_change) {
            m_nCameraW = camerw;
            m_nCameraH = cameh;
            m_nScreenW = screenw;
            m_nScreenH = screenh;
        }
        return 0;
    }

    /**
     * Requires verify_param to have built the camera buffer first; before that m_tex_list is null
     * and this call throws.
     */
    public int       get_dst_width(){
        return m_tex_list.width();
    }

    public int       get_dst_height(){
        return m_tex_list.height();
    }

    /**
     * Runs the window scale twice, once for the display surface and once for the encoder size,
     * copying the shared scratch ratios after each run because the second run overwrites them.
     */
    private void pri_set_scale(int surfw, int surfh, int encw, int ench, int camerw, int cameh, int rotate){
        pri_set_window_scale(m_scale_style, surfw, surfh, camerw, cameh, rotate);
        m_display_ratio_x = pri_get_ratio_x();
        m_display_ratio_y = pri_get_ratio_y();

        pri_set_window_scale(m_scale_style, encw,  ench, camerw, cameh, rotate);
        m_enc_ratio_x = pri_get_ratio_x();
        m_enc_ratio_y = pri_get_ratio_y();

        LogDebug.i(TAG,"20161010 set scale m_scale_style "+m_scale_style+" disw "+surfw+" dish "+surfh+" encw "+encw+" ench "+ench);
        LogDebug.i(TAG,"20161010 set scale cameraw "+camerw+" camerah "+cameh+" rotate "+rotate);
        LogDebug.i(TAG,"20161010 set scale disx_ratio "+m_display_ratio_x+" dis_y_ratio "+m_display_ratio_y+" enc_x_ratio "+m_enc_ratio_x+" enc_y_ratio "+m_enc_ratio_y);
    }

    private float    pri_get_ratio_x(){
        return m_x_ratio;
    }

    private float    pri_get_ratio_y(){
        return  m_y_ratio;
    }

    public void     set_scale_style(int style){
        m_scale_style = style;
    }


    /**
     * Result ratios are scaled image size over window size. Example: a 720x1440 window (ratio 0.5)
     * with a 1280x720 camera at 90 degrees gives 720x1280 (ratio 0.5625). CROP picks height 1440
     * and width (int)(1440*0.5625)=810, so x=1.125 and y=1. FIT picks width 720 and height 1280,
     * so x=1 and y≈0.889. FULL gives 1 and 1, and ORG gives 1 and ≈0.889.
     */
    private int    pri_set_window_scale(int style, int width, int height, int pic_width, int pic_height, int rotate){
        int vid_width = 0;
        int vid_height = 0;

        switch (rotate){
            case 0:
            case 180:
                vid_width = pic_width;
                vid_height = pic_height;
                break;
            case 90:
            case 270:
                vid_width = pic_height;
                vid_height = pic_width;
                break;
            default:
                break;
        }


        // The window aspect is compared with the rotated source aspect; a narrower window takes
        // the first branch in FIT and CROP.
        double video_ratio = width * 1.0 / height;
        double vid = vid_width * 1.0 / vid_height;

        switch (style){
            case SCALE_FULL:
                vid_width = width;
                vid_height = height;
                break;
            case SCALE_ORG:
                break;
            case SCALE_FIT:
                if (video_ratio < vid){
                    vid_width = width;
                    vid_height = (int)(width / vid);
                }
                else {
                    vid_width = (int)(height * vid);
                    vid_height = height;
                }
                break;
            case SCALE_CROP:
                if (video_ratio < vid){
                    vid_width = (int)(height * vid);
                    vid_height = height;
                }
                else {
                    vid_width = width;
                    vid_height = (int)(width / vid);
                }
                break;
            default:
                if (video_ratio < vid){
                    vid_width = (int)(height * vid);
                    vid_height = height;
                }
                else {
                    vid_width = width;
                    vid_height = (int)(width / vid);
                }
        }

        m_x_ratio = vid_width * 1.0f / width;
        m_y_ratio = vid_height * 1.0f / height;

        return  0;
    }

    /**
     * Turns gift drawing back on even after set_is_draw_gift(false), and returns 0 when no gift
     * controller was set.
     */
    public int  set_gift_info(String info, boolean is_local){
        if (m_gift_ctrl == null)
            return 0;
        m_bIsGift = true;
        return m_gift_ctrl.parseLocalConfig(info, is_local);
    }

    /**
     * Returns 0 when no gift controller is set; otherwise returns the controller's result.
     */
    public long  set_gift_time(long i_cur_time, long i_enc_time){
        if (m_gift_ctrl == null)
            return 0L;
        return m_gift_ctrl.set_gift_time(i_cur_time, i_enc_time);
    }

    /**
     * Unlike the other gift setters, this one reports a missing controller as -1.
     */
    public int   set_gift_end(){
        if (m_gift_ctrl != null)
            return   m_gift_ctrl.set_gift_end();
        return -1;
    }

    public GiftCtrl.GiftInfo get_gift_current_info(){
        if (m_gift_ctrl != null)
            return m_gift_ctrl.getCurDrawGiftInfo();
        else
            return null;
    }

    /**
     * Returns early without touching the buffer when it already has this size. Otherwise the old
     * list is released before the new one is made.
     */
    private int  pri_update_frame_buf(int i_nCameraW, int i_nCameraH){
        if (m_tex_list != null && m_tex_list.width() == i_nCameraW && m_tex_list.height() == i_nCameraH)
            return 0;

        if (m_tex_list != null) {
            m_tex_list.release();
            m_tex_list = null;
        }

        // These fields briefly hold the buffer size, which may be swapped; verify_param then
        // replaces them with the raw camera size.
        m_nCameraW = i_nCameraW;
        m_nCameraH = i_nCameraH;

        m_tex_list = new EffectTexList3D();
        if (m_tex_list == null)
            return -1;

        LogDebug.i(TAG,"20161011 update frame buffer w "+m_nCameraW+" h "+m_nCameraH+" hash "+m_tex_list.hashCode());
        // The buffer has a single texture at index 0, which every attach and get call in this
        // class uses.
        return m_tex_list.init(1, m_nCameraW, m_nCameraH);
    }

    /**
     * The style mask is stored even when ctrl is null, and then -1 is returned without a listener
     * being set.
     */
    public int      init_gift(GiftCtrl ctrl, int gift_style, GiftInterf listen){
        m_CurGiftUseStyle = gift_style;
        m_gift_ctrl = ctrl;
        if (m_gift_ctrl == null)
            return -1;
        return m_gift_ctrl.setListen(listen);
    }

    /**
     * Builds, in order, the blur-fade shader, the last-image buffer at the given camera size, the
     * base shader and the destination shader. It stops at the first negative init and returns that
     * value, leaving the objects already built in place for uninit_shader to release.
     */
    public int      init_shader(int i_nCameraW, int i_nCameraH, int style, int blur_width, int blur_step){
        int    retv = 0;
        if (m_CocosShaderList == null)
            m_CocosShaderList = new ArrayList<DstShader>();
        m_blur_fade_shader = new LastBlurFadeShader(style, blur_width, blur_step);
        if (m_blur_fade_shader == null)
            return -1;
        retv = m_blur_fade_shader.init(i_nCameraW, i_nCameraH);
        if (retv < 0)
            return retv;

        m_last_img_list = new EffectTexList3D();
        if (m_last_img_list == null)
            return -1;
        retv = m_last_img_list.init(1, i_nCameraW, i_nCameraH);
        if (retv < 0)
            return retv;

        m_baseShader = new BaseShader();
        if (m_baseShader == null)
            return  -1;
        retv = m_baseShader.init(1);
        if (retv < 0)
            return  retv;

        // Applies any mirror flag set before the shader existed.
        m_baseShader.set_mirror_flag(m_bIsMirror);

        m_dstShader = new DstShader();
        if (m_dstShader == null)
            return -1;

        retv = m_dstShader.init(1);
        if (retv < 0)
            return  retv;

        return retv;
    }

    /**
     * Every field is nulled after release, so calling this twice, or through release(), does
     * nothing the second time.
     */
    public int    uninit_shader(){
        if (m_blur_fade_shader != null) {
            m_blur_fade_shader.release();
            m_blur_fade_shader = null;
        }

        if (m_last_img_list != null) {
            m_last_img_list.release();
            m_last_img_list = null;
        }

        if (m_baseShader != null){
            m_baseShader.release();
            m_baseShader = null;
        }

        if (m_dstShader != null){
            m_dstShader.release();
            m_dstShader = null;
        }

        // Leaves m_CocosShaderList null; init_shader allocates a new one.
        if (m_CocosShaderList != null){
            int count = m_CocosShaderList.size();
            for (int i = 0; i < count; ++i){
                DstShader shader = m_CocosShaderList.get(i);
                if (shader != null)
                    shader.release();
            }
            m_CocosShaderList.clear();
            m_CocosShaderList = null;
        }


        return  0;
    }

    /**
     * Sizes the viewport to the camera buffer before attaching it, so drawing into it covers the
     * whole texture; end_display_effect detaches it again. It returns -1 if attach gives a
     * negative id.
     */
    public int    begin_display_effect(SurfaceTexture texture, boolean mirror){
        GLES20.glViewport(0,0, m_tex_list.width(), m_tex_list.height());
        m_attach_tex = m_tex_list.attach(0);
        if (m_attach_tex < 0)
            return -1;
        return 0;
    }

    /**
     * The next verify_param call raises the index to 0.
     */
    public void       set_faceu(){
        m_faceu_idx = -1;
    }

    /**
     * Re-attaches the camera buffer without touching the viewport, for example after an encoder
     * pass has bound its own context.
     */
    public int    bind(){
        m_attach_tex = m_tex_list.attach(0);                                //re attach
        if (m_attach_tex < 0)
            return -1;
        return 0;
    }

    public int    unbind(){
        m_tex_list.detach();
        return  0;
    }


    /**
     * The origin is always 0,0; only the size is set.
     */
    public int    set_viewport(int x, int y){
        GLES20.glViewport(0,0,x,y);
        return  0;
    }


    /**
     * Stores placement and clear colour for pri_post and pri_camera_proc; the colour is used only
     * during the display camera draw.
     */
    public    void use_local_display(boolean is_use, int screenw, int screenh, int yioff, float r, float g, float b){
        m_bIsUseLocalDis = is_use;
        m_screen_w = screenw;
        m_screen_h = screenh;
        m_y_off = yioff;
        m_color_r = r;
        m_color_g = g;
        m_color_b = b;
    }


    /**
     * Runs the display pass without detaching the camera buffer, so the caller must already have
     * unbound it, unlike end_display_effect.
     */
    public int    post_process(SurfaceTexture texture, boolean mirror, int dst_tex, int dst_width, int dst_height){
        return    pri_post(texture, mirror, dst_tex, dst_width, dst_height);
    }

    /**
     * Refreshes m_attach_tex from the buffer's texture without attaching it, and returns the
     * framebuffer handle so outside code can render into the camera buffer.
     */
    public int    get_frame_buffer(){
        m_attach_tex = m_tex_list.get_fbo_texture(0);
        if (m_attach_tex < 0)
            return -1;
        return m_tex_list.get_frame_buffer(0);
    }

    public void   set_is_draw_gift(boolean isDrawGift){
        m_bIsGift = isDrawGift;
    }


    /**
     * With an engine texture list set, only those textures are drawn and gifts are skipped.
     * Otherwise one gift frame is placed in a viewport computed from the gift's layout type, start
     * fraction and inverse flag. disp is true only on the display pass, where engine textures are
     * never mirrored.
     */
    private int   pri_gift_proc(int flag, SurfaceTexture texture, int dst_width, int dst_height, int tex, boolean mirror, boolean disp){
        if (m_CocosSurfaceTextureList != null){
            int count = m_CocosSurfaceTextureList.size();

            boolean can_mirror = false;
            if (pri_face_mirror(mirror) && !disp)
                can_mirror = true;

            int error = 0;
            for (int i = 0; i < count; ++i) {
                MTSurfaceTextureEx exsurf = m_CocosSurfaceTextureList.get(i);
                if (exsurf == null)
                    continue;

                DstShader dst = null;
                // The shader list can be shorter than the texture list; a missing shader is
                // created and appended here.
                if (i < m_CocosShaderList.size()) {
                    dst = m_CocosShaderList.get(i);
                }

                if (dst == null) {
                    dst = new DstShader();
                    error = dst.init(0);
                    if (error < 0)
                        return error;
                    m_CocosShaderList.add(dst);
                }

                // Mirroring applies only on encoder passes, and only when pri_face_mirror agrees
                // and the surface allows it.
                draw_cocos(dst, exsurf, dst_width, dst_height, can_mirror && exsurf.isCanMirror());
            }
            return error;
        }

        // Example: a style mask of 3 (DISPLAY|UPLOAD) gives 4&3=0 for a record pass, so gifts are
        // left out of the recording.
        if(m_gift_ctrl == null || m_bIsGift == false || ((m_CurGiftUseStyle&flag)==0))
            return 0;

        // The gift frame is picked by wall-clock time, so every pass in a frame shows the frame
        // current at that moment.
        MTImageManager.MTImageInfo propertyImage = m_gift_ctrl.getPropertyImage(System.currentTimeMillis());
        if (propertyImage == null)
            return 0;

        int giftw = m_gift_ctrl.getGiftImageWidth();
        int gifth = m_gift_ctrl.getGiftImageHeight();

        int isReverse = m_gift_ctrl.getGiftInverse();
        int giftImageType = m_gift_ctrl.getGiftImageType();
        double y = m_gift_ctrl.getGiftImageLandscapeStartY();
        double yp = m_gift_ctrl.getGiftImagePortraitStartY();
        int w = 0, h = 0;
        int x_start = 0;
        // In split-screen record, gifts are confined to the right half, where enc_camera draws the
        // camera; for 1280 wide, x_start=640 and the width becomes 640.
        if (is_viewport_off(flag)) {
            x_start = dst_width/2;
            dst_width = dst_width/2;
        } else {
            x_start = 0;
        }
        // Type T0 in landscape uses a 9:16 column centred horizontally. For 1280x720:
        // w=720*9/16=405 and x_start gains (1280-405)/2=437; h follows the gift aspect, so the
        // gift width must be nonzero or the integer division throws.
        if (giftImageType == gift_type_T0) {// 全屏, 16:9拉伸,
            y = m_gift_ctrl.getGiftImageStartY();
            if (dst_width > dst_height) {//横屏
                w = (dst_height * 9 / 16);
                h = gifth * w / giftw;

                x_start += ((dst_width - w)/2);
            } else {// 竖屏,
                w = dst_width;
                h = gifth * w / giftw;
            }
        } else {// 适配位置 / 全屏
            // Portrait destinations use the portrait start fraction. T1 sizes the width to the
            // short side and T2 to the long side; whatever the branch, h is then set from the gift
            // aspect.
            y = (dst_width < dst_height) ? yp : y;
            if (giftImageType == gift_type_T1) {// 全屏
                w = getMin(dst_width, dst_height);
                h = getMax(dst_width, dst_height);
            } else if(giftImageType == gift_type_T2) {// 适应
                w = getMax(dst_width, dst_height);
                h = getMin(dst_width, dst_height);
            } else {
                w = dst_width;
            }
            h = gifth * w / giftw;

            // Centres horizontally; with T2 in portrait the width exceeds the destination, so
            // x_start goes negative. For 720x1280: w=1280 and x_start=-280.
            x_start += ((dst_width - w)/2);
        }

        // GL viewports start at the bottom. With no inverse flag, y is a fraction from the top:
        // height 1280, h 400 and y 0.1 give starty=1280-400-128=752. With the flag, y is measured
        // from the bottom.
        int starty =0;
        if(isReverse == 0)
        {
            starty = dst_height - h - (int)(dst_height*y);
        }
        else
        {
            starty = (int)(dst_height * y);
        }
        GLES20.glViewport(x_start, starty, w, h);
        return m_dstShader.proc(texture, tex, mirror, 1, "", propertyImage);
    }

    private void     set_display(boolean is_dis)
    {
        m_bIsDisplay = is_dis;
    }

    private boolean  is_display(){
        return m_bIsDisplay;
    }
    /**
     * Draws the user image only on the display pass, positioned relative to the destination size;
     * a null bitmap skips it.
     */
    private void disImg( SurfaceTexture texture, int dst_tex, boolean mirror, int dst_width,int dst_height){
        if (m_img_bitmap != null){
            m_dstShader.set_single_img_pos(m_img_offx, m_img_offy, m_img_width, m_img_height, dst_width,dst_height);
            m_dstShader.proc_single_img(texture, dst_tex, mirror, 1, m_img_bitmap, null);
        }
    }

    /**
     * The camera layer is drawn unmirrored with display ratios into the caller's size, then face,
     * gift and user-image layers are drawn on top. In local-display mode those layers use the full
     * screen size instead.
     */
    private int    pri_post(SurfaceTexture texture, boolean mirror, int dst_tex, int dst_width,int dst_height){
        long t_beg = 0;
        long t_end = 0;
        long t_gb0tg = 0;

        if (m_bDebug)
            t_beg = System.currentTimeMillis();

        int error  = 0;

        // Bracketing the camera draw makes only this draw use local-display placement and colour.
        set_display(true);
        error = pri_camera_proc(texture,false, m_attach_tex, dst_width, dst_height, m_display_ratio_x, m_display_ratio_y);
        set_display(false);
        if (error < 0)
            return error;

        if (m_bDebug)
            t_gb0tg = System.currentTimeMillis();

        if (m_bIsUseLocalDis){
            dst_width = m_screen_w;
            dst_height = m_screen_h;
        }

        // The display pass always passes false for mirroring to the face callback, whatever the
        // caller's mirror flag.
        if (m_faceu_listen != null){
            error = m_faceu_listen.onFaceu(dst_width, dst_height, dst_tex, false, m_faceu_idx);
            if (error < 0){
                LogDebug.e(TAG, "faceu err");
                return  error;
            }
        }

        error = pri_gift_proc(EFFECT_DISPLAY, texture, dst_width, dst_height, dst_tex, mirror, true);
        if (error < 0)
            return error;

        disImg(texture,dst_tex,mirror,dst_width,dst_height);

        if (m_bDebug) {
            t_end = System.currentTimeMillis();
            LogDebug.i(TAG, "20161009 display copy<720p->screen> " + (t_gb0tg-t_beg) + " gift<screen> " + (t_end-t_gb0tg)+" total "+(t_end-t_beg));
        }
        return error;
    }

    /**
     * Detaches the camera buffer so that the display pass reads its texture rather than drawing
     * into it.
     */
    public int    end_display_effect(SurfaceTexture texture, boolean mirror, int dst_tex, int dst_width,int dst_height){
        m_tex_list.detach();
        return pri_post(texture, mirror, dst_tex, dst_width, dst_height);
    }

    /**
     * A null bitmap disables the user image on the display pass.
     */
    public void setImgInfo(int off_x, int off_y, int width, int height, Bitmap src_bitmap){
        m_img_offx       = off_x;
        m_img_offy       = off_y;
        m_img_width      = width;
        m_img_height     = height;
        m_img_bitmap     = src_bitmap;
    }

    /**
     * The logo is drawn only on record passes; a null bitmap disables it.
     */
    public int     set_logo_info(int off_x, int off_y, Bitmap cookie){
        m_logo_off_x = off_x;
        m_logo_off_y = off_y;
        m_log_bitmap = cookie;
        return 0;
    }

    /**
     * The upload logo is drawn only on upload passes; a null bitmap disables it.
     */
    public int     set_up_logo(int off_x, int off_y, Bitmap cookie){
        m_upload_off_x = off_x;
        m_upload_off_y = off_y;
        m_uplogo_bmp   = cookie;
        return 0;
    }

    /**
     * Returns 0 without drawing when no upload logo is set.
     */
    public int    draw_upload_logo(SurfaceTexture texture, int dst_tex, boolean mirror, int dst_width, int dst_height){
        int error = 0;
        if (m_uplogo_bmp != null){
            m_dstShader.set_single_img_pos(m_upload_off_x, m_upload_off_y, m_uplogo_bmp.getWidth(), m_uplogo_bmp.getHeight(), dst_width,dst_height);
            error = m_dstShader.proc_single_img(texture, dst_tex, mirror, 1, m_uplogo_bmp, null);
        }
        return error;
    }


    /**
     * The bitmap and position are handed to the blur-fade shader on each tail frame in
     * pri_record_draw_last.
     */
    public int     set_fade_info(int x, int y, Bitmap bmp){
        m_fade_img_off_x = x;
        m_fade_img_off_y = y;
        m_fade_img_bitmap = bmp;
        return 0;
    }

    public void    set_faceu_listen(faceu_interf li){
        m_faceu_listen = li;
    }

    /**
     * The lyric bitmap is drawn only on record passes, before the logo, so the logo lies over it
     * where they overlap.
     */
    public int     set_lyric_info(int x, int y, Bitmap cookie){
        m_lyric_off_x  = x;
        m_lyric_off_y  = y;
        m_lyric_bitmap = cookie;

        return 0;
    }

    /**
     * Creates the fade shader once and returns 0 on later calls; a failing init result is returned
     * but the shader is kept.
     */
    private int   create_fade_shader(){
        int retv = 0;
        if (m_fade_shader == null) {
            m_fade_shader = new FadeMixShader();
            if (m_fade_shader == null)
                retv = -1;
            else
                retv = m_fade_shader.init(1);
        }

        return retv;
    }

    private void  release_fade_shader(){
        if (m_fade_shader != null) {
            m_fade_shader.release();
            m_fade_shader = null;
        }
    }

    /**
     * Draws the title with its alpha on record passes. Clearing the title releases the shader. The
     * viewport flips the top offset to GL's bottom origin: height 1280, offset 100 and bitmap
     * height 200 give y=980.
     */
    private int  set_fade_bitmap(SurfaceTexture texture, int dst_tex, boolean mirror, int dst_width,int dst_height){
        int  error = 0;
        if (m_title_bitmap != null){
            error = create_fade_shader();
            if (error  == 0)
            {
                GLES20.glViewport(m_title_off_x, dst_height - (m_title_off_y + m_title_bitmap.getHeight()), m_title_bitmap.getWidth(), m_title_bitmap.getHeight());
                error = m_fade_shader.proc(texture, dst_tex, mirror, 1, m_title_bitmap, m_title_alpha);
            }
        }
        else {
            release_fade_shader();
        }

        return error;
    }

    /**
     * Alpha is clamped to 0..1, so 1.5 is stored as 1.0.
     */
    public int  set_title_info(int x, int y, Bitmap bmp, float title_alpha){
        m_title_off_x = x;
        m_title_off_y = y;
        m_title_bitmap = bmp;
        m_title_alpha = title_alpha;

        if (m_title_alpha > 1.0f)
            m_title_alpha = 1.0f;
        if (m_title_alpha < 0.0f)
            m_title_alpha = 0.0f;
        return 0;
    }

    /**
     * Unlike pri_camera_proc, this sets neither the viewport nor the clear colour, so enc_camera
     * can restrict the draw to one half first.
     */
    private int  pri_camera_proc_ex(SurfaceTexture texture, boolean mirror, int src_tex, int dst_width, int dst_height, float ratio_x, float ratio_y){
        int  error = 0;

        if (mirror)
            error = m_baseShader.proc_mirror(texture, 1, src_tex, false, ratio_x, ratio_y);
        else
            error = m_baseShader.proc(texture, 1, src_tex, false, ratio_x, ratio_y);
        return error;
    }

    /**
     * Places the draw and picks the clear colour, then draws the camera texture. With local
     * display, y=m_screen_h-dst_height-m_y_off: screen 1920, height 1280 and offset 100 give
     * y=540.
     */
    private int  pri_camera_proc(SurfaceTexture texture, boolean mirror, int src_tex, int dst_width, int dst_height, float ratio_x, float ratio_y){
        int  error = 0;

        if (is_display() && m_bIsUseLocalDis){
            GLES20.glViewport(0, m_screen_h - dst_height - m_y_off, dst_width, dst_height);
            m_baseShader.set_clear_color(m_color_r, m_color_g, m_color_b, 1.0f);
        }
        else {
            GLES20.glViewport(0, 0, dst_width, dst_height);
            m_baseShader.set_clear_color(0.0f, 0.0f, 0.0f, 1.0f);
        }

        if (mirror) {
            error = m_baseShader.proc_mirror(texture, 1, src_tex, false, ratio_x, ratio_y);
            if (error < 0)
                return error;
        }
        else {
            error = m_baseShader.proc(texture, 1, src_tex, false, ratio_x, ratio_y);
            if (error < 0)
                return error;
        }
        // Clear colour returns to black so that the next pass, usually an encoder, does not
        // inherit the local-display colour.
        m_baseShader.set_clear_color(0.0f,0.0f,0.0f,1.0f);
        return error;
    }

    /**
     * Once the encoder has reported its end, returns 0 without encoding. A 0 from
     * pri_record_draw_last means a tail frame was drawn, so it is swapped at the last saved time
     * plus 66000000; tail frames are evenly spaced after the last live frame.
     */
    private int h264_last_frame(SurfaceTexture texture, boolean mirror, int width, boolean is_daka){

        if (m_Record_last_end)
            return 0;

        int  error = pri_record_draw_last(texture,width, mirror, is_daka);
        if (error == 0) {
            long pts_time = get_last_time() + 66000000L;
            save_last_time(pts_time);
            error = m_eff_enc.swap_enc(pts_time);
        }
        return  error;
    }

    /**
     * Mirroring needs both the caller's request and the instance flag.
     */
    private boolean pri_face_mirror(boolean mirror){
        if (mirror)
            return m_bIsMirror;
        return false;
    }

    /**
     * Order: make the encoder context current, draw the camera with encoder ratios at encoder
     * size, then the face callback, gifts, lyric, logo and title (record) or upload logo (upload),
     * and swap. width is passed where the display path passes dst_tex.
     */
    private int h264_detail_enc(EffectEncode enc, int i_nFlag, SurfaceTexture texture, boolean mirror, int width){

        if (enc == null)
            return 0;

        // After set_last_flag, record passes stop drawing live frames and produce tail frames
        // instead.
        if (i_nFlag == EFFECT_RECORD){
            if (m_Record_last_frame)
                return h264_last_frame(texture, mirror, width, false);
        }

        int dst_width  = enc.enc_width();
        int dst_height = enc.enc_height();
        int  error  = 0;
        long t_beg = 0, t_gb0tg = 0, t_end = 0, t_logo = 0;

        // The presentation time is read before any drawing, and the same value is saved for the
        // tail.
        long pts_time = enc.enc_time();


        error = enc.make_ctx();
        if (error < 0)
            return  error;

        if (m_bDebug)
            t_beg = System.currentTimeMillis();

        error = pri_camera_proc(texture, mirror, m_attach_tex, dst_width, dst_height, m_enc_ratio_x, m_enc_ratio_y);
        if (error < 0)
            return error;

        if (m_bDebug)
            t_gb0tg = System.currentTimeMillis();

        if (m_faceu_listen != null)
        {
            boolean mir = pri_face_mirror(mirror);
            error = m_faceu_listen.onFaceu(dst_width, dst_height, width, mir, m_faceu_idx);
            if (error < 0){
                LogDebug.e(TAG, "faceu err");
                return  error;
            }
        }
        error = pri_gift_proc(i_nFlag, texture, dst_width, dst_height, width, mirror, false);
        if (error < 0)
            return  error;

        if (m_bDebug)
            t_logo = System.currentTimeMillis();

        if (i_nFlag == EFFECT_RECORD) {
            if (m_lyric_bitmap != null) {
                m_dstShader.set_single_img_pos(m_lyric_off_x, m_lyric_off_y, m_lyric_bitmap.getWidth(), m_lyric_bitmap.getHeight(), enc.enc_width(), enc.enc_height());
                error = m_dstShader.proc_single_img(texture, width, mirror, 1, m_lyric_bitmap, null);
                if (error < 0)
                    return error;
            }

            if (m_log_bitmap != null){
                m_dstShader.set_single_img_pos(m_logo_off_x, m_logo_off_y, m_log_bitmap.getWidth(), m_log_bitmap.getHeight(), enc.enc_width(), enc.enc_height());
                error = m_dstShader.proc_single_img(texture, width, mirror, 1, m_log_bitmap, null);
                if (error < 0)
                    return error;
            }

            set_fade_bitmap(texture, width, mirror, enc.enc_width(), enc.enc_height());
        }

        if(i_nFlag == EFFECT_UPLOAD)
            draw_upload_logo(texture, width, mirror, enc.enc_width(), enc.enc_height());

        if (m_bDebug) {
            t_end = System.currentTimeMillis();
            LogDebug.i(TAG, "20161009 encode copy<720p->360x640> " + (t_gb0tg - t_beg) + " gift<360x640> " + (t_logo - t_gb0tg) + " logo " + (t_end - t_logo) + " total " + (t_end - t_beg));
        }
        // Only record passes save a time and texture, because only the record encoder gets a tail.
        if (i_nFlag == EFFECT_RECORD) {
            LogDebug.i(TAG,"20161108 save === texture "+texture.hashCode());
            save_last_time(pts_time);
            save_last_texture(texture);
        }

        return enc.swap_enc(pts_time);
    }

    /**
     * The buffer is sized only on first creation; later encoder sizes reuse it as it is until
     * release().
     */
    private int create_com_framebuf(int width, int height){
        int retv = 0;
        if (m_com_list == null){
            m_com_list = new EffectTexList3D();
            if (m_com_list == null)
                return -1;

            LogDebug.i(TAG,"20161011 create_com_framebuf frame buffer"+m_com_list.hashCode());
            retv = m_com_list.init(1, width, height);
        }
        return retv;
    }

    //上传缩小编码流合并编码
    private int h264_combine_upload(EffectEncode enc, SurfaceTexture texture, boolean mirror, int width){
        // Draws camera and face once at upload size into m_com_tex, mirrored as requested. It then
        // draws that texture at ratio 1.0, unmirrored, into the upload encoder and adds gifts and
        // the upload logo. The face callback runs here once for both encoders.
        int dst_width  = enc.enc_width();
        int dst_height = enc.enc_height();
        int  error  = 0;

        error = create_com_framebuf(dst_width, dst_height);

        if (error < 0)
            return error;

        m_com_tex = m_com_list.attach(0);
        if (m_com_tex < 0)
            return -1;

        error = pri_camera_proc(texture, mirror, m_attach_tex, dst_width, dst_height,  m_enc_ratio_x, m_enc_ratio_y);
        if (error < 0)
            return error;

        if (m_faceu_listen != null)
        {
            boolean mir = pri_face_mirror(mirror);
            error = m_faceu_listen.onFaceu(dst_width, dst_height, width, mir, m_faceu_idx);
            if (error < 0){
                LogDebug.e(TAG, "faceu err");
                return  error;
            }
        }

        // The composite buffer is detached before the encoder context is made current, so the next
        // draw reads m_com_tex instead of writing to it.
        m_com_list.detach();
        long pts_time = enc.enc_time();

        error = enc.make_ctx();
        if (error < 0)
            return  error;

        // Scaling and mirroring were applied when the composite was built, so this copy uses ratio
        // 1.0 and no mirror.
        error = pri_camera_proc(texture, false, m_com_tex, dst_width, dst_height, 1.0f, 1.0f);
        if (error < 0)
            return error;

        error = pri_gift_proc(EFFECT_UPLOAD, texture, dst_width, dst_height, width, mirror, false);
        if (error < 0)
            return  error;

        draw_upload_logo(texture, width, mirror, enc.enc_width(), enc.enc_height());

        return enc.swap_enc(pts_time);
    }


    //合并编码
    private int h264_combine_record(EffectEncode enc, SurfaceTexture texture, boolean mirror, int width){
        // Reuses the composite drawn by h264_combine_upload in the same frame, drawn at ratio 1.0
        // into the record encoder's size. It then adds record gifts, lyric, logo and title, and
        // saves time and texture for the tail without rerunning the face callback.
        int dst_width  = enc.enc_width();
        int dst_height = enc.enc_height();
        int  error  = 0;

        long pts_time = enc.enc_time();

        error = enc.make_ctx();
        if (error < 0)
            return  error;

        error = pri_camera_proc(texture, false, m_com_tex, dst_width, dst_height, 1.0f, 1.0f);
        if (error < 0)
            return error;

        error = pri_gift_proc(EFFECT_RECORD, texture, dst_width, dst_height, width, mirror, false);
        if (error < 0)
            return  error;

        if (m_lyric_bitmap != null) {
            m_dstShader.set_single_img_pos(m_lyric_off_x, m_lyric_off_y, m_lyric_bitmap.getWidth(), m_lyric_bitmap.getHeight(), enc.enc_width(), enc.enc_height());
            error = m_dstShader.proc_single_img(texture, width, mirror, 1, m_lyric_bitmap, null);
            if (error < 0)
                return error;
        }

        if (m_log_bitmap != null){
            m_dstShader.set_single_img_pos(m_logo_off_x, m_logo_off_y, m_log_bitmap.getWidth(), m_log_bitmap.getHeight(), enc.enc_width(), enc.enc_height());
            error = m_dstShader.proc_single_img(texture, width, mirror, 1, m_log_bitmap, null);
            if (error < 0)
                return error;
        }

        set_fade_bitmap(texture, width, mirror, enc.enc_width(), enc.enc_height());
        LogDebug.i(TAG,"20161108 save === texture "+texture.hashCode());

        save_last_time(pts_time);
        save_last_texture(texture);

        return enc.swap_enc(pts_time);
    }

    /**
     * Combined mode needs both encoders open and no tail in progress; the choice is stored for
     * enc_h264 to reuse.
     */
    public int    upload_h264(SurfaceTexture texture, boolean mirror, int width){

        m_bCombineEnc = false;
        if (m_eff_upload != null && m_eff_enc != null) {
            //not in last frame
            if (!m_Record_last_frame)
                m_bCombineEnc = true;
        }

        if (m_bCombineEnc)
            return h264_combine_upload(m_eff_upload,texture, mirror, width);
        else
            return h264_detail_enc(m_eff_upload, EFFECT_UPLOAD, texture, mirror, width);
    }

    /**
     * Split-screen record: the camera goes into the right half with the left ratios. For a
     * 1280x720 encoder the viewport is x=640, 640x720. The face callback gets the half size; gifts
     * and the logo get the full size, and pri_gift_proc halves the gift area itself.
     */
    private int enc_camera(SurfaceTexture texture, int src_tex, boolean mirror, int dst_tex)
    {
        EffectEncode enc = m_eff_enc;
        int dst_width  = enc.enc_width();
        int dst_height = enc.enc_height();
        int  error  = 0;

        int left_width = dst_width /2;
        int left_heigh = dst_height;
        GLES20.glViewport(left_width, 0, left_width, left_heigh);

        error = pri_camera_proc_ex(texture, mirror, src_tex, left_width, left_heigh, m_left_x_ratio, m_left_y_ratio);
        if (error < 0)
            return error;

        if (m_faceu_listen != null)
        {
            boolean mir = pri_face_mirror(mirror);
            error = m_faceu_listen.onFaceu(left_width, left_heigh, dst_tex, mir, m_faceu_idx);
            if (error < 0){
                LogDebug.e(TAG, "faceu err");
                return  error;
            }
        }

        error = pri_gift_proc(EFFECT_RECORD, texture, dst_width, dst_height, dst_tex, mirror, false);
        if (error < 0)
            return error;

        if (m_log_bitmap != null){
            m_dstShader.set_single_img_pos(m_logo_off_x, m_logo_off_y, m_log_bitmap.getWidth(), m_log_bitmap.getHeight(), dst_width, dst_height);
            error = m_dstShader.proc_single_img(texture, dst_tex, mirror, 1, m_log_bitmap, null);
        }

        return error;
    }

    /**
     * The player fills the left half, at the same half size that pri_daka_scale used for the right
     * ratios.
     */
    private int enc_player()
    {
        int dst_width  = m_eff_enc.enc_width();
        int dst_height = m_eff_enc.enc_height();

        int right_width = dst_width / 2;
        int right_heigh = dst_height;
        return set_olay(right_width, right_heigh);
    }

    /**
     * Each half is enc_w/2 by enc_h; the camera ratios use the given rotation and the player
     * ratios rotation 0. It returns silently when the record encoder is not open.
     */
    private void pri_daka_scale(int lw, int lh, int lr, int rw, int rh){
        if (m_eff_enc == null)
            return;
        int enc_w = m_eff_enc.enc_width();
        int enc_h = m_eff_enc.enc_height();

        int width = enc_w/2;
        int heigh = enc_h;

        pri_set_window_scale(m_scale_style, width, heigh, lw,  lh, lr);
        m_left_x_ratio = pri_get_ratio_x();
        m_left_y_ratio = pri_get_ratio_y();

        pri_set_window_scale(m_scale_style, width, heigh, rw,  rh, 0);
        m_right_x_ratio = pri_get_ratio_x();
        m_right_y_ratio = pri_get_ratio_y();
    }

    /**
     * Returns 0 when no record encoder is open. After set_last_flag it produces split-screen tail
     * frames. Unlike h264_detail_enc, the presentation time is read after drawing.
     */
    public int    enc_daka(SurfaceTexture texture, boolean mirror, int dst)
    {
        LogDebug.i(TAG,"20161115 encode daka");
        if (m_eff_enc == null)
            return  0;

        if (m_Record_last_frame)
            return h264_last_frame(texture, mirror, dst, true);

        int  error  = 0;
        long pts_time = 0;

        error = m_eff_enc.make_ctx();
        if (error < 0)
            return  error;

        error = enc_camera(texture, m_attach_tex, mirror, dst);
        if (error < 0)
            return error;

        error = enc_player();
        if (error < 0)
            return error;

        pts_time = m_eff_enc.enc_time();

        LogDebug.i(TAG,"20161108 save === texture "+texture.hashCode());
        save_last_time(pts_time);
        save_last_texture(texture);

        return m_eff_enc.swap_enc(pts_time);
    }

    /**
     * Follows the mode last chosen by upload_h264; set_last_flag turns combined mode off only at
     * the next upload_h264 call.
     */
    public int    enc_h264(SurfaceTexture texture, boolean mirror, int width){
        if (m_bCombineEnc) {
            LogDebug.i(TAG,"20161115 encode h264_combine_record");
            return h264_combine_record(m_eff_enc, texture, mirror, width);
        } else {
            LogDebug.i(TAG,"20161115 encode h264_detail_enc");
            return h264_detail_enc(m_eff_enc, EFFECT_RECORD, texture, mirror, width);
        }
    }

    /**
     * Returns null when the flag is not a single known value or that encoder is closed.
     */
    public ByteBuffer    get_vid_extra(int i_nFlag){

        ByteBuffer buff = null;
        LogDebug.i(TAG,"get_vid_extra flag "+i_nFlag);
        EffectEncode enc = null;
        if (i_nFlag == EFFECT_RECORD)
            enc = m_eff_enc;
        else if (i_nFlag == EFFECT_UPLOAD)
            enc = m_eff_upload;

        if (enc == null){
            LogDebug.e(TAG, "adjust bitrate encode null i_nFlag "+i_nFlag);
        }
        else {
            buff = enc.get_vid_extra();
        }
        return  buff;
    }

    /**
     * Returns -1 when the flag is not a single known value or that encoder is closed.
     */
    public int    adjust_bitrate(int i_nFlag, int targetBitrate){
        int  ret = 0;
        LogDebug.i(TAG,"adjust bitrate encode flag "+i_nFlag+" targetBitrate "+targetBitrate);
        EffectEncode enc = null;
        if (i_nFlag == EFFECT_RECORD)
            enc = m_eff_enc;
        else if (i_nFlag == EFFECT_UPLOAD)
            enc = m_eff_upload;

        if (enc == null){
            ret = -1;
            LogDebug.e(TAG, "adjust bitrate encode null i_nFlag "+i_nFlag);
        }
        else
            ret = enc.adjust_bitrate(targetBitrate);
        return  ret;
    }

    private void           save_last_time(long i_nLastTime){
        m_last_time = i_nLastTime;
    }

    /**
     * Keeps only the reference; the tail draws from whatever this texture holds at that time.
     */
    private void           save_last_texture(SurfaceTexture texture){
        m_last_texture = texture;
    }

    private long           get_last_time(){
        return m_last_time;
    }

    private SurfaceTexture get_last_texture(){
        return m_last_texture;
    }

    /**
     * Requires init_shader to have created the blur-fade shader.
     */
    public void      set_animation(String url, int start, int end, int interval, int rows){
        m_blur_fade_shader.set_animation(url, start, end, interval, rows);
    }

    /**
     * Composes the split-screen frame into the last-image buffer once; later tail calls skip it
     * through m_bMakeLastTex.
     */
    private int pri_make_last_daka_tex(SurfaceTexture texture, int dst, boolean mirror){
        int error = 0;
        if (m_bMakeLastTex)
            return error;

        int src_tex = m_attach_tex;

        int  tex = m_last_img_list.attach(0);
        if (tex < 0)
            return -1;
        m_lastimg_tex = tex;

        error = enc_camera(texture, src_tex, mirror, dst);
        if (error < 0)
            return error;

        error = enc_player();
        if (error < 0)
            return error;

        m_last_img_list.detach();

        m_bMakeLastTex = true;

        return error;
    }

    /**
     * Replays the record composition into the last-image buffer once: camera, face, gift, lyric,
     * logo and title, at encoder size. dst_tex receives the width value the tail path passes on.
     */
    private int pri_make_last_tex(SurfaceTexture texture, int dst_tex, boolean mirror){
        int error = 0;

        if (m_bMakeLastTex)
            return error;

        int dst_width  = m_eff_enc.enc_width();
        int dst_height = m_eff_enc.enc_height();

        int src_tex = m_attach_tex;

        int  tex = m_last_img_list.attach(0);
        if (tex < 0)
            return -1;
        m_lastimg_tex = tex;

        error = pri_camera_proc(texture, mirror, src_tex, dst_width, dst_height, m_enc_ratio_x, m_enc_ratio_y);
        if (error < 0)
            return error;

        if (m_faceu_listen != null)
        {
            boolean mir = pri_face_mirror(mirror);
            error = m_faceu_listen.onFaceu(dst_width, dst_height, dst_tex, mir, m_faceu_idx);
            if (error < 0){
                LogDebug.e(TAG, "faceu err");
                return  error;
            }
        }

        error = pri_gift_proc(EFFECT_RECORD, texture, dst_width, dst_height, dst_tex, mirror, false);
        if (error < 0)
            return error;

        if (m_lyric_bitmap != null) {
            m_dstShader.set_single_img_pos(m_lyric_off_x, m_lyric_off_y, m_lyric_bitmap.getWidth(), m_lyric_bitmap.getHeight(), dst_width, dst_height);
            error = m_dstShader.proc_single_img(texture, dst_tex, mirror, 1, m_lyric_bitmap, null);
            if (error < 0)
                return error;
        }

        if (m_log_bitmap != null){
            m_dstShader.set_single_img_pos(m_logo_off_x, m_logo_off_y, m_log_bitmap.getWidth(), m_log_bitmap.getHeight(), dst_width, dst_height);
            error = m_dstShader.proc_single_img(texture, dst_tex, mirror, 1, m_log_bitmap, null);
            if (error < 0)
                return error;
        }

        set_fade_bitmap(texture, dst_tex, mirror, dst_width, dst_height);

        m_last_img_list.detach();

        m_bMakeLastTex = true;

        return error;
    }

    /**
     * Takes effect on the next record pass; only pri_reset_record_val clears it.
     */
    public int      set_last_flag(){
        m_Record_last_frame = true;
        return 0;
    }

    /**
     * Returns 0 after drawing a tail frame or after signalling end of stream, 3 while waiting for
     * the encoder to finish, 1 once it has, and a negative value on error. A null texture falls
     * back to the saved one.
     */
    private int     pri_record_draw_last(SurfaceTexture texture, int width, boolean mirror, boolean is_daka){

        if (m_eff_enc == null){
            LogDebug.i(TAG, "enc h264 encode draw_last is null, direct return");
            return 0;
        }

        if (m_Record_wait_eof){
            if (m_eff_enc.is_enc_eof()){
                LogDebug.i(TAG, "effect encode eof!!!");
                m_Record_last_end = true;
                return 1;
            }
            return 3;
        }

        SurfaceTexture last_texture = texture;
        if (last_texture == null){
            last_texture = get_last_texture();
        }

        LogDebug.i(TAG, "20161108 draw_last enter=== texture "+ last_texture.hashCode());

        int  error = m_eff_enc.make_ctx();
        if (error < 0)
            return  error;

        if (is_daka)
            error = pri_make_last_daka_tex(last_texture, width, mirror);
        else
            error = pri_make_last_tex(last_texture, width, mirror);
        if (error < 0)
        {
            LogDebug.i(TAG, "make last tex err");
            return error;
        }

        // Each call draws the next blur-fade frame from the saved last image; a result of 1 from
        // proc ends the fade, and any other result is passed back as it is.
        m_blur_fade_shader.set_fade_img_pos(m_fade_img_off_x, m_fade_img_off_y);
        error = m_blur_fade_shader.proc(last_texture,m_lastimg_tex, width, mirror, 1, m_fade_img_bitmap);
        if (error != 1)
            return error;

        LogDebug.i(TAG, "20161008 blure fade end, wait join the encode h.264");
        // From here on, later calls only poll the encoder for its end state.
        m_eff_enc.set_eof();
        m_Record_wait_eof = true;

        return 0;
    }

    //clears the flag set by set_last_flag and the rest of the last-frame record state
    private int     pri_reset_record_val(){
        // Also calls flush on the blur-fade shader, so a new recording starts with live frames.
        m_Record_last_frame     = false;
        m_Record_wait_eof       = false;
        m_Record_last_end       = false;
        m_bMakeLastTex          = false;

        if (m_blur_fade_shader != null)
            m_blur_fade_shader.flush();

        return 0;
    }

    /**
     * Releases the record encoder and the fade and overlay shaders and resets tail state; the
     * upload encoder stays open.
     */
    public  int     close_encode(){
        if (m_eff_enc != null)
        {
            m_eff_enc.release();
            m_eff_enc = null;
        }

        release_fade_shader();
        release_olay_shader();
        pri_reset_record_val();
        return  0;
    }

    /**
     * Any existing record encoder is released and tail state reset before the new one is
     * initialised.
     */
    public  int  open_encode(EglCore core, video_cap_interf in, int width, int heigh, int bitrate, int spspps, int iframe){
        if (m_eff_enc != null)
        {
            m_eff_enc.release();
            m_eff_enc = null;
        }

        pri_reset_record_val();

        m_eff_enc = new EffectEncode();
        if (m_eff_enc == null)
            return -1;
        return  m_eff_enc.init(core, in, width, heigh, bitrate, spspps, iframe);
    }

    public  int     close_upload(){
        if (m_eff_upload != null)
        {
            m_eff_upload.release();
            m_eff_upload = null;
        }
        return 0;
    }

    /**
     * Replaces any upload encoder; tail state is left alone because only recording has a tail.
     */
    public  int     open_upload(EglCore core, video_cap_interf in, int width, int heigh, int bitrate, int spspps, int iframe)
    {
        if (m_eff_upload != null)
        {
            m_eff_upload.release();
            m_eff_upload = null;
        }

        m_eff_upload = new EffectEncode();
        if (m_eff_upload == null)
            return  -1;
        return  m_eff_upload.init(core, in, width, heigh, bitrate, spspps, iframe);
    }

    /**
     * Closes both encoders, releases both frame buffers, then the shaders; all fields are nulled,
     * so a repeat call does nothing.
     */
    public  int      release(){
        close_encode();
        close_upload();

        if (m_tex_list != null)
        {
            m_tex_list.release();
            m_tex_list = null;
        }

        if (m_com_list != null)
        {
            m_com_list.release();
            m_com_list = null;
        }

        uninit_shader();

        return 0;
    }

    /**
     * Created once and reused; returns 0 when it already exists.
     */
    private  int  create_olay_shader(){
        int  error = 0;
        if (m_overlay_shader == null)
        {
            m_overlay_shader = new BaseShader();
            if (m_overlay_shader == null)
                return -1;
            error = m_overlay_shader.init(0);
        }
        return error;
    }

    /**
     * A non-null texture turns on split-screen record and gift halving. Ratios are computed here,
     * so the record encoder must already be open.
     */
    public  void    set_olay_params(SurfaceTexture texture, int tex, int win_first_w, int win_first_h, int rotate, int player_w, int player_h){
        m_player_texture = texture;
        m_player_tex_id = tex;
        pri_daka_scale(win_first_w, win_first_h, rotate, player_w, player_h);
    }

    /**
     * Only record passes are affected, and only while a player texture is set.
     */
    private boolean is_viewport_off(int gift_style){
        if ((EFFECT_RECORD == gift_style) && (m_player_texture != null))
            return true;
        return false;
    }

    /**
     * Stores the caller's list reference; as long as it is non-null, gift images are never drawn.
     */
    public void setCocosSurfaceTextureList(ArrayList<MTSurfaceTextureEx> list){
        m_CocosSurfaceTextureList = list;
    }

    /**
     * Separate scratch points keep draw_cocos and compute_map_xy from overwriting each other's
     * result.
     */
    private Point  m_engine_pt       = new Point();
    private Point  m_action_pt       = new Point();//only use it for action thread
    private float  m_engine_start_x  = 0;
    private float  m_engine_start_y  = 0;
    private int    m_engine_width    = 0;
    private int    m_engine_height   = 0;
    /**
     * Scales the engine aspect to cover the surface. Surface 720x1280 (0.5625) with engine 640x960
     * (0.667) gives 853x1280. A zero or negative height leaves the surface size.
     */
    private void pri_set_viewport(Point pt, int surfw, int surfh, int engine_width, int engine_height){
        if (engine_height <= 0 || surfh <= 0)
        {
            pt.x = surfw;
            pt.y = surfh;
            return;
        }

        float target_ratio = engine_width/((float)engine_height);
        float src_ratio = surfw/((float)surfh);
        if (src_ratio < target_ratio){
            pt.x = (int)(surfh*target_ratio);
            pt.y = surfh;
        }
        else {
            pt.x = surfw;
            pt.y = (int)(surfw/target_ratio);
        }
    }

    /**
     * Places the engine texture at start fractions of the screen, flips the y offset to GL's
     * bottom origin and blends it over the frame. Blend style and texture id are reset afterwards,
     * so the shader's defaults hold for its next use.
     */
    private int draw_cocos(DstShader dst, MTSurfaceTextureEx texture, int screenw, int screenh, boolean mirror){
        if (dst == null)
            return -1;

        if (texture == null)
            return -1;

        pri_set_viewport(m_engine_pt, screenw, screenh, m_engine_width, m_engine_height);
        int real_w = m_engine_pt.x;
        int real_h = m_engine_pt.y;

        int cells_x = (int)(screenw*m_engine_start_x);
        int cells_y = (int)(screenh*m_engine_start_y);
        // Screen 1280, real height 1280 and start y 0 give l_y=0; a nonzero start moves the layer
        // down from the top.
        int l_y = screenh - real_h - cells_y;
        GLES20.glViewport(cells_x, l_y, real_w, real_h);

        dst.set_blend_style(1);
        dst.proc_blend_texture(texture.getSurfaceTexture(), 0, mirror, 0, texture.getTextureId());
        dst.set_blend_style(0);
        dst.set_texture_id(0);
        return 0;
    }

    /**
     * Inverts the draw_cocos mapping, turning a screen point into engine units. Screen 720x1280
     * with engine 640 wide gives real width 853, so ix=426.5 maps to about 320. A non-positive
     * screen size returns (0,0).
     */
    public PointF compute_map_xy(float ix, float iy, int screenw, int screenh){
        float  ox = 0;
        float  oy = 0;

        pri_set_viewport(m_action_pt, screenw, screenh, m_engine_width, m_engine_height);
        int real_w = m_action_pt.x;
        int real_h = m_action_pt.y;

        if (screenw > 0 && screenh > 0) {
            ox = (ix - screenw * m_engine_start_x) *m_engine_width  / real_w;
            oy = (iy - screenh * m_engine_start_y)*m_engine_height / real_h;
            LogDebug.i(TAG, "testix "+ix+" iy "+iy+" ox "+ox+" oy "+oy+" realw "+real_w+" realh "+real_h+" sreenw "+screenw+" sreenh "+screenh);
        }
        return new PointF(ox, oy);
    }

    /**
     * Start values are fractions of the screen size; the engine size sets the aspect and the
     * mapped units.
     */
    public void set_engine_info(float start_x, float start_y, int engine_width, int engine_height){
        m_engine_start_x  = start_x;
        m_engine_start_y  = start_y;
        m_engine_width    = engine_width;
        m_engine_height   = engine_height;
    }

    /**
     * Draws the player texture with the right-half ratios. set_clear is false only for this draw
     * so that the camera half drawn earlier in the same context stays. With no player texture, the
     * overlay shader is released.
     */
    private int  set_olay(int width, int height){
        int  error = 0;
        if (m_player_texture != null)
        {
            error = create_olay_shader();
            if (error == 0)
            {
                GLES20.glViewport(0,0, width, height);
                m_overlay_shader.set_clear(false);
                error = m_overlay_shader.proc(m_player_texture, 0, m_player_tex_id, true, m_right_x_ratio, m_right_y_ratio);
                m_overlay_shader.set_clear(true);
            }
        }
        else
            release_olay_shader();
        return error;
    }

    private void release_olay_shader(){
        if (m_overlay_shader != null)
        {
            m_overlay_shader.release();
            m_overlay_shader = null;
        }
    }

    /**
     * Returns the larger value; used to pick gift widths.
     */
    private int getMax(int w1, int h1){
        return w1>h1?w1:h1;
    }

    /**
     * Returns the smaller value; equal inputs give that value.
     */
    private int getMin(int w1, int h1){
        return w1>h1?h1:w1;
    }
}
