/*
 * One region entry: a short displayName that findOption matches, a full name, a sort index, and
 * the isLocal and selected flags that MapOptionMenu sets and MenuAdapter renders.
 */
package com.bralefen.main.exploretag.map.customview.localmenu;

public class Option {
	public String displayName;
	public String name;
	public int index;
	public boolean isLocal;
	public boolean selected;

	/**
	 * Takes displayName before name; both flags start false.
	 */
	public Option(String displayName, String name, int index) {
		this(displayName, name, index, false, false);
	}

	public Option(String displayName, String name, int index, boolean local, boolean selected) {
		this.displayName = displayName;
		this.name = name;
		this.index = index;
		this.isLocal = local;
		this.selected=selected;
	}

	public static Option unknownOption() {
		return new Option(MapOptionMenu.UNKNOWN, MapOptionMenu.UNKNOWN_PLANET, 34);
	}

	public static Option overseasOption() {
		return new Option("海外", "海外", 33);
	}

	public static Option otherOption() {
		return new Option("其他", "其他", 32);
	}
}
