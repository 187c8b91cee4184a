/*
 * Runs a camera effect pipeline around a RenderEffectGraph. init checks the size and creates a
 * PelnotecManager, then works out the output and detector sizes. Without a texture interface it
 * starts a render thread, and it then builds the EGL objects and the graph through syncOpenRender.
 * Each setter wraps one graph call in a Runnable, which is queued on the render thread under a
 * message id or run inline. Frames come from the graph's frame-available callback or from a
 * periodic timer, and both paths go through render_frame to render_detail. Call init first; stop
 * or release tears things down, and release runs in a fixed order.
 */
package com.alberen.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.Pelnotec.PelnotecManager;
import com.hw.gles.EglCore;
import com.hw.gles.WindowSurface;
import com.welsatix.base.MTWeakContext;
import com.nativecore.utils.LogDebug;
import com.alberen.derive.SurfaceTextureRender;
import com.alberen.derive.SurfaceTextureRenderEffect;
import com.alberen.utils.EffectParams;
import com.alberen.utils.PelnotecDetectCb;
import com.alberen.utils.FaceDetectCb;
import com.alberen.utils.RenderDetailCb;
import com.alberen.utils.RenderErrCb;
import com.utils.thread.BaseThreadEx;
import com.utils.timer.BaseTimer;
import com.utils.timer.BaseTimerTask;

import java.nio.IntBuffer;

/**
 * Owns the render thread, EGL core and window surface, effect graph, pelnotec manager and frame
 * timer. When a render thread exists, graph work is queued to it; when a texture interface is
 * given there is no thread and every call runs on the caller's thread.
 */
public class RenderManager {

	private final static String TAG = "RenderManager";

	/**
	 * These ids tag queued runnables, and several are shared: MSG_SET_BYTEDPARAMS is used by five
	 * setters, MSG_INIT_GRAPH by setUseGaussianBlur and set_graph_param, and MSG_FILL_LIGHT by
	 * both fill-light setters.
	 */
	private final static int MSG_SET_EFFECTPARAMS = 0;
	private final static int MSG_OPEN_STYLE = 1;
	private final static int MSG_INIT_GRAPH = 2;
	private final static int MSG_RENDER_FRAME = 3;
	private final static int MSG_OPEN_RENDER = 4;
	
	private final static int MSG_SETBEAUTYMODEL = 5;
	private final static int MSG_CHANGECAMERA = 6;

	
	private final static int MSG_STOP_RENDER = 7;
	private final static int MSG_RELEASE_RENDER = 8;
	
	private final static int MSG_SETBYTEDLICENSE = 9;
	private final static int MSG_SETBYTEDCOMPOSER = 10;
	private final static int MSG_SET_BYTEDPARAMS = 11;
	private final static int MSG_SET_BYTEDFILTERRESPATH = 12;
	private final static int MSG_UPDATEINTENSITY = 13;
	
	private final static int MSG_SETCAMERAPOS = 14;
	private final static int MSG_CANCEBYTEDEFFECT = 15;
	private final static int MSG_CHANGEFRAMERATE = 16;
	private final static int MSG_FILL_LIGHT = 17;

	public static void setUseAcademiaBeforeInit(boolean use){
		SurfaceTextureRenderEffect.setUseAcademiaBeforeInit(use);
	}

	private BaseThreadEx m_render_thread = null;
	private EglCore mEglCore = null;
	private WindowSurface m_eglSurface = null;
	/**
	 * Detector size defaults; init and change_param replace them with the camera size divided by
	 * pelnotec_scale, so 1280x720 gives 320x180.
	 */
	private int pelnotec_width = 320;
	private int pelnotec_height = 180;
	/**
	 * Integer division truncates, so a width of 1918 gives a detector width of 479.
	 */
	private static final int pelnotec_scale = 4;
	/**
	 * Passed to set_param as the rotation; only change_param assigns it.
	 */
	private int camera_roate = 0;
	/** The camera size and rotation that init or change_param last took. */
	private int m_nRecCameraW = 0;
	private int m_nRecCameraH = 0;
	private int m_nRecCameraR = 0;
	/**
	 * Face-detect interval passed to set_param; init overwrites the default of 4.
	 */
	private int face_detect = 4;
	/**
	 * Output size after the rotation swap in set_dst_size; set_graph_param compares old and new
	 * values of it.
	 */
	private int dst_width = 0;
	private int dst_height = 0;
	private SurfaceTexture m_surfaceTexture = null;
	private RenderErrCb m_err_cb = null;
	private RenderEffectGraph m_graph = null;
	private PelnotecManager m_pelnotecManager = null;
    /**
     * When true, m_gl_timer drives frames at m_nFrameRt and the frame-available callback draws
     * nothing.
     */
    private boolean m_isUseTimer = false ;
    /**
     * Frames per second; the timer period is 1000 / m_nFrameRt ms, so 15 gives 66 ms.
     */
    private int m_nFrameRt = 15;
    private BaseTimer m_gl_timer = null;
    /**
     * Set by init when a model path is given; open checks it before accepting a nonzero mode, and
     * change_param checks it before resizing the detector.
     */
    private boolean m_bIsSupportPelnotec = false;
    /**
     * Model path kept from init so change_param can call set_param again with a new size.
     */
    private String m_strPelnotecModel = "";


	/**
	 * syncOpenRender reads it only when it creates the graph, so setContext has to come before
	 * init.
	 */
	private MTWeakContext mWeakContext;

    /**
     * Only stores settings; no thread, EGL object or graph exists until init.
     */
    public RenderManager(RenderErrCb err_cb,boolean isUseTimer,int nFrameRt) {
    	m_err_cb = err_cb;
        m_isUseTimer = isUseTimer;
        m_nFrameRt = nFrameRt;
    }

    public void setContext(Context context){
    	mWeakContext = new MTWeakContext(context);
	}

    //设置是否使用高斯模糊
    public void setUseGaussianBlur(boolean enable, GaussianBlurCallback gaussianBlurCallback){
    	// If the graph does not exist yet this does nothing, so it needs a successful init first.
    	final Runnable runnable = () -> {
			if (null != m_graph) {
				m_graph.setUseGaussianBlur(enable, gaussianBlurCallback);
			}
		};

		if (null != m_render_thread) {
			m_render_thread.AsyncQueueEvent(MSG_INIT_GRAPH, runnable);
		}else {
    		runnable.run();
		}
	}

    /**
     * Only the type is logged, but both codes reach the callback: -100 with -101..-104 for EGL
     * steps, -1 with -2/-3 for graph creation or params, -900 for open, -200 for shader reload.
     */
    private void pri_err_cb(int i_typeErr,int i_nErr) {
    	LogDebug.e(TAG,"pri_err_cb: i_nErr:"+i_typeErr);
    	if (m_err_cb != null) {
    		m_err_cb.onErr(i_typeErr,i_nErr);
    	}
    }

    /**
     * Becomes true only at the end of a successful syncOpenRender; stop and release clear it, and
     * render_detail and changeFrameRt do nothing while it is false.
     */
    private boolean m_bValid = false;
    
    /**
     * Given to the graph through setRenderCb in syncOpenRender.
     */
    private RenderDetailCb m_render_cb = new RenderDetailCb() {
		
		@Override
		public void onFrameAvaiable() {
			// with a timer, frames are driven by the timer instead
            if (!m_isUseTimer) {
            	render_frame();
            }
            
		}

		@Override
		public PelnotecManager.PelnotecMask onDetectPelnotec() {
			// m_pelnotecManager is created in init and cleared in release.
			return m_pelnotecManager.detect();
		}

		@Override
		public void onUpdateTexImage(float[] transform) {
		}
	};

	/**
	 * With a render thread it needs a live surface made current, draws, and swaps only once the
	 * graph reports it is ready. With a texture interface and no thread, it skips makeCurrent and
	 * swap and only draws.
	 */
	private void render_detail() {
		if (!m_bValid) {
			LogDebug.i(TAG,"bValid false not render frame");
    		return;
    	}
		final long t1 = System.currentTimeMillis();
        if (m_render_thread != null) {
        	if (m_eglSurface == null) {
        		return;
        	}
        	if (m_eglSurface.makeCurrent() < 0) {
        		pri_err_cb(-100,-102);
        		return;
        	}
        }
        final long t2 = System.currentTimeMillis();
        // A failed draw reports -104 and returns before any swap.
        if (m_graph.draw() < 0) {
        	pri_err_cb(-100,-104);
        	return;
        }
        final long t3 = System.currentTimeMillis();
        boolean rect = false;
        // Not ready is not an error: nothing is presented and no callback is made.
        if (m_graph.IsDrawReady()) {
            if (m_render_thread != null) {
                LogDebug.i(TAG, "20171110 swapbuffer");
                rect = m_eglSurface.swapBuffers();
                LogDebug.i(TAG, "20171110 swapbuffer out");
                if (!rect) {
                    pri_err_cb(-100, -103);
                    return;
                }
            }
        } else {
            LogDebug.i(TAG,"20170509 not swapbuffer");
        }
        final long t4 = System.currentTimeMillis();
        LogDebug.i(TAG,"20170508 graph draw total "+  (t4-t1) + " makecurrent " + (t2-t1) + " draw " + (t3 - t2)+ " swap " + (t4-t3));
	}

    public void setEffectParams(final EffectParams params){
    	final Runnable runnable= () -> {
    		if (m_graph != null) {
    			m_graph.setEffectParams(params);
    		}
    	};
    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_SET_EFFECTPARAMS, runnable);
		}else {
			runnable.run();
		}
    }
    
    //模式 0:普通
    public void open(final int mode,final String sdcardRealPath) {
    	// The check runs on the caller's thread, so a rejected mode is never queued.
    	if (!m_bIsSupportPelnotec && (mode != 0)) {
            LogDebug.e(TAG,"not support pelnotec");
    		return;
    	}
    	final Runnable runnable = () -> {
    		if (m_graph != null) {
    			int i_result = m_graph.open(mode,sdcardRealPath);
    			if (i_result < 0) {
    				pri_err_cb(-900,i_result);
    			}
    		}
    	};

        if (m_render_thread != null) {
        	m_render_thread.AsyncQueueEvent(MSG_OPEN_STYLE, runnable);
        }else {
        	runnable.run();
        }
    }

    @RequiresApi(15)
    private int setEglChange(final int newWidth, final int newHeight,final int old_width,final int old_height) {
    	int i_result = 0;
        if (isEglSurfaceChange(old_width, old_height, newWidth, newHeight) && m_render_thread != null && m_eglSurface != null) {
            m_eglSurface.release();
            m_eglSurface = null;
            mEglCore.makeNothingCurrent() ;
            LogDebug.i(TAG, "change param, m_eglSurface release and create now");
            // when the size changes, the surface has to be released and created again
            m_eglSurface = new WindowSurface(mEglCore, m_surfaceTexture, false);
            i_result = m_eglSurface.makeCurrent();
        }
        return i_result;
    }

    @RequiresApi(15)
    private void set_graph_param(final int old_width,final int old_height,final int newWidth, final int newHeight) {
    	// if the size changed, recreate the egl surface, then reset the graph params
    	final Runnable runnable = () -> {
			int i_result = setEglChange(newWidth, newHeight, old_width, old_height);
            if (i_result < 0) {
                pri_err_cb(-100, -101);
                return;
            } else {
                LogDebug.i(TAG,"change param, graph set");
                // Uses the field values at run time, so any change_param that has already returned
                // is seen here.
                i_result = m_graph.set_param(dst_width, dst_height, camera_roate, face_detect, pelnotec_width, pelnotec_height);
                if (i_result < 0) {
                    pri_err_cb(-1, -3);
                    return;
                }
            }
        };

        if (m_render_thread != null) {
            m_render_thread.AsyncQueueEvent(MSG_INIT_GRAPH, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Both the frame-available callback and each timer tick call this. Timer mode queues with
     * AsyncQueueClearEvent; callback mode queues with AsyncQueueEvent.
     */
    public void render_frame() {
    	Runnable runnable = new Runnable() {
    		public void run() {
    			render_detail();
    		}
    	};
    	
    	if (m_render_thread != null) {
    		if (m_isUseTimer) {
    			m_render_thread.AsyncQueueClearEvent(MSG_RENDER_FRAME, runnable);
    		}else {
    			m_render_thread.AsyncQueueEvent(MSG_RENDER_FRAME, runnable);
    		}
    	}else {
    		runnable.run();
    	}
    }

    /**
     * Queued with SyncQueueEvent, unlike the setters. The order matters: the EGL core and surface
     * (thread only) are made current before the graph is built, and m_bValid is set only after
     * create_effect_graph and set_param both succeed.
     */
    private void syncOpenRender(final SurfaceTexture surfaceTexuture, final FaceDetectCb cb, final SurfaceTextureRender.TextureInterface ti) {
    	LogDebug.i(TAG, "20170427 sync open render enter");
    	final Runnable runnable = () -> {
			LogDebug.i(TAG, "20170427 sync open run enter");
			if (m_render_thread != null) {
				// flag 1: recordable
				mEglCore = new EglCore(null, 1);
				if (mEglCore == null) {
					pri_err_cb(-100, -101);
					return;
				}
				m_eglSurface = new WindowSurface(mEglCore, surfaceTexuture, false);
				if (m_eglSurface.makeCurrent() < 0) {
					pri_err_cb(-100, -102);
					return;
				}
			}

			m_graph = new RenderEffectGraph();
			m_graph.setTextureInterface(ti);
			m_graph.setRenderCb(m_render_cb);
			m_graph.setErrCb(m_err_cb);
			// The beauty flags are read here only, so setBeautyFlags after init does not reach the
			// graph.
			m_graph.setBeautyFlags(m_BeautyFlags);

			if (null != mWeakContext) {
				m_graph.setContext(mWeakContext.getContext());
			}

			int i_result = m_graph.create_effect_graph(cb);
			if (i_result < 0) {
				pri_err_cb(-1, -2);
				return;
			} else {
				LogDebug.i(TAG, "20170427 sync open run end");
				i_result = m_graph.set_param(dst_width, dst_height, camera_roate, face_detect, pelnotec_width, pelnotec_height);
				if (i_result < 0) {
					pri_err_cb(-1, -3);
					return;
				} else {
					m_bValid = true;
					// The timer starts only once the graph is valid, so early ticks never meet a
					// half-built graph.
					if (m_isUseTimer) {
						priProcTimer(m_nFrameRt);
					}
				}
			}
		};

    	if (m_render_thread != null) {
    		m_render_thread.SyncQueueEvent(MSG_OPEN_RENDER, runnable);
		}else {
			runnable.run();
		}
    }

    
    /**
     * Returns -1 only for a rate of 0 or less. Otherwise it returns 0 even when the queued
     * runnable later finds the graph invalid and keeps the old rate.
     */
    public int changeFrameRt(final int frameRt) {
    	if (frameRt <= 0 ) {
    		LogDebug.e(TAG,"changeFrameRt error "+frameRt);
    		return -1;
    	}
    	final Runnable runnable = () -> {
			if (!m_bValid) {
				LogDebug.i(TAG,"bValid false not change frameRate");
				return;
			}
			m_nFrameRt = frameRt;
			LogDebug.e(TAG,"changeFrameRt the new frameRt is "+frameRt);
			if (m_isUseTimer) {
				priProcTimer(m_nFrameRt);
			}
		};
    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_CHANGEFRAMERATE, runnable);
		}else {
			runnable.run();
		}
		return 0;
    }

    /**
     * Any running timer is released first, so only one timer drives frames. The period is integer
     * milliseconds: 30 gives 33 ms, and a rate above 1000 gives 0.
     */
    private void priProcTimer(int frameRt) {
    	if (m_gl_timer != null) {
    		m_gl_timer.release();
    		m_gl_timer = null;
    	}
    	if (m_gl_timer == null) {
    		m_gl_timer = new BaseTimer();
			m_gl_timer.schedule(new BaseTimerTask() {

				@Override
				public void run() {
					// A tick only calls render_frame, so the drawing itself still goes through the
					// render thread queue.
					render_frame();
				}
			},0, (1000 / frameRt));
    	}
	}
    
    /**
     * Teardown runs in reverse order of creation, with the timer first so no tick queues a frame
     * against released objects.
     */
    private void syncReleaseRender() {
    	LogDebug.i(TAG, "20170427 sync release render enter");
    	final Runnable runnable = () -> {
			m_bValid = false;
			if (m_gl_timer != null) {
				m_gl_timer.release();
				m_gl_timer = null;
			}
			if (m_graph != null) {
				m_graph.release();
				m_graph = null;
			}
			if (m_eglSurface != null) {
				m_eglSurface.release();
				m_eglSurface = null;
			}
			if (mEglCore != null) {
				mEglCore.release();
				mEglCore = null;
			}
			LogDebug.i(TAG, "20170427 sync release render run end");
		};

    	if (m_render_thread != null) {
    		m_render_thread.SyncQueueEvent(MSG_RELEASE_RENDER, runnable);
		}else {
			runnable.run();
		}
    }

    /**
     * Needs m_pelnotecManager, which exists only from init until release.
     */
    private int set_pelnotec_manager(String pelnotec_bin_path, int width, int height) {
    	return m_pelnotecManager.set_param(pelnotec_bin_path,width,height);
    }

    /**
     * Always returns 0.
     */
    private int startRenderThread() {
    	m_render_thread = new BaseThreadEx();
    	m_render_thread.start();
    	return 0;
    }
    
    private void closeRenderThread() {
    	if (m_render_thread != null) {
    		m_render_thread.release();
    		m_render_thread = null;
    	}
    }

    public int push_yuv(byte[] data,int width,int height,int rotation ,long timestamp) {
    	return push_yuv(data, width, height, rotation , timestamp, null);
    }
    
    /**
     * Runs on the calling thread with no queueing; valid only while m_pelnotecManager exists.
     */
    public int push_yuv(byte[] data,int width,int height,int rotation ,long timestamp,float[] tex_matrix) {
    	return m_pelnotecManager.push_yuv(data, width, height, rotation, timestamp, tex_matrix);
    }

    /*
     * Applies a new camera size; with a rotation of 90 or 270 the output
     * width and height are swapped, and the egl surface is recreated when
     * the output size changes.
     * */
    @TargetApi(15)
	public int change_param(final int newWidth, final int newHeight,final int newRotate) {
    	// The old output size is captured before set_dst_size overwrites it. Example: previous dst
    	// 1280x720, new camera 1280x720 with rotation 90, so dst becomes 720x1280 and the EGL
    	// surface is recreated. Returns 0 on no change, -1 for a bad size, or the detector error.
    	int old_width = dst_width;
		int old_height = dst_height;

		if (newWidth <= 0 || newHeight <= 0) {
			return -1;
		}

		// Compares raw camera values, not dst, so the same size with a new rotation still counts
		// as a change.
		if ((newWidth == m_nRecCameraW) && (newHeight == m_nRecCameraH) && (newRotate == m_nRecCameraR)) {
			LogDebug.i(TAG, "not change param, w " + newWidth + " h " + m_nRecCameraH + " r " + m_nRecCameraR);
			return 0;
		}

		LogDebug.i(TAG, "change param, old w " + m_nRecCameraW + " old h " + m_nRecCameraH + " old r " + m_nRecCameraR);
		int i_result = 0;
		if (m_bIsSupportPelnotec) {
			// The detector is resized first; on failure it returns before any stored size or
			// rotation changes.
			i_result = set_pelnotec_manager(m_strPelnotecModel, newWidth / pelnotec_scale, newHeight / pelnotec_scale);
			if (i_result < 0) {
				return i_result;
			}
			m_bIsSupportPelnotec = true;
		}

		// save the new camera size
		m_nRecCameraW = newWidth;
		m_nRecCameraH = newHeight;
		m_nRecCameraR = newRotate;
		LogDebug.i(TAG, "change param, new w " + m_nRecCameraW + " new h " + m_nRecCameraH + " new r " + m_nRecCameraR);

		pelnotec_width = newWidth / pelnotec_scale;
		pelnotec_height = newHeight / pelnotec_scale;
		camera_roate = newRotate;
		set_dst_size(newWidth, newHeight, newRotate);

		set_graph_param(old_width, old_height, dst_width, dst_height);
		return i_result;
	}

	@SuppressLint("NewApi")
	private void set_dst_size(int newWidth, int newHeight, int newRotate) {
		dst_width = newWidth;
		dst_height = newHeight;

		if (newRotate == 90 || newRotate == 270) {
			dst_width = newHeight;
			dst_height = newWidth;
		}

		if (m_surfaceTexture != null) {
			m_surfaceTexture.setDefaultBufferSize(dst_width, dst_height);
		}
	}
    
    /**
     * Like the other graph setters, it does nothing before init or after stop, because m_graph is
     * null then.
     */
    public void setBeautyModelPath(final String filePath) {
    	final Runnable runnable = () -> {
    		if (m_graph != null) {
    			m_graph.setBeautyModelPath(filePath);
    		}
    	};
    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_SETBEAUTYMODEL, runnable);
    	}else {
    		runnable.run();
    	}
    }

    /**
     * Queued under the shared MSG_SET_BYTEDPARAMS id, with the node and update setters below.
     */
    public void setBytedImageRotate(final int rotation){
		final Runnable runnable = () -> {
			if (m_graph != null) {
				m_graph.setBytedImageRotate(rotation);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, runnable);
		}else {
			runnable.run();
		}
	}

	public void setBytedLicensePath(final String filePath){
    	final Runnable runnable = ()->{
    		if (m_graph != null) {
				m_graph.setBytedLicencePath(filePath);
			}
		};
    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_SETBYTEDLICENSE, runnable);
    	}else {
    		runnable.run();
    	}
	}

	public void setBytedComposerPath(final String composerPath){
    	final Runnable runnable = ()->{
    		if (m_graph != null) {
    			m_graph.setBytedComposerPath(composerPath);
    		}
    	};
    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_SETBYTEDCOMPOSER, runnable);
    	}else {
    		runnable.run();
    	}
	}
	
	
	/**
	 * Queued with AsyncQueueClearEvent under its own id, as are updateFilterIntensity and
	 * setCameraPostion.
	 */
	public void setFilterResourcePath(final String path){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.setFilterResPath(path);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueClearEvent(MSG_SET_BYTEDFILTERRESPATH, r);
		}else {
			r.run();
		}
	}
	
	public void updateFilterIntensity(final int index,final float value){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.updateFilterIntensity(index, value);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueClearEvent(MSG_UPDATEINTENSITY, r);
		}else {
			r.run();
		}
	}

	public void setComposerNodes(final String[] nodes){
		final Runnable runnable = ()->{
			if (m_graph != null) {
				m_graph.setComposerNodes(nodes);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, runnable);
		}else {
			runnable.run();
		}
	}

	public void setInitComposerNodes(final String[] nodes){
		final Runnable runnable = ()->{
			if (m_graph != null) {
				m_graph.setInitComposerNodes(nodes);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, runnable);
		}else {
			runnable.run();
		}
	}
	
	/**
	 * The boolean is passed to the graph unchanged; its meaning is defined there.
	 */
	public void setCameraPostion(final boolean position){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.setCameraPostion(position);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueClearEvent(MSG_SETCAMERAPOS, r);
		}else {
			r.run();
		}
	}
	
	public void updateComposerNodes(final String path,final String key ,final float value){
		final Runnable runnable = ()->{
			if (m_graph != null) {
				m_graph.updateComposerNodes(path, key, value);
			} 
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, runnable);
		}else {
			runnable.run();
		}
	}
	
	public void updateInitComposerNodes(final String path,final String key ,final float value){
		final Runnable runnable = ()->{
			if (m_graph != null) {
				m_graph.updateInitComposerNodes(path, key, value);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_BYTEDPARAMS, runnable);
		}else {
			runnable.run();
		}
	}
	
	/**
	 * Has its own id, MSG_CANCEBYTEDEFFECT.
	 */
	public void cancelBeautyEffect(){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.cancelBeautyEffect();
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_CANCEBYTEDEFFECT, r);
		}else {
			r.run();
		}
	}

	/**
	 * A negative graph result is reported as type -200 with that result, and the caller is not
	 * told in any other way.
	 */
	public void reloadLiquifyShader(final String path){
		final Runnable runnable = ()->{
			if (m_graph  != null) {
				int ret =  m_graph.reloadLiquifyShader(path);
				if (ret < 0) {
					pri_err_cb(-200,ret);
                    LogDebug.e(TAG,"reloadLiquifyShader error");
				}
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_SET_EFFECTPARAMS, runnable);
		}else {
			runnable.run();
		}
	}
	
	/**
	 * Shares MSG_FILL_LIGHT with setFillLightLevel.
	 */
	public void setFillLight(final boolean enable){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.setFillLight(enable);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_FILL_LIGHT, r);
		}else {
			r.run();
		}
	}

	public void setFillLightLevel(final float level){
		Runnable r = () ->{
			if (m_graph != null) {
				m_graph.setFillLightLevel(level);
			}
		};
		if (m_render_thread != null) {
			m_render_thread.AsyncQueueEvent(MSG_FILL_LIGHT, r);
		}else {
			r.run();
		}
	}

    /**
     * With no texture interface, init starts its own render thread and EGL objects.
     */
    public int init(SurfaceTexture surfaceTexuture,int newWidth, int newHeight,int newRotate,FaceDetectCb cb,int face_detect_interval,String pelnotec_bin_path,PelnotecDetectCb pelnotec_cb) {
    	return init(surfaceTexuture, newWidth, newHeight, newRotate, cb, face_detect_interval, pelnotec_bin_path, pelnotec_cb, null);
    }
    
    @TargetApi(15)
	public int init(SurfaceTexture surfaceTexuture,int newWidth, int newHeight,int newRotate,FaceDetectCb cb,int face_detect_interval,String pelnotec_bin_path,PelnotecDetectCb pelnotec_cb,SurfaceTextureRender.TextureInterface ti) {
    	int i_result = -1;
    	// Returns -1 below API 18 before any state is touched.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LogDebug.e(TAG,"sdk int < JELLY_BEAN_MR2 eglcore not support");
    		return i_result;
    	}
    	
    	// It needs either a SurfaceTexture or a texture interface; with only the interface,
    	// set_dst_size applies no buffer size.
    	if ((surfaceTexuture == null && ti == null) || newWidth <= 0 || newHeight <= 0) {
    		return i_result;
    	}
    	// The camera values are recorded first, so a later change_param with the same values
    	// returns 0 and changes nothing.
    	m_nRecCameraW = newWidth;
    	m_nRecCameraH = newHeight;
    	m_nRecCameraR = newRotate;

    	m_surfaceTexture = surfaceTexuture;

    	// The manager is created before any thread, so an early failure here leaves no render
    	// thread running.
    	m_pelnotecManager = new PelnotecManager(pelnotec_cb);
    	i_result = m_pelnotecManager.init();
    	if (i_result < 0) {
    		return i_result;
    	}
    	
    	pelnotec_width = newWidth / pelnotec_scale;
    	pelnotec_height = newHeight / pelnotec_scale;

    	this.face_detect = face_detect_interval;

    	set_dst_size(newWidth, newHeight, newRotate);

    	// A null, empty or literal "NULL" path means no pelnotec model.
    	if (pelnotec_bin_path != null && !pelnotec_bin_path.equals("") && !pelnotec_bin_path.equals("NULL")) {
    		i_result = set_pelnotec_manager(pelnotec_bin_path, pelnotec_width, pelnotec_height);
    		if (i_result < 0) {
    			return i_result;
    		}
    		m_bIsSupportPelnotec =true;
            m_strPelnotecModel = pelnotec_bin_path;
    	}else {
            LogDebug.i(TAG,"not support pelnotec");
    		m_bIsSupportPelnotec = false;
    	}
    	
    	// without an external texture interface, rendering runs on its own thread
    	if (ti == null) {
			i_result = startRenderThread();
			if (i_result < 0) {
				return i_result;
			}
		}
    	// A failure inside syncOpenRender goes to the error callback and leaves m_bValid false; it
    	// does not change what init returns.
    	syncOpenRender(surfaceTexuture, cb, ti);
    	if (!m_bIsSupportPelnotec) {
    		// Without pelnotec only mode 0 is accepted by open, so it is opened right away.
    		open(0,"");
    	}
    	// Holds the last result of startRenderThread or set_pelnotec_manager, which is 0 or above on
    	// this path.
    	return i_result;
    }
    
    /**
     * False when the old size is unknown (0 or below, as before the first real size) or unchanged.
     * Example: old 1280x720 to new 720x1280 gives true.
     */
    private boolean isEglSurfaceChange(int old_width, int old_height, int newWidth, int newHeight)
    {
    	return !(old_width <= 0 || old_height <= 0) && !((old_width == newWidth) && (old_height == newHeight));
    }

	/**
	 * Read only by syncOpenRender when it builds the graph.
	 */
	private int m_BeautyFlags = 0;

	public int getBeautyFlags() {
		return m_BeautyFlags;
	}

	public void setBeautyFlags(int flags) {
		this.m_BeautyFlags = flags;
	}

	public void changeCamera() {
		final Runnable runnable = () -> {
			if (m_graph != null) {
				m_graph.changeCamera();
			}
			LogDebug.i(TAG, "changeCamera end");
		};

    	if (m_render_thread != null) {
    		m_render_thread.AsyncQueueEvent(MSG_CHANGECAMERA, runnable);
		}else {
			runnable.run();
		}
	}

	/**
	 * Reads m_graph on the calling thread; returns null before the graph exists or after stop or
	 * release.
	 */
	public SurfaceTexture getSurfaceTexture() {
    	if (m_graph != null) {
    		return m_graph.getSurfaceTexture();
    	}
		return null;
	}

	/**
	 * Frees the timer, graph and window surface but keeps the EGL core, render thread and pelnotec
	 * manager. Afterwards the setters do nothing, because m_graph is null.
	 */
	public void stop() {
		LogDebug.i(TAG,"stop enter");
		final Runnable runnable = () -> {
			m_bValid = false;
			LogDebug.i(TAG,"timer stop enter");
			if (m_gl_timer != null) {
				m_gl_timer.release();
				m_gl_timer = null;
			}
			if (m_graph != null) {
				m_graph.release();
				m_graph = null;
			}
			if (m_eglSurface != null) {
				m_eglSurface.release();
				m_eglSurface = null;
			}
			LogDebug.i(TAG,"timer stop end");
		};

    	if (m_render_thread != null) {
    		m_render_thread.SyncQueueEvent(MSG_STOP_RENDER, runnable);
		}else {
			runnable.run();
		}
		LogDebug.i(TAG,"stop end");
	}
    
    /**
     * The pelnotec manager is released last, after the render thread is closed.
     */
    public void release() {
		LogDebug.i(TAG,"release enter");
		// Render resources are freed on the render thread before that thread is closed; the pelnotec
		// manager goes last.
		syncReleaseRender();
		LogDebug.i(TAG,"syncReleaseRender end");
		closeRenderThread();
		LogDebug.i(TAG,"closeRenderThread end");
		if (m_pelnotecManager != null) {
			m_pelnotecManager.release();
			m_pelnotecManager = null;
		}
		m_surfaceTexture = null;
		LogDebug.i(TAG,"release end");
	}
    
    /**
     * Valid only between init and release, when m_pelnotecManager exists.
     */
    public int detectPelnotec(IntBuffer face_rgba_buffer,int width,int height) {
    	// Runs on the calling thread and returns the manager's result unchanged.
    	return m_pelnotecManager.detect(face_rgba_buffer,width,height);
    }

    /**
     * Returns the fixed divisor 4 used to compute the detector size from the camera size.
     */
    public int getPelnotecScale() {
		return pelnotec_scale;
	}

    //high level callback
    public interface GaussianBlurCallback {
		void onBlurStarted();
		void onBlurStoped();
	}
}
