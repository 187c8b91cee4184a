package com.qihoo.manufacturer;

import java.io.Serializable;

/**
 * One message or answer of the push SDK (a stand-in of the maker's push SDK, which these machines
 * can't reach): its text, the page it opens, where it came from, and the result of an alias call.
 */
public class PushMessageModel implements Serializable {
    public String title;
    public String content;
    public String jumpData;
    public String messageSource;
    public String alias;
    public boolean aliasSuccess;
}
