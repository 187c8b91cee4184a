/*
 * Builds a first-in, first-out list of frame descriptors for a numbered PNG sequence and hands
 * them out one at a time. addFrames fills the list, next removes from its head, and clear drops
 * the list.
 */
package com.elsalix;

import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class pngInputList {
	
	private final String tag="pngInputList";
	private List<pnginfo> inputs = null;// input list
	private static final int LAST_FRAME_END = 500;//LAST FRAME END
	
	public class pnginfo
	{
		int startByte; //start byte
		int endByte; //end byte
		int targetWidth;
		int targetHeight;
		String url; //url
	}
	
	public pngInputList(int maxBuffers) {
		inputs = new ArrayList<pnginfo>();
	}
	
	
	public int addFrames(final String url, final int count, final int offset, final int frameLength, int targetWidth,int targetHeight) { 
		for (int idx=0; idx<count; idx++) {
			pnginfo input = new pnginfo();
			// Frames cover consecutive byte ranges: with frameLength 40, frame 2 spans bytes 80 to
			// 119.
			input.startByte = idx*frameLength;
			input.endByte = input.startByte + frameLength - 1;
			if (idx == count-1) {
				// The last frame's end is raised to at least LAST_FRAME_END, so a short final
				// range is extended.
				input.endByte = Math.max(input.endByte, LAST_FRAME_END);
			}
			input.targetWidth = targetWidth;
			input.targetHeight = targetHeight;
			// url acts as a prefix: with offset 3, the first frame's url is the prefix followed by
			// 3.png.
			input.url = url + (offset+idx) + ".png";
			LogDebug.i(tag, "animation input url" + input.url);
			inputs.add(input);
		}
		return 0;
	}
	
	public pnginfo next() {
		if (inputs.size() > 0) {
			return inputs.remove(0);
		}
		return null;
	}
	
	public int clear() {
		if (inputs != null) {
			for (int i=0; i<inputs.size(); i++) {
				pnginfo info = inputs.remove(0);
			}
			inputs = null;
		}
		return 0;
	}

}
