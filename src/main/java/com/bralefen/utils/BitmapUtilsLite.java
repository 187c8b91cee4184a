package com.bralefen.utils;

public class BitmapUtilsLite {
	public static class BitmapWH {
	}
}
