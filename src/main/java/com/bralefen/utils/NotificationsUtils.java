package com.bralefen.utils;

public class NotificationsUtils {
}
