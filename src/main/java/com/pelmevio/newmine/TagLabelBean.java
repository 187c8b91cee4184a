package com.pelmevio.newmine;

/**
 * A tag the user may pick on the profile edit screen. colors holds the tag's background, border and
 * text colour, in the order TagContainerLayout.setTags takes them; priority is the order of picking.
 */
public class TagLabelBean {
    public String id;
    public String name;
    public int priority;
    public boolean isSelected;
    public int[] colors;
}
