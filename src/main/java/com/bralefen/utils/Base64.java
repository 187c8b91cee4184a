package com.bralefen.utils;

public class Base64 {
}
