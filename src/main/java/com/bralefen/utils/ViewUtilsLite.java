package com.bralefen.utils;

public class ViewUtilsLite {
}
