/*
 * A list row: itemType 1 for a receiver, 2 for the footer, 3 for the first row; user is set only
 * for receiver rows.
 */
package com.bralefen.detail.Comment;

public class DialogItemData {

    public int itemType ;
    public DialogPackageUser user;
}
