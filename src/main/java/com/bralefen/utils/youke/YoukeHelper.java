package com.bralefen.utils.youke;

public class YoukeHelper {
}
