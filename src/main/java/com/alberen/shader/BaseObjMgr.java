/*
 * Keeps an ordered chain of render passes: render feeds each pass the texture id returned by the
 * previous one and returns the last id, or the input id when the chain is empty.
 */
package com.alberen.shader;

import java.util.ArrayList;

public class BaseObjMgr {
	private static final String TAG = "BaseObjMgr";
	
	private ArrayList<BaseObj> m_list = new ArrayList<BaseObj>();
	
	public void add(BaseObj obj) {
		if (obj != null) {
			m_list.add(obj);
		}
	}
	
	public void add(ArrayList<BaseObj> list){
		if(list != null){
			for (BaseObj baseObj : list) {
				m_list.add(baseObj);
			}
		}
	}
	
	private void priRemove(BaseObj obj) {
		if(obj != null){
			obj.release();
			// Only the first equal entry is removed, so an object added twice stays in the chain
			// once.
			m_list.remove(obj);
		}
	}
	
	public void remove(BaseObj obj) {
		priRemove(obj);
	}
	
	public int render(int tex_id) {
		int result = tex_id;
		
		for (BaseObj obj : m_list) {
			tex_id = obj.render(tex_id);
			result = tex_id;
		}
		
		return result;
	}

	public void release() {
		for (BaseObj obj : m_list) {
			obj.release();
		}
		
		m_list.clear();
	}
}
