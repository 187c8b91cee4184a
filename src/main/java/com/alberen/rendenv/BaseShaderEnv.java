/*
 * Runs a list of draw listeners through a three-stage frame on an EGL window surface. draw makes
 * the surface current and clears it, then calls onDrawBefore on each listener, then onDrawFrame,
 * then onDrawAfter. It then sets the presentation time when encoding and swaps buffers. A negative
 * result at any stage skips the later stages.
 */
package com.alberen.rendenv;

import android.opengl.GLES20;

import com.hw.gles.WindowSurface;

import java.util.ArrayList;

public class BaseShaderEnv {
    private static final String TAG = "BaseShaderPlug";

    /**
     * Bit flags passed to draw: PLUG_3D adds depth clearing and PLUG_ENCODE sets a presentation
     * time before the swap.
     */
    public static final int PLUG_DISPLAY = 0x01;
    public static final int PLUG_ENCODE = 0x02;
    public static final int PLUG_3D = 0x04;

    public interface shader_plug_cb{
        public int onDrawBefore(int flags);
        public int onDrawFrame();
        public int onDrawAfter();

        public long get_encode_time();
    }

    private ArrayList<shader_plug_cb> m_cb_list = new ArrayList<>();

    public void set_listener(shader_plug_cb listener){
        m_cb_list.add(listener);
    }

    private int drawBefore(int flags, WindowSurface eglSurface){
        int ret = 0;
        ret = eglSurface.makeCurrent();
        if (ret < 0) {
            return ret;
        }

        // The clear to transparent black runs before any listener draws, so nothing is left over
        // from the previous frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        if ((flags & PLUG_3D) != 0){
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        } else {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        // Stops at the first negative result, so later listeners skip onDrawBefore and draw
        // returns that value.
        for (int i = 0; i < m_cb_list.size(); ++i){
            shader_plug_cb shader = m_cb_list.get(i);
            ret = shader.onDrawBefore(flags);
            if (ret < 0){
                break;
            }
        }
        return ret;
    }

    private int drawAfter(int flags, WindowSurface eglSurface){
        int ret = 0;
        for (int i = 0; i < m_cb_list.size(); ++i) {
            shader_plug_cb shader = m_cb_list.get(i);
            ret = shader.onDrawAfter();
            if (ret < 0) {
                break;
            }
        }

        // The time comes from the first listener only and is multiplied by 1,000,000, so 40 ms
        // becomes 40,000,000 ns.
        if ((flags&PLUG_ENCODE) != 0 && m_cb_list.size() > 0){
            eglSurface.setPresentationTime(m_cb_list.get(0).get_encode_time()*1000*1000);
        }
        // The swap runs even when an onDrawAfter call failed.
        eglSurface.swapBuffers();
        return ret;
    }

    private int drawFrame(){
        int ret = 0;
        // Does not stop on failure; only the last listener's result is returned.
        for (int i = 0; i < m_cb_list.size(); ++i) {
            shader_plug_cb shader = m_cb_list.get(i);
            ret = shader.onDrawFrame();
        }
        return ret;
    }

    public int draw(int flags, WindowSurface eglSurface){
        int ret = 0;
        // With no listeners, draw returns -1 without making the surface current or clearing it.
        if (m_cb_list.size() <= 0){
            ret = -1;
        } else{
            ret = drawBefore(flags,eglSurface);
            if (ret >= 0) {
                ret = drawFrame();
                if (ret >= 0) {
                    ret = drawAfter(flags,eglSurface);
                }
            }
        }
        return ret;
    }

    public int init(){
        return 0;
    }

    public int release(){
        if (m_cb_list != null) {
            m_cb_list.clear();
            m_cb_list = null;
        }
        return 0;
    }
}
