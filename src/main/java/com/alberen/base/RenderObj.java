/*
 * Node of a render tree whose subclasses fill in the drawing hooks. setDst adds a node to another
 * node's child list, and draw walks that tree depth first: children in attach order, then the node
 * itself, with a negative result from any child ending the walk. The style bits decide whether
 * draw_detail runs drawSelf_child alone or also drawDst_child, and DRAW_DISABLE skips a node's own
 * work. release walks the tree the same way and then drops each node's child list.
 */
package com.alberen.base;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RenderObj
{
    private final static String TAG = "RenderObj";

    public final static int SCALE_CROP              = 1;
    public final static int SCALE_FIT               = 2;
    public final static int SCALE_FULL              = 3;
    public final static int SCALE_ORG               = 4;

    /**
     * Bit flags combined with | in create. DRAW_SELF is stored but draw_detail never tests it:
     * drawSelf_child runs for every enabled node, and only DRAW_DST and DRAW_DISABLE change the
     * path.
     */
    public final static int DRAW_SELF               = 0x00001;
    public final static int DRAW_DST                = 0x00002;
    public final static int DRAW_DISABLE            = 0x00004;

    private int m_draw_style            			= DRAW_SELF | DRAW_DST;

    private List<RenderObj> m_List     				= null;
    public String m_name							= "";
    public int m_dst_offx               			= 0;
    public int m_dst_offy               			= 0;
    public int m_dst_width              			= 0;
    public int m_dst_height             			= 0;
    public int m_src_width 							= 0;
    public int m_src_height 						= 0;
    public int m_dis_mode 							= 0;

    public RenderObj()
    {
        m_List	 	= new ArrayList<>();
    }

    public void setName(String name)
    {
        m_name		= name;
    }

    /**
     * Replaces the whole style, so create clears any DRAW_DISABLE set by an earlier enable(false).
     */
    public int create(int style)
    {
        m_draw_style	= style;
        LogDebug.i(TAG, "create obj " + this.hashCode() + " style " + style);
        return 0;
    }

    public boolean is_enable()
    {
        return ((m_draw_style & DRAW_DISABLE) == 0);
    }

    /**
     * Toggles only the DRAW_DISABLE bit: with style 3 (DRAW_SELF | DRAW_DST), enable(false) gives
     * 7 and enable(true) gives 3 again.
     */
    public void enable(boolean en)
    {
        int style       = m_draw_style;
        style               = en?(style &= ~DRAW_DISABLE):(style |= DRAW_DISABLE);
        m_draw_style        = style;
    }

    /**
     * The child is appended, so attach order is draw order; a node attached twice is listed twice
     * and drawn twice per pass.
     */
    public int setDst(RenderObj obj)
    {
        int ret = 0;

        if (obj == null)
        {
            ret = -1;
            LogDebug.e(TAG, "setDst obj is null");
        }
        else {
            obj.m_List.add(this);
        }

        return ret;
    }

    private boolean isHaveChild(RenderObj obj)
    {
        return obj.m_List.size() > 0;
    }

    /**
     * Children with children of their own recurse through draw, while leaves go straight to
     * draw_detail. A node's own draw_detail runs here only when it has children, so a leaf drawn
     * directly does nothing. DRAW_DISABLE is checked only in draw_detail, so a disabled parent
     * still draws its children.
     */
    public int draw()
    {
        int ret = 0;
        draw_bind_child();
        int N = m_List.size();
        for (int i = 0; i < N; i++)
        {
            RenderObj obj	= m_List.get(i);
            if (isHaveChild(obj))
            {
                ret = obj.draw();
                // draw_unbind_child runs on every exit, pairing each draw_bind_child even when a
                // child fails.
                if (ret < 0) {
                    draw_unbind_child();
                    return ret;
                }
            }
            else{
                ret	= obj.draw_detail();
                if (ret < 0) {
                    draw_unbind_child();
                    return ret;
                }
            }
        }

        draw_unbind_child();

        if (isHaveChild(this))
        {
            ret = draw_detail();
        }

        return ret;
    }

    /**
     * Returns 0 for a disabled node; a negative drawSelf_child result skips drawDst_child and is
     * passed up.
     */
    public int draw_detail()
    {
        int ret	= 0;
        int style = m_draw_style;

        if ((style & DRAW_DISABLE) != 0) {
            return ret;
        }

        ret = drawSelf_child();
        if (ret < 0) {
            return ret;
        }

        if ((style & DRAW_DST) != 0)
        {
            ret	= drawDst_child();
        }

        return ret;
    }

    /**
     * Like draw: children first, then this node, which unlike draw runs even without children.
     * Afterwards m_List is null, so the node cannot be drawn, attached to or released again.
     */
    public void release()
    {
        int N = m_List.size();
        for (int i = 0; i < N; i++)
        {
            RenderObj obj	= m_List.get(i);
            if (obj == null) {
                continue;
            }

            if (isHaveChild(obj))
            {
                obj.release();
            }
            else{
                LogDebug.i(TAG, "release obj " + obj.hashCode());
                obj.release_child();
                obj.release_base();
            }
        }

        LogDebug.i(TAG, "release obj " + this.hashCode());
        this.release_child();
        this.release_base();
    }

    /**
     * Removing index 0 N times empties the list before it is dropped; a second call does nothing
     * because m_List is then null.
     */
    public void release_base()
    {
        if (m_List != null)
        {
            int N = m_List.size();
            for (int i = 0; i < N; i++)
            {
                m_List.remove(0);
            }
            LogDebug.i(TAG, "release_base");
            m_List = null;
        }
    }

    /**
     * Default hooks for subclasses: no resource, never ready, texture ID 0.
     */
    public int loadResource(String path) {
        return 0;
    }

    public boolean IsReady() {
        return false;
    }

    public void setReady() {

    }

    /**
     * Only stored here; subclasses read these fields when drawing, for example as the glViewport
     * rectangle.
     */
    public void set_dst_viewport(int dstOffx, int dstOffy, int dstWidth, int dstHeight)
    {
        m_dst_offx      = dstOffx;
        m_dst_offy      = dstOffy;
        m_dst_width     = dstWidth;
        m_dst_height    = dstHeight;
    }

    public int set_src_wh(int src_width, int src_height, int dis_mode)
    {
        m_src_width = src_width;
        m_src_height = src_height;
        m_dis_mode = dis_mode;

        return 0;
    }

    public int getTextureId()
    {
        return 0;
    }

    public void draw_bind_child()
    {

    }

    public int drawSelf_child()
    {
        return 0;
    }

    public int drawDst_child()
    {
        return 0;
    }

    public void draw_unbind_child()
    {

    }

    public void release_child()
    {

    }
}
