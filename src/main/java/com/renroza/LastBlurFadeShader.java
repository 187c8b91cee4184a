/*
 * Plays an end-of-clip effect one frame per proc call, driven by the frame counter m_nProcIdx. For
 * the first m_nBlurFadeCnt frames it re-blurs its own previous output, alternating between two
 * offscreen textures, and masks the result onto the current target. After that it masks the last
 * blurred texture once more into the other slot and redraws it on every frame. Over that copy it
 * draws PNG animation frames from a lazily opened decoder and, during the final m_director_frame
 * frames, a caller-supplied bitmap. Call init before proc, and set_animation before the first
 * duplicate frame.
 */
package com.renroza;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.nativecore.utils.LogDebug;
import com.elsalix.pngDetailDec;
import com.elsalix.pngQuery;

//first blur fade, then repeat the last image with an animation and a director image on top
public class LastBlurFadeShader {
    private final static String TAG = "LastBlurFadeShader";

    /**
     * Ceiling that m_alpha_scale spreads over the blur frames: with 8 blur frames each step is 0.6
     * / 8 = 0.075.
     */
    private final static float MASK_MAX = 0.6f;
    /**
     * Holds mListCnt slots; the blur phase alternates between slot 0 and slot 1 so each frame
     * reads what the previous frame wrote.
     */
    private EffectTexList3D m_tex_list = null;
    private int mListCnt = 2;
    private int m_nWidth = 0;
    private int m_nHeight = 0;
    private int m_nBlurFadeCnt = 8;
    private int m_nDupCnt = 30;
    /**
     * These defaults leave out director frames; the constructor recomputes the total as blur +
     * duplicate + director frames.
     */
    private int m_nTotalCnt = (m_nBlurFadeCnt + m_nDupCnt);
    private int m_director_frame = 25;
    private float m_alpha_scale = MASK_MAX / m_nBlurFadeCnt;

    private BlurShader m_blurShader = null;
    private BaseShader m_baseShader = null;
    private BaseMaskShader m_mask_shader = null;
    private DstShader m_dstShader = null;


    //for draw fade anim img pos
    private int m_fade_img_offx = 0;
    private int m_fade_img_offy = 0;

    /**
     * Number of proc calls so far, counting failed frames; it selects the phase and keeps growing
     * after the end is reached.
     */
    private int m_nProcIdx = 0;
    /**
     * Slot index, texture id and alpha of the latest offscreen result, which the next step reads
     * back.
     */
    private int m_last_idx = 0;
    private int m_last_tex = 0;
    private float m_last_alpha = 0;
    /**
     * Set once the final image has been built, so pri_make_last_img does its work only on the
     * first duplicate frame until flush.
     */
    private boolean m_bIsMakeImg = false;

    private int m_movie_idx = 0;

    private pngQuery m_png_dec = null;

    private String m_MovieConfig = "";
    private int m_nMovieTotal = 0;
    private int m_nStartIdx = 0;
    private int m_nXoff = 0;
    private int m_nYoff = 0;

    /**
     * With blur_cnt 8, same_cnt 30 and director_frame 25 the effect lasts 63 frames. If blur_cnt
     * is 0, m_alpha_scale keeps its field value instead of dividing by zero.
     */
    public LastBlurFadeShader(int blur_cnt, int same_cnt, int director_frame) {
        m_nBlurFadeCnt = blur_cnt;
        m_nDupCnt = same_cnt;
        m_director_frame = director_frame;
        m_nTotalCnt = (m_nBlurFadeCnt + m_nDupCnt + m_director_frame);
        if (m_nBlurFadeCnt > 0)
            m_alpha_scale = MASK_MAX / m_nBlurFadeCnt;
    }

    /**
     * Restarts the sequence from frame 0 with the same textures and shaders; an open PNG decoder
     * stays open and resumes at movie frame 0.
     */
    public void flush() {
        m_bIsMakeImg = false;
        m_nProcIdx = 0;
        m_last_idx = 0;
        m_last_tex = 0;
        m_last_alpha = 0;
        m_movie_idx = 0;
        if (m_mask_shader != null)
            m_mask_shader.flush();
    }

    /**
     * Creates the two-slot texture list and the four shaders in order and returns the first
     * negative result. Objects built before a failure stay assigned, so release() must still be
     * called.
     */
    public int init(int width, int height) {
        int ret = -1;
        m_nWidth = width;
        m_nHeight = height;

        m_tex_list = new EffectTexList3D();
        if (m_tex_list == null)
            return ret;

        ret = m_tex_list.init(mListCnt, m_nWidth, m_nHeight);
        if (ret < 0)
            return ret;

        //load base shader
        m_baseShader = new BaseShader();
        if (m_baseShader == null)
            return -1;//m_tex_list release later

        ret = m_baseShader.init(1);
        if (ret < 0)
            return ret;

        m_mask_shader = new BaseMaskShader();
        if (m_mask_shader == null)
            return -1;

        ret = m_mask_shader.init(m_nBlurFadeCnt);
        if (ret < 0)
            return ret;

        //load blur shader
        m_blurShader = new BlurShader();
        if (m_blurShader == null)
            return -1;

        ret = m_blurShader.init(1, m_nWidth, m_nHeight);
        if (ret < 0)
            return ret;

        m_dstShader = new DstShader();
        if (m_dstShader == null)
            return -1;

        ret = m_dstShader.init(1);

        return ret;
    }

    /**
     * First call (m_nProcIdx 0) blurs user_input_tex into slot 0. Later calls read the slot
     * written last time, so the blur accumulates: frame 1 reads slot 0 and writes slot 1, and
     * frame 2 reads slot 1 and writes slot 0.
     */
    private int pri_blur_fade(SurfaceTexture st, int user_input_tex, int dst_tex, boolean is_front, int dst_tex_orign_size) {
        int ret = 0;
        int idx = (m_nProcIdx & 0x1);//only blur fade have min two tex
        int blur_dst_tex = 0;
        int cur_cap_tex = 0;
        // On frame 0 no earlier result exists, so cur_cap_tex stays 0 and the user texture is
        // blurred instead.
        if (m_nProcIdx > 0) {
            int src_idx = (idx == 1) ? 0 : 1;
            cur_cap_tex = m_tex_list.get_tex_id(src_idx);
        }
        blur_dst_tex = m_tex_list.attach(idx);
        //set blur params
        GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
        if (m_nProcIdx == 0)
            ret = m_blurShader.proc(st, dst_tex_orign_size, user_input_tex, false);
        else
            ret = m_blurShader.proc(st, dst_tex_orign_size, cur_cap_tex, false);
        if (ret < 0)
            return ret;

        // Detach before the mask pass, so the masked blur is drawn to the caller's current target
        // rather than into the slot being sampled.
        m_tex_list.detach();
        //set mask params
        ret = m_mask_shader.proc(st, blur_dst_tex, false, 1.0f, 1.0f);
        if (ret < 0)
            return ret;

        pri_save_var(idx, blur_dst_tex, 0.0f);

        return ret;
    }

    private void pri_save_var(int idx, int tex, float alpha) {
        m_last_idx = idx;
        m_last_tex = tex;
        m_last_alpha = alpha;
        LogDebug.i(TAG, "save var tex_idx " + idx + " alpha " + alpha);
    }

    private int get_last_idx() {
        return m_last_idx;
    }

    private int get_last_tex() {
        return m_last_tex;
    }

    private float get_last_alpha() {
        return m_last_alpha;
    }

    //part img offset pos
    public int set_fade_img_pos(int x, int y) {
        m_fade_img_offx = x;
        m_fade_img_offy = y;
        return 0;
    }


    /**
     * Masks the last blurred texture once more and stores the result in the slot the blur phase
     * did not write last. With 8 blur frames, frame 7 ends in slot 1, so the final image goes to
     * slot 0.
     */
    private int pri_make_last_img(SurfaceTexture st, int user_input_tex, boolean is_front, int dst_tex_orign_size) {
        int ret = 0;
        if (!m_bIsMakeImg) {
            int last_tex_idx = get_last_idx();
            float last_alpha = get_last_alpha();
            int last_tex = get_last_tex();
            int idx = (last_tex_idx == 0) ? 1 : 0;
            int blur_dst_tex = m_tex_list.attach(idx);
            GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
            //set mask params
            ret = m_mask_shader.proc(st, last_tex, false, 1.0f, 1.0f);
            if (ret < 0)
                return ret;

            m_tex_list.detach();

            // The stored alpha is carried over unchanged, and from here on m_last_tex is the image
            // proc repeats on each frame.
            pri_save_var(idx, blur_dst_tex, last_alpha);

            m_bIsMakeImg = true;
        }

        return ret;
    }

    /**
     * Opens the decoder with the values from set_animation only when none exists. If open fails,
     * the decoder is dropped, so the next call tries again.
     */
    private int create_png_dec() {
        int ret = 0;
        if (m_png_dec == null) {
            m_png_dec = new pngQuery();
            if (m_png_dec == null)
                ret = -1;
            else {
                ret = m_png_dec.open(m_MovieConfig, m_nMovieTotal, m_nStartIdx, 1, m_nXoff, m_nYoff);
                if (ret < 0)
                    release_png_dec();
            }
        }

        return ret;
    }

    //draw the current animation frame
    private int draw_animation(SurfaceTexture st, int dst_tex_orign_size, boolean is_front) {
        // Draws decoder frame m_movie_idx and then advances the index, so each proc call in the
        // duplicate phase shows the next animation frame.
        int ret = 0;

        if (m_png_dec != null) {
            pngDetailDec.img_png_info imgInfo = m_png_dec.getFrame(m_movie_idx);
            if (imgInfo != null) {
                // targetWidth is the x origin. The y origin is flipped from a top-down offset to
                // GL's bottom-left origin: for m_nHeight 1280, targetHeight 100 and height 200, y
                // = 1280 - 300 = 980.
                GLES20.glViewport(imgInfo.targetWidth, m_nHeight - (imgInfo.targetHeight + imgInfo.height), imgInfo.width, imgInfo.height);
                m_dstShader.proc(st, dst_tex_orign_size, is_front, imgInfo);

                LogDebug.i(TAG, "draw animation minidx " + imgInfo.startByte + " maxidx" + imgInfo.endByte + " movieidx " + m_movie_idx + " procidx " + m_nProcIdx);
            }

            // Advances even when getFrame returns null, so a missing frame is skipped rather than
            // retried.
            m_movie_idx += 1;
        }

        return ret;
    }

    private int draw_director(SurfaceTexture st, int dst_tex_orign_size, boolean is_front, Bitmap dst_draw_director_frame) {
        int ret = 0;
        // Shown only in the last m_director_frame frames: with a total of 63 and 25 director
        // frames, that means m_nProcIdx 38 through 62.
        if (m_nProcIdx >= (m_nTotalCnt - m_director_frame) && dst_draw_director_frame != null) {
            //set pos and disp size
            m_dstShader.set_single_img_pos(m_fade_img_offx, m_fade_img_offy, dst_draw_director_frame.getWidth(), dst_draw_director_frame.getHeight(), m_nWidth, m_nHeight);
            ret = m_dstShader.proc_single_img(st, dst_tex_orign_size, is_front, 1, dst_draw_director_frame, null);
        }

        return ret;
    }

    private void release_png_dec() {
        if (m_png_dec != null) {
            m_png_dec.close();
            m_png_dec = null;
        }
    }

    //process one frame; returns 1 once all frames are done
    public int proc(SurfaceTexture st, int user_input_tex, int dst_tex, boolean is_front, int dst_tex_orign_size, Bitmap dst_draw_director_frame) {
        int ret = 0;
        // Past the last frame nothing is drawn; the decoder is freed and 1 is returned on this and
        // every later call until flush.
        if (m_nProcIdx >= m_nTotalCnt) {
            release_png_dec();
            m_nProcIdx += 1;
            return 1;//end disp due to cnt
        }

        //fade out
        if (m_nProcIdx < m_nBlurFadeCnt) {
            // Blur-phase failures still advance the counter, so a bad frame is skipped rather than
            // repeated.
            ret = pri_blur_fade(st, user_input_tex, dst_tex, is_front, dst_tex_orign_size);
            if (ret < 0) {
                LogDebug.e(TAG, "pri_blur_fade err");
                m_nProcIdx += 1;
                return ret;
            }
        }

        //get last img
        if (m_nProcIdx >= m_nBlurFadeCnt) {
            // Runs on every frame of this phase, but after the first success it only returns 0.
            ret = pri_make_last_img(st, dst_tex, is_front, dst_tex_orign_size);
            if (ret < 0) {
                LogDebug.e(TAG, "pri_make_last_img err");
                m_nProcIdx += 1;
                return ret;
            }

            // The result is ignored; without a decoder draw_animation draws nothing, and the next
            // frame tries to open it again.
            create_png_dec();

            //dup last img
            int diff_tex = get_last_tex();
            GLES20.glViewport(0, 0, m_nWidth, m_nHeight);
            // Redraws the stored final image over the full viewport, so the animation and director
            // image are layered on top of it.
            ret = m_baseShader.proc(st, dst_tex_orign_size, diff_tex, false, 1.0f, 1.0f);
            if (ret < 0) {
                LogDebug.e(TAG, "base shader duplicate proc err");
                m_nProcIdx += 1;
                return ret;
            }

            draw_animation(st, dst_tex, is_front);

            draw_director(st, dst_tex, is_front, dst_draw_director_frame);
        }

        m_nProcIdx += 1;
        return ret;
    }

    /**
     * Frees each resource that exists and nulls it, so calling it after a partial init or a second
     * time does no harm.
     */
    public void release() {
        if (m_tex_list != null) {
            m_tex_list.release();
            m_tex_list = null;
        }

        release_png_dec();

        if (m_baseShader != null) {
            m_baseShader.release();
            m_baseShader = null;
        }

        if (m_mask_shader != null) {
            m_mask_shader.release();
            m_mask_shader = null;
        }

        if (m_blurShader != null) {
            m_blurShader.release();
            m_blurShader = null;
        }

        if (m_dstShader != null) {
            m_dstShader.release();
            m_dstShader = null;
        }
    }

    /**
     * Only stored here; the values take effect when the decoder is opened, so changes made after
     * it is open have no effect until it has been released.
     */
    public void set_animation(String movie_config, int movie_total, int movie_sidx, int movie_x_offset, int movie_y_offset) {
        m_MovieConfig = movie_config;
        m_nMovieTotal = movie_total;
        m_nStartIdx = movie_sidx;
        m_nXoff = movie_x_offset;
        m_nYoff = movie_y_offset;
    }

}
