package com.bralefen.communication_host;

/**
 * 宿主与插件之间一次通知携带的数据
 */
public class NotifyData {
}
