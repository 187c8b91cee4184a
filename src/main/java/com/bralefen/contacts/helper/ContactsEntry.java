/*
 * One contacts-list row: contact, item type, letter-group header flag, and optional highlighted
 * search name.
 */
package com.bralefen.contacts.helper;

import android.text.SpannableStringBuilder;

import com.bralefen.imchat.bean.ContactBean;

public class ContactsEntry {
    public boolean showHeader = false;
    public int type = 0;
    public ContactBean contact;
    public boolean selected = false;
    public boolean pinned = false;
    public SpannableStringBuilder highlightName;
}
