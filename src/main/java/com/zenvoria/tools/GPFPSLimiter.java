/*
 * Decides for each video frame whether it should be dropped to lower the frame rate. shouldLimit
 * is called once per incoming frame, and the current type picks the dropping policy. Kept frames
 * feed a count of frames per second, and every frame feeds a running average of frame spacing.
 * After every 30 one-second samples, the average fps may switch the type, and each type change
 * clears the counters.
 */
package com.zenvoria.tools;

import com.qihoo.livecloud.settings.GPWebrtcSettings;

public class GPFPSLimiter {
	private static final boolean ENABLE_LIMITER  = true; 
	private static final int FPS_FLOOR = 15;
	private static final int SAMPLE_WINDOW = 30;
	private static final int FPS_MARGIN = 3;
	/**
	 * Integer division makes this 1000/15 = 66 ms, and the tolerance below is 1000/12 − 66 = 83 −
	 * 66 = 17 ms.
	 */
	private static final int FRAME_INTERVAL_MS = Math.round(1000/FPS_FLOOR);
	private static final int FRAME_TOLERANCE_MS = Math.round(1000/(FPS_FLOOR - FPS_MARGIN)) - FRAME_INTERVAL_MS;
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_TOGGLE = 1;
	public static final int TYPE_TIMED = 2;
	private int averageFps;
	private int fpsCounter;
	private int sampleCount;
	private int fpsSum;
	private long secondStartTime;
	private int averageFrameInterval;
	private long lastFrameTime;
	private int intervalCount;
	private int intervalSum;
	private int type;
	private long lastTimeMillis;
	private boolean toggled;

	public GPFPSLimiter(){
		this(GPWebrtcSettings.getInstance().getFpsLimiterType());
	}
	
	public GPFPSLimiter(int type) {
		setType(type);
	}
	
	private void resetState(){
		toggled = false;
		intervalCount = 0;
		intervalSum = 0;
		sampleCount = 0;
		fpsSum = 0;
		lastTimeMillis = -1;
		lastFrameTime = -1;
		secondStartTime = -1;
	}
	
	public boolean shouldLimit(){
		boolean should = ENABLE_LIMITER;
		switch(type){
		case TYPE_TOGGLE:
			should = toggleSkip();
			break;
		case TYPE_TIMED:
			should = checkTimeLimit();
			break;
		default:
			should = noLimit();
		}
		//真实被丢掉的帧不计入fps
		if(!should){
			countFps();
		}
		measureFrameInterval();
		return should;
	}
	
	/**
	 * From a reset state the first frame is kept, the second dropped and so on, which halves the
	 * rate.
	 */
	private boolean toggleSkip(){
		toggled = !toggled;
		return !toggled;
	}
	
	// Drops a frame that comes too soon after the last kept one while the average interval stays within tolerance
	private boolean checkTimeLimit(){
		long currTimeMillis = System.currentTimeMillis();
		long diffTimeMillis;
		// Example with the 66 ms interval and the 83 ms limit: an average of 33 ms and 33 ms since
		// the last kept frame gives 66 < 83, so the frame is dropped. An average of 50 ms and a
		// gap of 40 ms gives 90, so the frame is kept and becomes the new reference. After a
		// reset, the first frame is always kept.
		if(lastTimeMillis!=-1 && (diffTimeMillis = (currTimeMillis - lastTimeMillis))<FRAME_INTERVAL_MS && (averageFrameInterval + diffTimeMillis)<(FRAME_INTERVAL_MS+ FRAME_TOLERANCE_MS)){
			return true;
		}else{
			lastTimeMillis = currTimeMillis;
		}
		return false;
	}
	
	/**
	 * Only kept frames reach this method. A window opens at one kept frame and closes at the first
	 * kept frame 1000 ms or more later, and that closing frame is counted in the window.
	 */
	private void countFps(){
		fpsCounter++;
		long currTimeMillis = System.currentTimeMillis();
		if(secondStartTime==-1){
			secondStartTime = currTimeMillis;
		}
		if((currTimeMillis - secondStartTime)>=1000){
			recordFps(fpsCounter);
			secondStartTime = -1;
			fpsCounter = 0;
		}
	}
	private void recordFps(int currFps){
		sampleCount++;
		fpsSum+=currFps;
		averageFps=fpsSum/sampleCount;
		if(sampleCount>=SAMPLE_WINDOW){
			adjustType();
			sampleCount = 0;
			fpsSum = 0;
		}
		System.out.println("GPFPSLimiter, now fps = "+currFps+"!");
	}
	private void measureFrameInterval(){
		if(lastFrameTime==-1){
			lastFrameTime = System.currentTimeMillis();
		}else{
			long frameTime = System.currentTimeMillis();
			addFrameInterval((int)(frameTime-lastFrameTime));
			lastFrameTime = frameTime;
		}
	}
	
	private void addFrameInterval(int interval){
		intervalCount++;
		intervalSum += interval;
		averageFrameInterval = intervalSum/intervalCount;
		// Clearing the sums leaves averageFrameInterval unchanged, so the next interval alone sets
		// the new average.
		if(intervalCount >= SAMPLE_WINDOW){
			intervalCount = 0;
			intervalSum = 0;
		}
	}
	
	// Switches the limiter type based on the average fps over the last sample window
	private void adjustType(){
		// averageFps counts only kept frames, so in toggle mode a 30 fps source reads about 15 and
		// stays in toggle mode, because only 12 or less switches to the timed type.
		if(type==TYPE_DEFAULT){
			if(averageFps>=27){
				setType(TYPE_TOGGLE);
			}else if(averageFps>=18){
				setType(TYPE_TIMED);
			}
		}else if(type==TYPE_TOGGLE){
			if(averageFps<=12){
				setType(TYPE_TIMED);
			}
		}else if(type==TYPE_TIMED){
			if(averageFps<=12){
				setType(TYPE_DEFAULT);
			}
		}
	}
	
	/**
	 * Also called from adjustType, which means sampleCount and fpsSum are already cleared by the
	 * time recordFps clears them again.
	 */
	public void setType(int type){
		this.type = type;
		resetState();
		System.out.println("GPFPSLimiter, change to "+type+" type!");
	}
	
	private boolean noLimit(){
		return false;
	}
}
