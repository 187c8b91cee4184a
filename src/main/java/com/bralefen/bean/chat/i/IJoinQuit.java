/*
 * Getter-only contract exposing a type code, fever, relate id, watch count and AuchorBean.
 */
package com.bralefen.bean.chat.i;

import com.bralefen.bean.AuchorBean;

public interface IJoinQuit {

    public int getType();
    
    public long getFever();
    
    public String getRelateid();
    
    public int getWatches();
    
    public AuchorBean getAuchorBean();
    
}
