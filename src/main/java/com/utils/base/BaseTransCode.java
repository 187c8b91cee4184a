/*
 * Runs a transcode or processing job through a UIControl, and relays its events to an optional
 * transcode_listen. init creates the control and hooks up the internal ControlInterf. Either begin
 * overload then calls create_ex, sets a data source and calls prepareAsync. When the control
 * reports prepared, the internal listener calls start. Completion and errors go to the outside
 * listener if one is set; otherwise they reset the control. release drops the control, after which
 * the public methods return their "not ready" values.
 */
package com.utils.base;

import android.view.SurfaceHolder;

import com.interf.ControlInterf;
import com.nativecore.utils.LogDebug;
import com.seldavel.UIControl;

public class BaseTransCode{
    private static final String TAG = "BaseTransCode";

    public static interface transcode_listen{
        public void onTransCodePrepared(int width, int height);
        public void onTransCodeComplete();
        public void onTransCodeInfo(int what, int extr);
        public void onTransCodeErr(int what, int extr);
    }

    /**
     * Null before init and after release. The getters and begin check it, and return -1 (0 for
     * get_state) when it is missing.
     */
    private UIControl    m_ui_ctrl     = null;
    private UrlAttr      m_url_attr    = null;

    /**
     * May be null. When it is, completion and errors reset the control instead of being reported.
     */
    private transcode_listen m_listen  = null;

    public void set_listen(transcode_listen listen){
        m_listen = listen;
    }

    /**
     * Handed to the control in init. Callbacks not listed below are intentionally left empty.
     */
    private ControlInterf m_Ctrlisten  = new ControlInterf(){
        public  void  onCtrlVideoSizeChanged(int width, int height){
        }
        
        public  void  onCtrlEditInfo(int editNode, int editType, long startTime, long endTime){
            
        }
        
        public  void  onCtrlPlayerOpen(SurfaceHolder suf){
        }
        
        // Reports the video size to the listener first, then starts the control whether or not a
        // listener is set, so begin is enough to run the job once preparation finishes.
        public  void  onCtrlPrepared(){
            if (m_listen != null) {
                m_listen.onTransCodePrepared(m_ui_ctrl.getVideoWidth(), m_ui_ctrl.getVideoHeight());
            }
            // Uses m_ui_ctrl directly, so it relies on release not having run before this
            // callback.
            m_ui_ctrl.start();
        }
        
        // With no listener, the control is reset on completion, so the object can begin again.
        public  void  onCtrlCompletion(){
            if (m_listen != null) {
                m_listen.onTransCodeComplete();
            }
            else{
                reset_player();
            }
        }
        
        public  void  onCtrlBufferingUpdate(int percent){
        }
        
        public  void  onCtrlSeekComplete(){
        }
        
        public  boolean onCtrlIsCanStart(){
            return true;
        }
        
        // Every info code goes to the listener when one is set. Without a listener, only code 19
        // is logged. The return is always true.
        public  boolean onCtrlInfo(int what, int extra){
            if (m_listen != null) {
                m_listen.onTransCodeInfo(what, extra);
            }
            else if (what == 19){
                LogDebug.i(TAG, "begin play============== " + extra);
            }
            
            return true;
        }
        
        // Returns true in every case, after either reporting the error or resetting the control.
        public  boolean onCtrlError(int what, int extra){
            if (m_listen != null) {
                m_listen.onTransCodeErr(what, extra);
            }
            else{
                reset_player();
            }
            return true;
        }

        public  void  onCtrlSubtileInfo(int sut_num, int sut_type, int sut_pos, int sut_line_num){
            
        }
    };
    
    /**
     * Creates a new control and attribute holder each time it is called. After release,
     * m_Ctrlisten is null, so a later init hands a null listener to set_listen.
     */
    public int  init(){
        m_ui_ctrl = new UIControl();
        if (m_ui_ctrl != null) {
            m_ui_ctrl.set_listen(m_Ctrlisten);
            m_url_attr = new UrlAttr();
        }
        if (m_ui_ctrl == null || m_url_attr == null) {
            return -1;
        }
        return 0;
    }
    
    public int  getDuration(){
        if (m_ui_ctrl == null) {
            return -1;
        }
        return m_ui_ctrl.getDuration();
    }
    
    public int  getCurrentPosition(){
        if (m_ui_ctrl == null) {
            return -1;
        }
        return m_ui_ctrl.getCurrentPosition();
    }

    /**
     * Returns 0 before init or after release. Otherwise it returns the control's own state value.
     */
    public int  get_state(){
        if (m_ui_ctrl == null) {
            return 0;
        }
        return m_ui_ctrl.get_ctrl_state();
    }

    /**
     * Uses the caller's prepared UrlAttr as it is. It returns -1 without init or with a null
     * argument, or the create_ex error code. A 0 return means preparation has been requested, and
     * the outcome arrives through onCtrlPrepared or onCtrlError.
     */
    public int  begin(UrlAttr url_attr){
        if (null == url_attr || null == m_ui_ctrl) {
            return -1;
        }
        int i_err = -1;
        
        // On failure it returns before setDataSource, so prepareAsync is never called on a control
        // that failed to create.
        i_err = m_ui_ctrl.create_ex(null, 3, 0);
        if (i_err != 0) {
            LogDebug.e(TAG, "trans create i_err: " + i_err);
            return i_err;
        }
        
        // prepareAsync returns right away. start is called later from onCtrlPrepared.
        m_ui_ctrl.setDataSource(url_attr.getUrl(), url_attr.getAttr(), url_attr.getStartTime());
        m_ui_ctrl.prepareAsync();
        return i_err;
    }

    /**
     * Writes one job's settings into the Url_Attr_Info from m_url_attr, taking the input and
     * output URLs, target size, rates and time range from its arguments and setting the remaining
     * fields to fixed values. begin reads them back through getUrl, getAttr and getStartTime.
     */
    private void set_param(
                                   int  n_MediaStyle,       //媒体类型
                                   int  n_CodecStyle,       //编码器
                                   String  p_srcurl,        //输入url
                                   String  p_dsturl,        //输出url
                                   int  n_width,            //目标宽
                                   int  n_height,           //目标高
                                   int  n_framerate,        //目标帧数
                                   int  n_datarate,         //目标码率
                                   int  b_const,            //是否使用固定帧率
                                   int  b_vid_cnv,          //是否存在codec的转换
                                   int  n_startTime,        //开始时间
                                   int  n_endTime           //结束时间
                                   ){
        // Requires init, since m_url_attr is created there.
        UrlAttr.Url_Attr_Info info_mod = m_url_attr.query_info();
        
        info_mod.m_nMediaStyle    = n_MediaStyle;
        info_mod.m_nCodecStyle    = n_CodecStyle;
        
        info_mod.m_bIsSavePic     = 0;
        info_mod.m_pUrl           = p_srcurl;
        info_mod.m_pUA            = "";
        info_mod.m_pSite          = "";
        // The source URL fills both the general URL field and the transcode source field, while
        // the user agent and site are empty strings.
        info_mod.m_pTrsSrcUrl     = p_srcurl;
        info_mod.m_pTrsDstUrl     = p_dsturl;
        info_mod.m_nTrsWidth      = n_width;
        info_mod.m_nTrsHeight     = n_height;
        info_mod.m_bIsFbrConst    = b_const;
        info_mod.m_bVidCodecTrans = b_vid_cnv;
        info_mod.m_nTrsDstFps     = n_framerate;
        info_mod.m_nTrsCodeRate   = n_datarate;
        info_mod.m_nRangeStartTime= n_startTime;
        info_mod.m_nRangeEndTime  = n_endTime;
        
        // Called after all fields are written, so it runs before begin reads the attributes back.
        m_url_attr.Invalid();
    }
    
    /**
     * Unlike the UrlAttr overload, this one builds the attributes from its arguments and passes
     * n_codec_type to both create_ex and set_param. The return codes are the same as the other
     * begin.
     */
    public int  begin(
                        int  n_codec_type,       //要输出编码格式
                        String  p_srcurl,        //输入url
                        String  p_dsturl,        //输出url
                        int  n_dst_width,        //目标宽
                        int  n_dst_height,       //目标高
                        int  n_dst_fps,          //目标帧数
                        int  n_dst_datarate,     //目标码率
                        int  b_dst_const_fps,    //是否使用固定帧率
                        int  b_vid_cnv,          //是否存在codec的转换
                        int  n_start_tm,         //输出开始时间
                        int  n_end_tm            //输出结束时间
                        ){
        int  i_err = -1;
        if (null == m_ui_ctrl) {
            return i_err;
        }
        i_err = m_ui_ctrl.create_ex(null, 3, n_codec_type);
        if (i_err != 0) {
            LogDebug.e(TAG, "captrans create i_err: " + i_err);
            return i_err;
        }
        // Runs only after create_ex succeeds, so the attributes are filled for a control that
        // exists.
        set_param(3, n_codec_type, p_srcurl, p_dsturl, n_dst_width, n_dst_height, n_dst_fps, 
                n_dst_datarate, b_dst_const_fps, b_vid_cnv, n_start_tm, n_end_tm);
        
        m_ui_ctrl.setDataSource(m_url_attr.getUrl(), m_url_attr.getAttr(), m_url_attr.getStartTime());
        m_ui_ctrl.prepareAsync();
        return i_err;
    }
    
    public void  seekTo(int  n_time){
        if (null != m_ui_ctrl) {
            m_ui_ctrl.seekTo(n_time);
        }
    }
    
    public int  reset(){
        reset_player();
        return 0;
    }
    
    /**
     * Safe to call more than once in the sense that later calls find the control already null. It
     * also clears the internal listener.
     */
    public int  release(){
        if (m_ui_ctrl != null) {
            m_ui_ctrl.release();
            m_ui_ctrl = null;
        }
        // After this, init would give the new control a null listener.
        m_Ctrlisten = null;
        return 0;
    }

    /**
     * Resets the control if one exists and returns 0 in every case. reset() and the fallbacks in
     * the internal listener share it.
     */
    private int  reset_player(){
        if (m_ui_ctrl != null) {
            m_ui_ctrl.reset();
        }
        return 0;
    }
}
