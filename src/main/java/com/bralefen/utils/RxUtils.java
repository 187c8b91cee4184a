package com.bralefen.utils;

public class RxUtils {
}
