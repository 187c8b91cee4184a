/*
 * Chains a configurable number of BlurPass objects, each pass taking the previous pass's output
 * texture, so more passes give a stronger blur. The enable flag and stride are kept here and
 * pushed to every existing pass, and init applies them to each new pass.
 */
package com.alberen.shader;

import java.util.ArrayList;

public class BlurPassMgr {
	private static final String TAG = "BlurPassMgr";
	private ArrayList<BaseObj> m_blurList = new ArrayList<BaseObj>();
	private boolean m_bEnable = true;
	private int m_stride = 5;

	public BlurPassMgr()
	{
	}
	
	/** 是否使能模糊.true 使能，反之则不用*/
	public void setEnable(boolean enable)
	{
		m_bEnable = enable;
		for (BaseObj base : m_blurList)
		{
			base.setEnable(m_bEnable);
		}
	}
	/** 返回模糊是否使能. true 使能；false 反之*/
	public boolean IsEnable()
	{
		return m_bEnable;
	}
	public int release()
	{
		for (BaseObj base : m_blurList)
		{
			base.release();
		}
		m_blurList.clear();
		return 0;
	}
	/** 设置特征点的间隔，会影响图像模糊的程度*/
	public void setStride(int stride)
	{
		m_stride = stride;
		// The cast relies on every entry being a BlurPass, as init adds only those.
		for (BaseObj base : m_blurList)
		{
			((BlurPass)base).setStride(stride);
		}
	}
	/** 根据模糊的级数，进行创建对应的shader*/
	public int init(int passCount, int textureType, int width, int height)
	{
		int res = 0;
		// passCount 0 creates nothing and returns 0, so render then returns its input unchanged. A
		// pass whose init fails is not added to the list, and the error is returned at once.
		for (int i = 0; i < passCount; ++i)
		{
			BlurPass passObj = new BlurPass();
			res = passObj.init(textureType, width, height);
			if (res < 0)
				return res;
			
			// New passes inherit the current enable state and stride, so setters called before
			// init still take effect.
			passObj.setEnable(m_bEnable);
			passObj.setStride(m_stride);
			m_blurList.add(passObj);
		}		
		return res;
	}
	/** 获取容器*/
	public ArrayList<BaseObj> getList()
	{
		return m_blurList;
	}
	
	/** 进行模糊处理*/
	public int render(int texId)
	{
		for (BaseObj base : m_blurList)
		{
			texId = base.render(texId);
		}
	
		return texId;
	}
}
