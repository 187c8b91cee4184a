/*
 * Provides a lazily created shared helper for the bean lists. Two checks turn a null or empty list
 * into null and pass any other list through unchanged. A third pass flags where each group of
 * beans with the same initial starts.
 */
package com.bralefen.phonenumber;

import com.bralefen.phonenumber.model.PhoneNumberBean;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneNumberHelper {

	public static PhoneNumberHelper instance;

	public static PhoneNumberHelper getInstance() {
		if (instance == null) {
			instance = new PhoneNumberHelper();
		}
		return instance;
	}

	public ArrayList<PhoneNumberBean> filterNonEmpty(ArrayList<PhoneNumberBean> beans){
		if (beans == null || beans.size() == 0) {
			return null;
		}
		return beans;
	}
	
	public ArrayList<PhoneNumberBean> nonEmptyOrNull(ArrayList<PhoneNumberBean> beans) {
		if (beans == null || beans.size() == 0) {
			return null;
		}
		return beans;
	}
	
	/**
	 * The beans should already be ordered by initial. The map is cleared and then filled with each
	 * initial mapped to the index of the first bean carrying it. For example, initials A, A, B
	 * give flags true, false, true and the map {A:0, B:2}. A map created here for a null argument
	 * stays local to this method.
	 */
	public ArrayList<PhoneNumberBean> markSectionHeaders(ArrayList<PhoneNumberBean> beans,HashMap<String,Integer> mHashMap){
		if (beans == null || beans.size() == 0) {
			return beans;
		}
		if (mHashMap == null) {
			mHashMap = new HashMap<String, Integer>();
		}else{
			mHashMap.clear();
		}
		
		for (int i = 0; i < beans.size(); i++) {
			if (beans.get(i) == null) {
				continue;
			}else if(i == 0){
				beans.get(i).isShowPY = true;
				mHashMap.put(beans.get(i).initial, i);
				continue;
			}
			// Compares against the previous element, so that element and both initials must be
			// non-null.
			if (beans.get(i - 1).initial.equals(beans.get(i).initial)) {
				beans.get(i).isShowPY = false;
			} else {
				beans.get(i).isShowPY = true;
				mHashMap.put(beans.get(i).initial, i);
			}
		}
		
		return beans;
	}
	
}
