package com.bralefen.utils;

public class MD5FileUtil {
}
