package com.bralefen.detail.gift;

import com.bralefen.utils.FileUtils;

/**
 * Downloads and unpacks the custom combo (repeat) effects the way GiftVideoManager does the gift
 * effects, into the repeat effect folder.
 */
public class GiftRepeatManager extends GiftVideoManager {

	private static volatile GiftRepeatManager instance;

	public static GiftRepeatManager getInstance() {
		if (instance == null) {
			synchronized (GiftRepeatManager.class) {
				if (instance == null) {
					instance = new GiftRepeatManager();
				}
			}
		}
		return instance;
	}

	@Override
	protected String getFaceEffectDir() {
		String dir = FileUtils.getRepeatEffectDir();
		FileUtils.makeDirs(dir);
		return dir;
	}
}
