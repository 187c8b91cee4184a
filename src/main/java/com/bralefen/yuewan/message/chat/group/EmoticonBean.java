/*
 * Holds one emoticon's data in public string fields, including duration, frames and type.
 */
package com.bralefen.yuewan.message.chat.group;

public class EmoticonBean{
    public String duration;
    public String pag_url;
    public String sprite;
    public String id;
    public String frames;
    public String type;
    public String icon;
    public String title;
    public String pag_hash;
}
