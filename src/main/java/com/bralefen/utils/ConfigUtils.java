package com.bralefen.utils;

public class ConfigUtils {
}
