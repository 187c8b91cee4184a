package com.bralefen.utils;

public class ValidateUtils {
}
