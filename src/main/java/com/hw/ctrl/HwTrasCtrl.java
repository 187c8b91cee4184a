/*
 * Runs a hardware transcode in which a decoder's frames are drawn through OpenGL into an encoder's
 * input surface. SetHWTrasListen hands the HWListen callbacks to native code, and the test_
 * methods show the order of calls: HwTrasCreate once, HwTrasProc repeatedly, then HwTrasDetroy.
 * HwTrasCreate builds, in turn, the EGL context, the encoder with its window surface, the shader
 * with its texture, a worker thread that owns a SurfaceTexture, and a decoder writing into a
 * Surface over that texture. Each processing step drains the encoder, decodes one unit, waits for
 * the SurfaceTexture frame signal and draws that frame into the encoder surface.
 */
package com.hw.ctrl;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;

import com.ixnovia.player.AbstractHW;
import com.hw.filter.BaseDecoder;
import com.hw.filter.BaseEncoder;
import com.hw.filter.CreateFactory;
import com.hw.filter.DecodeCache;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.hw.watermark.CycleBlur;
import com.interf.HwTrasInterf;
import com.nativecore.utils.LogDebug;
import com.renroza.BaseShader;
import com.utils.thread.threadinterf;
import com.utils.thread.threadpool;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class HwTrasCtrl extends AbstractHW {

	private final static String TAG = "HwTrasCtrl";

	private final static int CREATE_SURFACETEXTURE = 1;
	private final static int RELEASE_SURFACETEXTURE = 2;

	private HWListen m_listen = null;

	private WindowSurface mEncoderSurface = null;

	private SurfaceTexture m_surTextrue = null;
	private Surface m_surface = null;

	private int mEncoderType = 0;
	private int mItemIdx = 0;
	
	private EglCore mEglCore = null;
	private BaseShader m_baseShader = null;
	
	private BaseDecoder m_decode = null;
	private BaseEncoder m_encode = null;

	private DecodeCache m_dec_cache = null;

	private Object objsync = new Object();
	/**
	 * Set by onFrameAvailable and cleared by stx_is_avail, both while holding objsync, so each
	 * frame signal is consumed once.
	 */
	private boolean m_is_avai = false;
	private threadpool m_threadpool = null;
	
	/**
	 * Counts frames swapped into the encoder surface; once it is above zero, each HwTrasProc step
	 * that runs also calls encode.
	 */
	private int m_avaicnt = 0;
	
	private int nMine = 0;
	private int nDecWidth = 0;
	private int nDecHeight = 0;
	private int nExtraSize = 0;
	private int nSpsSize = 0;
	private int nPpsSize = 0;
	/**
	 * A value of 1 selects the constant-frame-rate path in DrawProc, which re-times frames against
	 * DecodeCache target times; any other value draws each frame at its own pts.
	 */
	private int bFbrConst = 0;

	private int nEncWidth = 0;
	private int nEncHeight = 0;
	private int nEncBitsRate = 0;
	private int nEncFrameRate = 0;
	private int nEncKeyVal = 0;

	private int bIsImgBlur = 0;
	private int bIsWater = 0;
	private int nLogoCnt = 0;

	private Handle_proc m_handler = null;
	private RegistInterf m_regist = null;
	private CycleBlur m_cycleblur = null;
	private int m_texture_id = 0;
	public HwTrasCtrl(int itemidx){
		mItemIdx = itemidx;
	}
	@Override
	public int init() {

		m_listen = new HWListen(this);
		if(m_listen == null){
			return -1;
		}
		return 0;
	}

	@Override
	public int release() {

		m_listen = null;
		objsync = null;
		return 0;
	}

	@Override
	public int SethwListener() {

		if(m_listen == null){
			return -1;
		}
		
		// Returns -1 until init has created the listener; otherwise returns the native result.
		return SetHWTrasListen(m_listen);
	}

	public int test_create(int nVideoType, int nEncType) {
		// Fixes a 360x640, 30 fps output before building the pipeline; the other encoder
		// parameters keep their current field values.
		nEncWidth = 360;
		nEncHeight = 640;
		nEncFrameRate = 30;
		return m_listen.HwTrasCreate(nVideoType, nEncType);
	}

	public int test_proc() {

		return m_listen.HwTrasProc(0);
	}

	public void test_destory() {

		m_listen.HwTrasDetroy();
		return;
	}

	@Override
	public int setSurface(Surface surface) {

		return 0;
	}

	private native int SetHWTrasListen(HWListen hwtras);

	@SuppressLint("HandlerLeak")
	private class Handle_proc extends Handler implements SurfaceTexture.OnFrameAvailableListener{

		private boolean m_bIsCreated = false;
		private boolean m_bIsReleased = false;
		
		public void release_surface(){
			
			// Blocks the caller, checking every 1 ms, until handleMessage has released the
			// texture; an interrupt ends the wait without confirmation.
			Message info = obtainMessage();
			info.what = RELEASE_SURFACETEXTURE;
			
			m_handler.sendMessage(info);
			while(true){
				
				if(m_bIsReleased){
					break;
				}
				
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			
			return ;
		}
		
		public void create_surface(int textureid){

			// Cleared first so that get_texture gives null, not a stale texture, if the wait below
			// ends early.
			m_surTextrue = null;
			
			Message info = obtainMessage();
			info.what = CREATE_SURFACETEXTURE;
			info.arg1 = textureid;
			
			m_handler.sendMessage(info);
			while(true){
				
				if(this.m_bIsCreated){
					break;
				}

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

			return ;
		}
		
		public SurfaceTexture get_texture(){
			
			return m_surTextrue;
		}
		@Override
		public void handleMessage(Message info) {
			
			switch (info.what) {
				case CREATE_SURFACETEXTURE:{
					
					// arg1 carries the shader's GL texture id; the listener set next is what
					// raises m_is_avai.
					m_surTextrue = new SurfaceTexture(info.arg1);
					if(m_surTextrue == null){
						
						return ;
					}
					
					m_surTextrue.setOnFrameAvailableListener(this);
					this.m_bIsCreated = true;
					break;
				}
				case RELEASE_SURFACETEXTURE:{
										
					if(m_surTextrue != null){
						
						m_surTextrue.release();
						m_surTextrue = null;
					}

					this.m_bIsReleased = true;
					break;
				}
				
				default:
					break;
			}
			return ;
		}

		@Override
		public void onFrameAvailable(SurfaceTexture surfaceTexture) {

			// The flag is read and cleared by stx_is_avail on the polling side, so both sides lock
			// objsync.
			synchronized (objsync) {

				m_is_avai = true;
			}

			return ;
		}
	}
	
	@SuppressLint("NewApi")
	private class HWListen implements HwTrasInterf {

		public HWListen(HwTrasCtrl hwctrl) {

			m_reference = new WeakReference<HwTrasCtrl>(hwctrl);
		}

		boolean m_bIsDecEof = false;
		boolean m_bIsEncProc = false;
		boolean m_bIsTotalEof = false;

		/**
		 * Weak link to the owning controller; HwTrasCreate returns -1 once it has been collected.
		 */
		WeakReference<HwTrasCtrl> m_reference = null;

		@Override
		public int HwTrasCreate(int nVideoType, int nEncType) {

			HwTrasCtrl hw_tras = m_reference.get();
			if (hw_tras == null) {

				return -1;
			}

			// The order matters: create_encoder needs the EGL core and its makeCurrent leaves a
			// context current for the shader setup in create_texture, and create_decoder comes
			// last because it decodes into the Surface made by create_texture.
			int ret_val = hw_tras.create_egl();
			if (ret_val < 0) {

				return ret_val;
			}

			ret_val = hw_tras.create_encoder(nEncType);
			if (ret_val < 0) {

				return ret_val;
			}

			ret_val = hw_tras.create_texture();
			if (ret_val < 0) {

				return ret_val;
			}

			ret_val = hw_tras.create_decoder(nVideoType);
			if (ret_val < 0) {

				return ret_val;
			}
			
			return ret_val;
		}

		@Override
		public int HwTrasProc(int nFlag) {

			// Once encode has reported 1 (end of stream), every later call returns 1 without
			// touching the decoder.
			if (m_bIsTotalEof) {

				return 1;
			}

			int ret_val = 0;

			// Drains encoded output once any frame has been drawn; a result of 1 marks the whole
			// transcode finished.
			if (m_avaicnt > 0) {

				ret_val = m_encode.encode();
				if (ret_val < 0) {

					return ret_val;
				}
				if(ret_val == 1){

					m_bIsTotalEof = true;
				}
			}
			
			// end_proc returns 1 as written, so the step right after decoder end of stream signals
			// end of input to the encoder and clears the flag.
			if (m_bIsEncProc) {

				ret_val = this.end_proc();
				if (ret_val == 1) {

					m_encode.set_eof();
					m_bIsEncProc = false;
					LogDebug.i("HwTrasCtrl", "20160531 blur eof diff "
							+ (System.currentTimeMillis() - m_end_time));
					ret_val = 0;
				}
			}
			
			// After decoder end of stream, steps only keep draining the encoder until it reports
			// its own end.
			if (m_bIsDecEof) {

				return ret_val;
			}

			ret_val = m_decode.decode();
			if (ret_val < 0) {
				
				return ret_val;
			}
			if (ret_val == 3) {

				return ret_val;
			}
			
			long pre_time = 0;

			// Decoder codes as handled here: 18 counts as progress with nothing to draw, 1 is
			// decoder end of stream, 6 means a frame went to the Surface and must be drawn, and
			// any other value is returned.
			switch (ret_val) {
				case 18:{

					return 0;
				}		
				case 1:{

					m_bIsDecEof = true;
					m_bIsEncProc = true;
					// Start time for the log that measures how long the encoder end signal takes
					// after decoding finished.
					m_end_time = System.currentTimeMillis();
					LogDebug.i("HwTrasCtrl", "20160531 hw tras decode proc eof");
					
					return 0;
				}
				case 6:{

					pre_time = System.currentTimeMillis();
					
					// wait until the surface texture signals a new frame
					while (true) {
						
						// Polls every 1 ms; drawing before the signal could let updateTexImage
						// latch the previous image. An interrupt stops the wait and the frame is
						// drawn anyway.
						boolean tmp_bIsImg = stx_is_avail();
						if(tmp_bIsImg){

							break;
						}

						try {
							
							Thread.currentThread();
							Thread.sleep(1);
						} catch (InterruptedException e) {
							
							e.printStackTrace();
							break;
						}
					}

					pre_time = System.currentTimeMillis();

					// Uses the decoder's pts for the frame it just released.
					ret_val = DrawProc(m_decode.get_pts());
					if (ret_val < 0) {

						return ret_val;
					}
					
					pre_time = System.currentTimeMillis();

					return 0;
				}
				default:{

					return ret_val;
				}
			}
		}

		@Override
		public int HwTrasDetroy() {

			// Teardown runs from producer to consumer: the decoder stops before its Surface and
			// SurfaceTexture go, the SurfaceTexture is released on its handler thread before that
			// thread stops, and the encoder, shader and window surface are released before the EGL
			// core.
			if (m_decode != null) {

				m_decode.release();
				m_decode = null;
			}

			if (m_surface != null) {

				m_surface.release();
				m_surface = null;
			}

			if(m_handler != null){
				
				m_handler.release_surface();
			}
			
			if(m_threadpool != null){
				
				if(m_handler != null){
					
					m_threadpool.un_regist(m_handler);
					m_handler = null;
				}

				// Stops, interrupts and joins the pool thread; an interrupt during join is logged
				// and teardown continues.
				try {
					m_threadpool.stop_thread();
					m_threadpool.interrupt();
					m_threadpool.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				m_threadpool = null;
			}

			if (m_encode != null) {

				m_encode.release();
				m_encode = null;
			}
			
			if (m_baseShader != null) {

				m_baseShader.release();
				m_baseShader = null;
			}

			if (mEncoderSurface != null) {

				mEncoderSurface.release();
				mEncoderSurface = null;
			}
			if (mEglCore != null) {

				mEglCore.release();
				mEglCore = null;
			}

			return 0;
		}
		private long m_end_time = 0;

		/**
		 * Always 1 as written; HwTrasProc treats 1 as the moment to end encoding.
		 */
		private int end_proc() {

			return 1;
		}
	}

	/**
	 * Test-and-clear: returns true once per frame signal, so several signals that arrive before a
	 * check count as one.
	 */
	private boolean stx_is_avail() {
		synchronized (objsync) {

			if (m_is_avai) {

				m_is_avai = false;
				return true;
			}
		}

		return false;
	}

	private int detail_draw(long nDisPts) {
		
		// Viewport matches the encoder output size, so the texture fills the frame whatever the
		// decode size.
		GLES20.glViewport(0, 0, m_encode.get_width(), m_encode.get_height());
		// Draws the external texture into the current encoder window surface; only a non-negative
		// result delivers the frame.
		int ret_val = m_baseShader.proc(m_surTextrue, 0, m_texture_id, true, 1.0f, 1.0f);
		if (ret_val >= 0) {
			
			// EGL presentation time is in nanoseconds, so a pts of 33333 is stored as 33,333,000,
			// which treats the pts as microseconds.
			mEncoderSurface.setPresentationTime(nDisPts * 1000);
			// after_deliver advances the cache's target time, which is what moves DrawProc's
			// constant-rate loop forward.
			m_dec_cache.after_deliver();
			mEncoderSurface.swapBuffers();
			m_avaicnt++;
		}
		
		return ret_val;
		
	}
	
	private int DrawProc(long cur_time) {

		// The encoder window surface must be current before updateTexImage and the GL draw; on
		// failure its code is returned.
		int ret_val = mEncoderSurface.makeCurrent();
		if (ret_val < 0) {
			
			return ret_val;
		}
		
		// Latches the newest decoded frame into the texture; every draw below in this call reuses
		// this one image.
		m_surTextrue.updateTexImage();
		if(bFbrConst == 1){
			
			long disTime = 0, postTime = 0;
			
			// constant frame rate: draw cached frames until the target time moves past the cache
			while(true){
				
				// The loop ends when after_deliver inside detail_draw moves the target time past
				// the cache time, or when a draw fails.
				disTime = m_dec_cache.get_dst_time();
				postTime = m_dec_cache.get_cache_time();

				// A target past the cache time means no output slot falls before the next decoded
				// frame, so the loop waits for it.
				if(disTime > postTime){
					
					return 0;
				}
				
				if(disTime > cur_time){
					
					// Draws only if the target is nearer the current frame than the cached one:
					// with cur_time 100 and cache time 166, a target of 120 gives 20 < 46 and is
					// drawn at 120, while 140 gives 40 >= 26 and is left for the next frame.
					if((disTime - cur_time) >= (postTime - disTime)){
						
						LogDebug.i(TAG, "20170215 no draw dist post near, next draw, preTime " + cur_time
								+ " dstTime " + disTime + " postTime " + postTime);
						return 0;
					}
					
					ret_val = detail_draw(disTime);
					if (ret_val < 0) {

						return ret_val;
					}
					LogDebug.i(TAG, "20170215 draw dist pre near, draw now, preTime " + cur_time
							+ " dstTime " + disTime + " postTime " + postTime);
					continue;
				}
				
				// A target at or before cur_time is filled with the current frame, repeating it as
				// often as needed when decoding falls behind the output rate.
				ret_val = detail_draw(disTime);
				if (ret_val < 0) {

					return ret_val;
				}
				LogDebug.i(TAG, "20170215 draw the last time dstTime " + disTime + " preTime " + cur_time);
				continue;
			}
		}else {
			
			ret_val = detail_draw(cur_time);
		}

		return ret_val;
	}

	private int create_egl() {

		// The encoder window surface and all GL drawing use this context.
		mEglCore = new EglCore(null, 1);
		if (mEglCore == null) {

			return -1;
		}

		return 0;
	}

	private int create_encoder(int encType) {
		
		m_encode = CreateFactory.get_encode(encType, mItemIdx, mEncoderType);
		if (m_encode == null) {

			return -1;
		}
		
		m_encode.tras_enc_param(nEncWidth, nEncHeight, nEncBitsRate, nEncFrameRate, nEncKeyVal);

		int ret_val = m_encode.init();
		if (ret_val < 0) {

			return ret_val;
		}
		
		m_encode.start_record();
		// Wraps the encoder's input Surface as an EGL window, so GL draws become encoder input.
		mEncoderSurface = new WindowSurface(mEglCore, m_encode.getInputSurface(), false);
		if (mEncoderSurface == null) {

			return -1;
		}

		ret_val = mEncoderSurface.makeCurrent();
		if (ret_val < 0) {

			return ret_val;
		}

		return 0;
	}

	private int create_decoder(int nVideoType) {

		m_decode = CreateFactory.get_decode(nVideoType, mItemIdx);
		if(m_decode == null){

			return -1;
		}

		m_decode.tras_dec_info(nMine, nDecWidth, nDecHeight, 
				            nExtraSize, nSpsSize, nPpsSize, bFbrConst);
		
		m_dec_cache = new DecodeCache();
		// Pacing the cache at the encoder frame rate sets the target times used by DrawProc's
		// constant-rate path.
		m_dec_cache.set_fps(nEncFrameRate);

		// The decoder renders into m_surface, which is how decoded frames reach the SurfaceTexture
		// and its frame signal.
		int ret_val = m_decode.create(m_surface, m_dec_cache);
		if (ret_val < 0) {

			return ret_val;
		}

		return ret_val;
	}

	private int create_texture() {

		m_baseShader = new BaseShader();
		if(m_baseShader == null){

			return -1;
		}

		int ret_val = m_baseShader.init(0);
		if (ret_val < 0) {

			return ret_val;
		}

		// Besides building the Surface, this starts the worker thread and creates the
		// SurfaceTexture.
		m_surface = this.get_surface();
		if (m_surface == null) {

			return -1;
		}

		return 0;
	}
	
	private int create_pool(){
		
		m_threadpool = new threadpool();
		if(m_threadpool == null){
			
			return -1;
		}

		m_threadpool.start();
		// Polls every 1 ms until the pool thread reports it has started; an interrupt ends the
		// wait early.
		while(true){
			
			if(m_threadpool.is_started()){
				
				break;
			}
			
			try {
				
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}

		int ret_val = 0;
		
		m_regist = new RegistInterf();
		if(m_regist == null){
			
			return -1;
		}
		
		ret_val = m_threadpool.regist(m_regist);
		if(ret_val < 0){
			
			return ret_val;
		}
		
		// Waits for regist to run, so that m_handler exists before get_surface uses it.
		while(true){
			
			if(m_regist.is_regist()){
				
				break;
			}
			
			try {
				
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
		
		return ret_val;
	}
	
	/**
	 * Registration callback whose regist builds the Handle_proc; is_regist lets create_pool wait
	 * for that.
	 */
	private class RegistInterf implements threadinterf{

		private boolean m_bIsRegist = false;

		public boolean is_regist(){
			
			return m_bIsRegist;
		}

		@Override
		public int regist() {
			
			m_handler = new Handle_proc();
			if(m_handler == null){
				
				return -1;
			}
			
			m_bIsRegist = true;
			
			return 0;
		}
	}
	
	private Surface get_surface(){

		// A negative id means the shader has no texture for the SurfaceTexture to bind.
		m_texture_id = m_baseShader.getTextureId();
		if (m_texture_id < 0) {

			return null;
		}
		
		int ret_val = create_pool();
		if(ret_val < 0){
			
			return null;
		}
		
		m_handler.create_surface(m_texture_id);
		m_surTextrue = m_handler.get_texture();
		if(m_surTextrue == null){
			
			return null;
		}else{
			
			// The Surface over this texture becomes the decoder's output; HwTrasDetroy releases
			// both.
			return new Surface(m_surTextrue);
		}
	}
}
