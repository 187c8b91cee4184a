/*
 * Item type codes for ContactsEntry.type and the adapter's view types.
 */
package com.bralefen.contacts.helper;

public class ConstactConstant {
	public static final int TYPE_CONTACT = 0;
	public static final int TYPE_SEARCH = 1;
}
