package com.bralefen.utils;

public class Utils {
}
