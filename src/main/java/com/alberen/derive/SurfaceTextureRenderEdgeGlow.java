/*
 * Renderer variant that adds an edge glow effect by attaching a ShaderEdgeGlowListen to its
 * SurfaceTextureBaseRender parent. Each public setter forwards its arguments to that listener and
 * does nothing when the listener is null.
 */
package com.alberen.derive;

public class SurfaceTextureRenderEdgeGlow extends SurfaceTextureBaseRender 
{
    private static final String TAG = "SurfaceTextureRenderEdgeGlow";
    private ShaderEdgeGlowListen m_shader_cb = null;
    
    public SurfaceTextureRenderEdgeGlow(int copy_style)
    {
        super(copy_style);
        // The listener is created and registered here and never cleared in this class, so the
        // setters below reach the same object that was handed to setShaderListener.
        m_shader_cb = new ShaderEdgeGlowListen();
        super.setShaderListener(m_shader_cb);
    }
    
    public void setIsUpdate(boolean update)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setIsUpdate(update);
        }
    }
    
    public void setVertexShader(String vertexShaderStr)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setVertexShader(vertexShaderStr);
        }
    }
    
    public void setFragementShader(String fragmentShaderStr)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setFragementShader(fragmentShaderStr);
        }
    }
    
    public void setSearchScale(int left,int right,int up,int bottom,int direction)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setSearchScale(left,right,up,bottom,direction);
        }
    }
    
    public void setGlowColor(float intensity)
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.setGlowColor(intensity);
        }
    }
    
    public void set_pluse()
    {
        if(m_shader_cb != null)
        {
            m_shader_cb.set_pluse();
        }
    }
}
