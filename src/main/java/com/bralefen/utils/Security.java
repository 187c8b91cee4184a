package com.bralefen.utils;

public class Security {
}
