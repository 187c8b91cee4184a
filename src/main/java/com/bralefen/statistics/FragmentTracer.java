/*
 * Keeps at most one page open for the analytics page calls, so starts and ends reach
 * EventAgentWrapper in pairs. Starting a different page first ends the open one, restarting the
 * open page is ignored, and ending any page other than the open one does nothing. Every method is
 * synchronized on the class, which guards the shared isOpen and currentPage.
 */
package com.bralefen.statistics;

import android.content.Context;

public class FragmentTracer {
	
	public static boolean isOpen = false;
	public static String currentPage = null;
		
	public static synchronized void onPageStart(Context context,Class clszz){
		if(clszz == null){
			return;
		}
		onPageStart(context,clszz.getName());
	}
	
	public static synchronized void onPageStart(Context context,String pageName){
		if(pageName == null){
			return;
		}
		if(isOpen == true && pageName.equals(currentPage)){
			return;
		}
		
		if(isOpen == true && currentPage != null && !currentPage.equals(pageName)){
			EventAgentWrapper.onPageEnd(context, currentPage);
		}
		EventAgentWrapper.onPagestart(context, pageName);
		currentPage = pageName;
		isOpen = true;
	}
	
	public static synchronized void onPageEnd(Context context,Class clszz){
		if(clszz == null){
			return;
		}
		onPageEnd(context,clszz.getName());
	}
	
	public static synchronized void onPageEnd(Context context,String pageName){
		if(pageName == null){
			return;
		}
		if(isOpen == true && pageName.equals(currentPage)){
			EventAgentWrapper.onPageEnd(context,pageName);
			isOpen = false;
			currentPage = null;
		}
	}
	
	/**
	 * With no page open, currentPage is null and the call stops at the null check.
	 */
	public static synchronized void endCurrent(Context context){
		onPageEnd(context,currentPage);
	}

}
