package com.bralefen.base;

public class YouKeManager {
}
