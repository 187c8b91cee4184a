package com.bralefen.yuewan.bean;

/**
 * 封面初始化数据
 */
public class CoverInitDataBean {
}
