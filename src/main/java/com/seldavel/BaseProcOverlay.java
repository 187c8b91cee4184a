/*
 * Draws camera and player frames with GL shaders, both to a preview surface and into an encode
 * object. init_shader builds the shaders and texture lists that later calls use. set_display_area
 * and verify_param supply texture sizes and derive cover-scale ratios for display and encoder, and
 * display draws either source on its own. After open_encode, each record_overlay draws the camera
 * at encoder size, blends the player into the rectangle from set_player_record_area and submits
 * the frame with the encoder's time. close_encode and release free what was built, nulling each
 * field.
 */
package com.seldavel;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.hw.gles.EglCore;
import com.interf.video_cap_interf;
import com.nativecore.utils.LogDebug;
import com.renroza.BaseShader;
import com.renroza.DstShader;
import com.renroza.EffectEncode;
import com.renroza.EffectTexList3D;
import com.renroza.FadeMixShader;
import com.renroza.LastBlurFadeShader;

import java.nio.ByteBuffer;

public class BaseProcOverlay 
{
	private static final String TAG= "BaseProcOverlay";
	
	public static final int DISPLAY_CAMERA = 1;
	public static final int DISPLAY_PLAYER= 2;

	private EffectTexList3D m_com_list= null;
	private EffectTexList3D m_last_img_list= null;
	private EffectEncode m_eff_enc= null;
	private LastBlurFadeShader m_blur_fade_shader= null;
	private boolean 	m_bDebug= false;	

	/**
	 * Camera size last passed to verify_param. Both start at 0, so the first call with a real size
	 * always recomputes everything.
	 */
	private int m_nCameraW= 0;
	private int m_nCameraH= 0;
	private int m_nCameraRotate= 0;
	/**
	 * Scratch output of the five-argument pri_set_window_scale, read back right after each call.
	 */
	private float m_x_ratio= 0.0f;
	private float m_y_ratio= 0.0f;
	private int m_nDisplayW= 0;
	private int m_nDisplayH= 0;
	private int m_nEncW= 0;
	private int m_nEncH= 0;

	private int m_nCameraTextureW= 0;
	private int m_nCameraTextureH= 0;
	private int m_nPlayerTextureW= 0;
	private int m_nPlayerTextureH= 0;
	/**
	 * Cover-scale factors per axis for preview and for encoding, 1.0 until verify_param first
	 * computes them.
	 */
	private float m_display_ratio_x= 1.0f;
	private float m_display_ratio_y= 1.0f;
	private float m_enc_ratio_x= 1.0f;
	private float m_enc_ratio_y= 1.0f;

	private BaseShader m_camera_baseShader= null;
	private BaseShader m_player_baseShader= null;
	private DstShader m_dst_shader= null;

	private int m_logo_off_x= 0;
	private int m_logo_off_y= 0;
	private Bitmap m_log_bitmap= null;

	private int m_fade_img_off_x= 0;
	private int m_fade_img_off_y= 0;
	private Bitmap m_fade_img_bitmap= null;

	private int m_lyric_off_x= 0;
	private int m_lyric_off_y= 0;
	private Bitmap m_lyric_bitmap= null;

	private FadeMixShader m_fade_shader= null;
	private int m_title_off_x= 0;
	private int m_title_off_y= 0;

	private float m_title_alpha= 0.0f;
	private Bitmap m_title_bitmap= null;
	
	private int 	m_player_off_x= 0;
	private int 	m_player_off_y= 0;
	private int 	m_player_rec_w= 0;
	private int 	m_player_rec_h= 0;

	/**
	 * Timestamp of the last submitted frame, taken from the encoder's time in post_overlay or
	 * advanced in h264_last_frame.
	 */
	private long				m_last_time= 0;
	private SurfaceTexture		m_last_texture= null;	
	private boolean	m_Record_last_frame= false;
	private boolean	m_Record_wait_eof= false;
	private boolean	m_Record_last_end= false;
	private boolean	m_bMakeLastTex= false;

	/**
	 * Only stores the sizes; display uses them as the viewport for the camera or player source.
	 */
	public int set_display_area(int i_nCameraTextureW, int i_nCameraTextureH, int i_nPlayerTextureW, int i_nPlayerTextureH)
	{
		m_nCameraTextureW = i_nCameraTextureW;
		m_nCameraTextureH = i_nCameraTextureH;
		m_nPlayerTextureW = i_nPlayerTextureW;
		m_nPlayerTextureH = i_nPlayerTextureH;

		return 0;
	}

	/**
	 * Recomputes only on change. A new camera size redoes the frame buffer and both scales. A
	 * rotation, display size or encoder size change alone redoes only the scales.
	 */
	public int verify_param(int i_nDisplayW, int i_nDisplayH,
							 int i_nEncW, int i_nEncH, 
							 int i_nCameraW, int i_nCameraH, int i_nCameraRotate)
	{
		boolean restartFb= false;
		boolean restartScale= false;
		
		if(m_nCameraW != i_nCameraW || m_nCameraH != i_nCameraH)
		{
			restartFb= true;
			restartScale= true;
		}
		else if(m_nCameraRotate != i_nCameraRotate
				|| m_nDisplayW != i_nDisplayW || m_nDisplayH != i_nDisplayH
				|| m_nEncW != i_nEncW || m_nEncH != i_nEncH)
		{
			restartScale= true;
		}
		
		if(restartFb)
		{
			int newW= i_nCameraW;
			int newH= i_nCameraH;
			// A quarter-turn swaps the sides, so 1280x720 at 90 becomes 720x1280.
			if(i_nCameraRotate == 90 || i_nCameraRotate == 270)
			{
				newW= i_nCameraH;
				newH= i_nCameraW;
			}

			pri_update_frame_buf(newW, newH);
			LogDebug.i(TAG, "20161010 verify_param restartFb, cameraW "+ i_nCameraW+ " cameraH "+ i_nCameraH);
		}
		if(restartScale)
		{
			// The unswapped camera size and rotation go in, because the scaler does its own swap.
			pri_set_window_scale(i_nDisplayW, i_nDisplayH, i_nEncW, i_nEncH, i_nCameraW, i_nCameraH, i_nCameraRotate);
			m_nCameraRotate= i_nCameraRotate;
			m_nDisplayW= i_nDisplayW;
			m_nDisplayH= i_nDisplayH;
			m_nEncW= i_nEncW;
			m_nEncH= i_nEncH;
		}
		// This stores the caller's unrotated size, replacing the swapped size pri_update_frame_buf
		// just wrote, so the next comparison matches the inputs.
		if(restartFb || restartScale)
		{
			m_nCameraW= i_nCameraW;
			m_nCameraH= i_nCameraH;
		}
		return 0;
	}
	
	private void pri_set_window_scale(int i_nDisplayW, int i_nDisplayH, 
			int i_nEncW, int i_nEncH, 
			int cameraW, int cameraH, int rotate)
	{
		// The five-argument form leaves its result in shared scratch fields, so each pair must be
		// copied out before the next call overwrites it.
		pri_set_window_scale(i_nDisplayW, i_nDisplayH, cameraW, cameraH, rotate);
		m_display_ratio_x= pri_get_ratio_x();
		m_display_ratio_y= pri_get_ratio_y();

		pri_set_window_scale(i_nEncW, i_nEncH, cameraW, cameraH, rotate);
		m_enc_ratio_x= pri_get_ratio_x();
		m_enc_ratio_y= pri_get_ratio_y();
		
		LogDebug.i(TAG, "20161010 set scale disw "+ i_nDisplayW+ " dish "+ i_nDisplayH	+ " encw "+ i_nEncW+ " ench "+ i_nEncH);
		LogDebug.i(TAG, "20161010 set scale cameraw "+ cameraW+ " camerah "+ cameraH	+ " rotate "+ rotate);
		LogDebug.i(TAG, "20161010 set scale disx_ratio "+ m_display_ratio_x+ " dis_y_ratio "+ m_display_ratio_y	+ " enc_x_ratio "+ m_enc_ratio_x+ " enc_y_ratio "+ m_enc_ratio_y);
	}

	private float pri_get_ratio_x()
	{
		return m_x_ratio;
	}

	private float pri_get_ratio_y()
	{
		return m_y_ratio;
	}

	private int pri_set_window_scale(int i_nDisplayW, int i_nDisplayH, int i_nCameraW, int i_nCameraH, int i_nCameraRotate)
	{
		int realCameraW = 0;
		int realCameraH = 0;

		// Any rotation other than 0, 90, 180 or 270 leaves 0x0, which makes videoRatio NaN. The
		// comparison below is then false, giving ratio x 1.0 and ratio y 0.
		switch(i_nCameraRotate)
		{
			case	90:
			case	270:
	        {
				realCameraW = i_nCameraH;
				realCameraH = i_nCameraW;
	            break;
	        }
	        case	0:
	        case	180:
	        {
	            realCameraW= i_nCameraW;
	            realCameraH= i_nCameraH;
	            break;
	        }
	        default:
	        {
	        	realCameraW= 0;
	        	realCameraH= 0;
	            break;
	        }
		}

		double videoRatio = realCameraW * 1.0 / realCameraH;

		int resultWidth = 0;
		int resultHeight = 0;
		double framebufRatio= i_nDisplayW* 1.0/ i_nDisplayH;
		// scale the camera image to cover the whole area, keeping its aspect ratio
		if(framebufRatio < videoRatio)
		{
			// The area is narrower than the image, so height fills it and width overflows.
			resultHeight= i_nDisplayH;
			resultWidth= (int)(resultHeight* videoRatio);
		}
		else
		{
			resultWidth= i_nDisplayW;
			resultHeight= (int)(resultWidth/videoRatio);
		}

		// Example: a 720x1280 rotated image on a 1080x1080 area has videoRatio 0.5625, below 1.0,
		// so width stays 1080 and height becomes (int)(1080/0.5625) = 1920. The ratios are then
		// 1.0 and 1920/1080 ≈ 1.78, so the overflowing axis is above 1.
		m_x_ratio= (float)resultWidth/ i_nDisplayW;
		m_y_ratio= (float)resultHeight/ i_nDisplayH;
		return 0;
	}

	private int pri_update_frame_buf(int cameraW, int cameraH)
	{
		// Only records the size; no buffer is built here.
		if(m_nCameraW != cameraW || m_nCameraH != cameraH)
		{
			m_nCameraW = cameraW;
			m_nCameraH = cameraH;
		}

		return 0;
	}

	public int display(SurfaceTexture surface, int i_nDisplayType)
	{
		int nRet= 0;

		int w, h;
		float ratiox, ratioy;
		// display needs init_shader first, since the chosen shader is used without a null check.
		BaseShader PassShader= m_camera_baseShader;		
		if(i_nDisplayType == DISPLAY_CAMERA)
		{
			w= m_nCameraTextureW;
			h= m_nCameraTextureH;
			ratiox= m_display_ratio_x;
			ratioy= m_display_ratio_y;
			PassShader= m_camera_baseShader;
		}
		else
		{
			w= m_nPlayerTextureW;
			h= m_nPlayerTextureH;
			// The player is drawn unscaled, filling the whole viewport.
			ratiox= 1.0f;
			ratioy= 1.0f;
			PassShader= m_player_baseShader;
		}
	
		GLES20.glViewport(0, 0, w, h);
		nRet= PassShader.proc(surface, 0, PassShader.getTextureId(), true, ratiox, ratioy);

		return nRet;
	}
	
	public int init_shader(int i_nScaleW, int i_nScaleH,
			int i_nLimited, int i_nExtra, int i_nMode)
	{
		int rc= 0;

		// Each step returns at the first negative result. Objects made before that step stay in
		// their fields until release.
		m_blur_fade_shader= new LastBlurFadeShader(i_nLimited, i_nExtra, i_nMode);
		if(m_blur_fade_shader == null)
		{
			return -1;
		}
		rc = m_blur_fade_shader.init(i_nScaleW, i_nScaleH);
		if(rc < 0)
		{
			return rc;
		}

		m_last_img_list= new EffectTexList3D();
		if(m_last_img_list == null)
		{
			return -1;
		}
		rc = m_last_img_list.init(1, i_nScaleW, i_nScaleH);
		if(rc< 0)
		{
			return rc;
		}

		m_camera_baseShader= new BaseShader();
		if(m_camera_baseShader == null)
		{
			return -1;
		}
		//initial base shader to display camera to surface window
		rc= m_camera_baseShader.init(0);
		if(rc< 0)
		{
			return rc;
		}

		m_player_baseShader= new BaseShader();
		if(m_player_baseShader == null)
		{
			return -1;
		}
		//initial base shader to display player to surface window
		rc= m_player_baseShader.init(0);
		if(rc< 0)
		{
			return rc;
		}

		if(rc >= 0)
		{
			//initial dst shader to blend the player image into the encoded frame
			m_dst_shader= new DstShader();
			if(m_dst_shader== null)
			{
				return -1;
			}
			rc= m_dst_shader.init(0);
			if(rc< 0)
			{
				return rc;
			}
		}

		return rc;
	}

	/**
	 * Needs init_shader first. Any type other than DISPLAY_CAMERA selects the player shader.
	 */
	public int get_texture_id(int i_nDisplayType)
	{
		int textid= -1;
		if(i_nDisplayType == DISPLAY_CAMERA)
		{
			textid= m_camera_baseShader.getTextureId();
		}
		else
		{
			textid= m_player_baseShader.getTextureId();
		}
		return textid;
	}

	/**
	 * Only stores the offsets and bitmap.
	 */
	public int set_logo_info(int i_nLogoRelOffsetX, int i_nLogoRelOffsetY, Bitmap i_Bitmap)
	{
		m_logo_off_x= i_nLogoRelOffsetX;
		m_logo_off_y= i_nLogoRelOffsetY;
		m_log_bitmap= i_Bitmap;

		return 0;
	}

	public int set_fade_info(int i_nImgRelOffsetX, int i_nImgRelOffsetY, Bitmap i_Bitmap)
	{
		m_fade_img_off_x= i_nImgRelOffsetX;
		m_fade_img_off_y= i_nImgRelOffsetY;
		m_fade_img_bitmap= i_Bitmap;

		return 0;
	}

	public int set_lyric_info(int i_nImgRelOffsetX, int i_nImgRelOffsetY, Bitmap i_Bitmap)
	{
		m_lyric_off_x= i_nImgRelOffsetX;
		m_lyric_off_y= i_nImgRelOffsetY;
		m_lyric_bitmap= i_Bitmap;

		return 0;
	}

	private int create_fade_shader()
	{
		int rc= 0;
		// Builds the shader once; later calls return 0 without changes.
		if(m_fade_shader == null)
		{
			m_fade_shader= new FadeMixShader();
			if(m_fade_shader == null)
			{
				rc= -1;
			}
			else
			{
				rc= m_fade_shader.init(1);
			}
		}
		return rc;
	}

	private void release_fade_shader()
	{
		if(m_fade_shader != null)
		{
			m_fade_shader.release();
			m_fade_shader = null;
		}
	}

	private int set_fade_bitmap(SurfaceTexture hOesSurface, int nTextureId, boolean bIsFlip, int i_nDisplayW, int i_nDisplayH)
	{
		int rc= 0;

		// The fade shader exists only while a title bitmap is set: it is built on first use and
		// released once the bitmap is cleared.
		if(m_title_bitmap != null)
		{
			rc= create_fade_shader();
			if(rc== 0)
			{
				int w= m_title_bitmap.getWidth();
				int h= m_title_bitmap.getHeight();

				// GL viewports count y from the bottom, so the top offset is flipped. With display
				// height 1280, offset 100 and bitmap height 200, y is 1280-(100+200) = 980.
				GLES20.glViewport(m_title_off_x, i_nDisplayH- (m_title_off_y+ h), w, h);
				rc= m_fade_shader.proc(hOesSurface, nTextureId, bIsFlip, 1, m_title_bitmap, m_title_alpha);
			}
		}
		else
		{
			release_fade_shader();
		}
		return rc;
	}

	
	public int set_title_info(int i_nImgRelOffsetX, int i_nImgRelOffsetY, Bitmap i_Bitmap, float i_fImgAlpha)
	{
		m_title_off_x= i_nImgRelOffsetX;
		m_title_off_y= i_nImgRelOffsetY;
		m_title_bitmap= i_Bitmap;

		m_title_alpha= i_fImgAlpha;
		// Clamps alpha into 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
		if(m_title_alpha> 1.0f)
		{
			m_title_alpha= 1.0f;
		}
		if(m_title_alpha< 0.0f)
		{
			m_title_alpha= 0.0f;
		}

		return 0;
	}
	
	private int pri_camera_proc_ex(SurfaceTexture hOesSurface, int texProcTextId, boolean bNeedMirror, int dstTextid, int i_nW, int i_nH, float ratio_x, float ratio_y)
	{
		// The viewport covers the whole target, and the flag picks the mirrored or plain camera
		// pass.
		GLES20.glViewport(0, 0, i_nW, i_nH);
		int rc= 0;
		if(bNeedMirror)
		{
			rc= m_camera_baseShader.proc_mirror(hOesSurface, texProcTextId, dstTextid, true, ratio_x, ratio_y);		
		}
		else
		{
			rc= m_camera_baseShader.proc(hOesSurface, texProcTextId, dstTextid, true, ratio_x, ratio_y);		
		}

		return rc;
	}	
	
	private int h264_last_frame(SurfaceTexture hOesSurface, boolean bIsFlip, int nTextureId)
	{
		int rc = 0;
		// Once the last frame is marked done, nothing more is drawn or submitted.
		if(m_Record_last_end)
		{
			return 0;
		}

		rc= pri_record_draw_last(hOesSurface, nTextureId, bIsFlip);
		
		if(rc == 0)
		{
			// The saved time moves forward by a fixed 66,000,000 per repeated frame, so each
			// submission gets a later time than the one before.
			long recordTime= get_last_time()+ (long)(66*1000000);
			save_last_time(recordTime);
			rc= m_eff_enc.swap_enc(recordTime);
		}
		return rc;
	}

	private int pri_record_draw_last(SurfaceTexture hOesSurface, int texProcTextId, boolean bNeedMirror)
	{
		return 0;
	}

	private int create_com_framebuf(int disp_width, int disp_height)
	{
		int rc= 0;
		// Built once; later calls with another size keep the first buffer and return 0.
		if(m_com_list == null)
		{
			m_com_list= new EffectTexList3D();
			if(m_com_list== null)
			{
				rc= -1;
			}
			else
			{
				LogDebug.i(TAG, "20161011 create_com_framebuf frame buffer"+ m_com_list.hashCode());
				rc= m_com_list.init(1, disp_width, disp_height);
			}
		}
		return rc;
	}	

	
	private int pri_overlay()
	{
		int rc = 0;

		// A negative result here skips the drawing and submission in record_overlay.
		rc= m_eff_enc.make_ctx();

		return rc;		
	}

	public int set_player_record_area(int i_nAreaOffsetX, int i_nAreaOffsetY, int i_nAreaRecordW, int i_nAreaRecordH)
	{
		m_player_off_x= i_nAreaOffsetX;
		m_player_off_y= i_nAreaOffsetY;
		m_player_rec_w= i_nAreaRecordW;
		m_player_rec_h= i_nAreaRecordH;
		
		return 0;
	}
	
	private int detail_overlay(SurfaceTexture hOesSurface, SurfaceTexture hPlayerSurface, boolean i_bIsFlip)
	{
		int rc= 0;

		int encWidth= m_eff_enc.enc_width();
		int encHeight= m_eff_enc.enc_height();

		// The camera fills the encoder frame using the encoder ratios, not the preview ones.
		rc= pri_camera_proc_ex(hOesSurface, 0, i_bIsFlip, m_camera_baseShader.getTextureId(), encWidth, encHeight, m_enc_ratio_x, m_enc_ratio_y);

		if(rc>= 0)
		{
			// Same bottom-left flip: with encoder height 1280, offset 40 and area height 360, the
			// player rectangle starts at y 880.
			GLES20.glViewport(m_player_off_x, encHeight- (m_player_off_y+ m_player_rec_h), m_player_rec_w, m_player_rec_h);
			rc= m_dst_shader.proc_blend_texture(hPlayerSurface, 0, false, 0, m_player_baseShader.getTextureId());			
		}

		return rc;
	}

	private int post_overlay()
	{
		int rc = 0;
		// Saving the time lets h264_last_frame continue its timestamps from the last real frame.
		long recordTime= m_eff_enc.enc_time();
		save_last_time(recordTime);
		rc= m_eff_enc.swap_enc(recordTime);

		return rc;		
	}
	
	
	public int record_overlay(SurfaceTexture hOesSurface, SurfaceTexture hPlayerSurface, boolean i_bIsFlip)
	{	
		int rc= 0;
				
		// Without an open encoder this returns 0 and draws nothing. Otherwise each stage runs only
		// if the one before returned 0 or more.
		if(m_eff_enc == null)
		{
			return rc;
		}

		rc= pri_overlay();
		if(rc>= 0)
		{
			rc= detail_overlay(hOesSurface, hPlayerSurface, i_bIsFlip);
			if(rc>= 0)
			{
				rc= post_overlay();
			}
		}

		return rc;
	}
	
	public ByteBuffer get_vid_extra(int i_nFlag)
	{
		ByteBuffer buf= null;
		
		LogDebug.i(TAG, "get_vid_extra flag "+ i_nFlag);
		// Returns null when no encoder is open.
		if(m_eff_enc == null)
		{
			LogDebug.e(TAG, "adjust bitrate encode null i_nFlag "+ i_nFlag);
		}
		else
		{
			buf= m_eff_enc.get_vid_extra();
		}
		
		return buf;
	}

	public int adjust_bitrate(int i_nFlag, int i_rate)
	{
		int rc= 0;
		
		LogDebug.i(TAG, "adjust bitrate encode flag "+ i_nFlag+ " targetBitrate "+ i_rate);
		if(m_eff_enc == null)
		{
			// No encoder gives -1; otherwise the encoder's own result is returned.
			rc= -1;
			LogDebug.e(TAG, "adjust bitrate encode null i_nFlag "+ i_nFlag);
		}
		else
		{
			rc= m_eff_enc.adjust_bitrate(i_rate);
		}
		
		return rc;
	}
	
	private void save_last_time(long time)
	{
		m_last_time= time;
	}

	private void save_last_texture(SurfaceTexture surface)
	{
		m_last_texture= surface;
	}

	private long get_last_time()
	{
		return m_last_time;
	}

	private SurfaceTexture get_last_texture()
	{
		return m_last_texture;
	}

	public void set_animation(String i_strLeftPos,
			int i_nLeftAnimiStart, int i_nLeftAnimiEnd,
			int i_nRightAnimiStart, int i_nRightAnimiEnd)
	{
		// Needs init_shader first, since the blur shader is used unchecked.
		m_blur_fade_shader.set_animation(i_strLeftPos, i_nLeftAnimiStart, i_nLeftAnimiEnd, i_nRightAnimiStart, i_nRightAnimiEnd);
	}

	public int set_last_flag()
	{
		// Only sets the flag; pri_reset_record_val clears it on open and close.
		m_Record_last_frame= true;

		return 0;
	}

	private int pri_reset_record_val()
	{
		m_Record_last_frame= false;
		m_Record_wait_eof= false;
		m_Record_last_end= false;
		
		m_bMakeLastTex= false;
		// The blur shader exists only after init_shader, so flush is skipped before that.
		if(m_blur_fade_shader != null)
		{
			m_blur_fade_shader.flush();
		}

		return 0;
	}

	public int close_encode()
	{
		int rc= 0;

		if(m_eff_enc != null)		
		{
			// The fade shader is freed too and the record flags reset, so the next open_encode
			// starts with cleared flags.
			m_eff_enc.release();
			m_eff_enc= null;
		}
		release_fade_shader();

		
		pri_reset_record_val();
		return rc;
	}
	
	public int open_encode(EglCore shared_ctx, video_cap_interf camera_parm,
			 int frame_rate, int canvas_width, int canvas_height, int i_nRecordBitRate, int i_nSliceNum)
	{
		int rc= 0;
	
		// Any encoder already open is released first, so repeated opens keep only the newest one.
		if(m_eff_enc != null)		
		{
			m_eff_enc.release();
			m_eff_enc= null;
		}

		pri_reset_record_val();

		m_eff_enc= new EffectEncode();
		if(m_eff_enc== null)
		{
			rc= -1;
		}
		else
		{
			// rc is the encoder's init result. The object stays in m_eff_enc even when that result
			// is negative.
			rc= m_eff_enc.init(shared_ctx, camera_parm, frame_rate, canvas_width, canvas_height, i_nRecordBitRate, i_nSliceNum);
		}
		return rc;
	}
	
	public int release()
	{
		int rc= 0;

		// Each field is nulled after release, so a second call skips what is already freed.
		if(m_camera_baseShader != null)
		{
			m_camera_baseShader.release();
			m_camera_baseShader = null;
		}

		if(m_player_baseShader != null)
		{
			m_player_baseShader.release();
			m_player_baseShader= null;
		}

		if(m_dst_shader != null)
		{
			m_dst_shader.release();
			m_dst_shader = null;
		}

		// close_encode also frees the fade shader and resets the record flags.
		close_encode();
		
		if (m_last_img_list != null) 
		{
			m_last_img_list.release();
			m_last_img_list = null;
		}

		if(m_blur_fade_shader!= null)
		{
			m_blur_fade_shader.release();
			m_blur_fade_shader= null;
		}

		return rc;
	}

}
