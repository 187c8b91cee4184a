/*
 * Drives a libGDX scene render. init creates the render manager once, drops any previous scene,
 * and loads a new one whose configuration priGetConfig builds from a resource file. render asks
 * the manager to draw and returns the scene id only after the scene reports that it is ready. The
 * ready flag m_bRead is shared by the load callback, render and release, and release tears down
 * the scene before the manager.
 */
package com.alberen.shader;

import android.content.Context;

import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;

import net.melraro.gdxImpl.GXSceneManagerInfo;
import net.melraro.gdxImpl.RDBaseFile;
import net.melraro.gdxImpl.RDGdxNotify;
import net.melraro.gdxImpl.RDGdxRender;
import net.melraro.gdxImpl.RDGdxRenderManager;
import net.melraro.gdxImpl.RDResourceInfo;

public class LibGdxShader {
    private static final String TAG = "LibGdxShader";

    private RDGdxRenderManager m_gdxRenderMgr;
    private RDGdxRender m_render;

    private boolean m_bRead = false;
    public LibGdxShader() {}

    private gdxListen m_listen = null;

    /**
     * Reads the resource JSON and joins its base path with its version to find the scene
     * directory. It then loads scene.config from that directory and returns the scene info
     * re-serialised with its base path set to the same directory.
     */
    private String priGetConfig(String configfile){
        String srcJson = MTFileUtils.readFile(configfile);
        RDResourceInfo resourceInfo = RDResourceInfo.fromJson(srcJson);
        String path = RDBaseFile.joinPath(resourceInfo.getBasePath(),
                resourceInfo.getVersion());
        String config = RDBaseFile.joinPath(path, "scene.config");
        String json = MTFileUtils.readFile(config);
        GXSceneManagerInfo sceneInfo = GXSceneManagerInfo.fromJson(json);
        sceneInfo.setBasePath(path);
        return GXSceneManagerInfo.toJson(sceneInfo);
    }

    public int init(Object surface, Context context, int width, int height, String configfile, gdxListen listen) {
        // The listener is kept in a field rather than captured, so the manager's getDetectInfo
        // callback, created only on the first init, still reaches the listener passed to the
        // latest init. With no listener, that callback returns null.
        this.m_listen = listen;
        if(m_gdxRenderMgr==null){
            m_gdxRenderMgr = new RDGdxRenderManager();
            m_gdxRenderMgr.initGdx(surface, context, width, height, new RDGdxNotify.LibGdxManagerListen() {
                @Override
                public void notifyMsg(int nMsgId, int ret, String msg_info) {
                    LogDebug.i(TAG, "msgId " + nMsgId + " ret " + ret + " " + msg_info);
                }
                @Override
                public byte[] getDetectInfo(int bufLength) {
                    byte[] info = null;
                    if(m_listen!=null){
                        info = m_listen.getJson(bufLength);
                    }
                    return info;
                }
            }, null);
        }
        if(m_render!=null){
            m_render.releaseScene();
        }
        // Cleared before loading, so render returns -1 until the new scene's ready message
        // arrives.
        m_bRead = false;
        m_render = new RDGdxRender("Render");
        m_render.loadScene(m_gdxRenderMgr, priGetConfig(configfile), new RDGdxNotify.LibGdxInstanceListen() {
            @Override
            public void notifyMsg(String uniqueName, int nMsgId, int nRet, String msg_info) {
                // 101: scene ready notification
                if (nMsgId == 101)
                {
                    LogDebug.i(TAG, "notifyMsg uniqueName " + uniqueName);
                    if (nRet == 0)
                    {
                        m_bRead = true;
                    }
                }
            }
        });
        return 0;
    }

    public int render(){
        if(m_gdxRenderMgr!=null)
            m_gdxRenderMgr.requestRender(true);
        // Returns -1 while the scene is not ready, which includes any time after release.
        if(m_bRead){
            return m_render.getSceneId();
        }
        return -1;
    }
    public void release(){
        m_bRead = false;
        if(m_gdxRenderMgr!=null){
            if(m_render!=null){
                m_render.releaseScene();
                m_render = null;
            }
            m_gdxRenderMgr.release();
            m_gdxRenderMgr = null;
        }
    }

    public interface gdxListen{
        byte[] getJson(int nLen);
    }

}
