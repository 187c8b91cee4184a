package com.bralefen.utils;

public class SecurityUtils {
}
