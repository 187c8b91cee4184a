/*
 * Holds a list of texture animation entries and converts it to and from JSON text through
 * MTJSONUtils; RDTextureAnimateManager builds one animation per entry of the list that fromJson
 * returns.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDTextureAnimateInfo {

	private static final String TAG = "RDTextureAnimateInfo";

	public List<SingleTextureAnimate> textureAnimates = new ArrayList<>();

	public static class SingleTextureAnimate {
		public String name = "";
		public String path = "";
		public int index = 0;
		public float duration = 0f;
	}

	public List<SingleTextureAnimate> getTextureAnimates() {
		return textureAnimates;
	}

	public void setTextureAnimates(List<SingleTextureAnimate> animates) {
		this.textureAnimates = animates;
	}

	/**
	 * Returns null both for a null info and when serialization throws; the exception is printed
	 * and logged, so callers cannot tell the two cases apart.
	 */
	public static String toJson(RDTextureAnimateInfo info) {
		if (info==null) {
			return null;
		}
		String json = null;
		try {
			json = MTJSONUtils.toJson(info);
		}catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG,"serialGameInfo failed");
		}
		return json;
	}

	/**
	 * Returns null for a string that MTUtils.isValidString rejects or when parsing throws, so
	 * callers must check the result before use.
	 */
	public static RDTextureAnimateInfo fromJson(String info) {
		if (!MTUtils.isValidString(info))
			return null;
		RDTextureAnimateInfo gi = null;
		try {
			gi = MTJSONUtils.fromJson(info,RDTextureAnimateInfo.class);
		}catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG,"deserialGameInfo failed");
		}
		return gi;
	}
}
