/*
 * Runs a background PNG frame decoder and lets a caller fetch frames by position. open fills an
 * input list with one descriptor per frame, prepares a decoder with a two-buffer pool, starts the
 * worker thread and waits until it reports running. The worker pulls descriptors and decodes them
 * while the decoder has room. getFrame polls the decoder's queue and discards frames whose range
 * ends before the requested index. close stops and joins the thread before it frees the list and
 * the decoder, because the worker uses both.
 */
package com.elsalix;

import com.nativecore.utils.LogDebug;

public class pngQuery {
	
	private final String tag = "pngDecode";
	
	private static final int POOL_SIZE = 2;
	private elsaLixThread decodeThread = null; //decoder thread
	private pngInputList inputList = null; //input buffer list
	private pngDetailDec decoder = null; //frame list
	
	public pngQuery() {
	}
	
	//open 
	public int open(final String videoUrl, int frameCount, int startId, int frameSize, int targetWidth, int targetHeight) {
		// videoUrl must not be null, or equals throws.
		if (videoUrl.equals("") || frameCount<=0) {
			LogDebug.e(tag, "movie config err");
			return -1;
		}
		
		inputList = new pngInputList(0);
		if (null == inputList) {
			return -1;
		}
		
		int ret = inputList.addFrames(videoUrl, frameCount, startId, frameSize, targetWidth, targetHeight);
		if (ret < 0) {
			return ret;
		}
		
		// init decoder
		decoder = new pngDetailDec();
		if (null == decoder) {
			return -1;
		}
		
		ret = decoder.init(POOL_SIZE);
		if (ret < 0) {
			return ret;
		}
		
		decodeThread = new elsaLixThread();
		decodeThread.start();
		
		// Polls in 1 ms steps until run has set its flag, so the worker is live before open
		// returns.
		while (true) {
			if (decodeThread.isRunning()) {
				return ret;
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return ret;
			}
		}
	}
	
	// get 
	public pngDetailDec.img_png_info getFrame(int index) {
		while(true){
			if (decoder.isError()) {
				break;
			}
			pngDetailDec.img_png_info frameInfo = decoder.peek(index);
			if (frameInfo != null) {
				// Frames are matched by byte range: with index 150 and a head frame ending at 119,
				// the head is dropped and the next frame is checked.
				if (index > frameInfo.endByte) {
					decoder.removeFirst();
				} else {
					return frameInfo;
				}
			} else {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return null;
	}

	public int close() {
		
		// 关闭线程
		if (null != decodeThread) {
			try {
				// The flag ends the loop at its next check, and interrupt wakes a sleeping worker,
				// which then breaks out on InterruptedException.
				decodeThread.requestStop();
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 释放list
		if (null != inputList) {
			inputList.clear();
			inputList = null;
		}
		// 释放解码对象
		if (null != decoder) {
			decoder.release();
			decoder = null;
		}
		return 0;
	}
	
	public class elsaLixThread extends Thread {
		private boolean running = false;
		private boolean stopRequested = false;
		pngInputList.pnginfo current = null;

		public boolean isRunning() {
			return this.running;
		}
		
		public void requestStop() {//外面请求停止
			this.stopRequested = true;
		}

		// Called when the thread starts running
		@Override
		public void run() {
			this.running = true;

			// The loop waits while the queue is full, keeps a descriptor in current across failed
			// decodes so it is retried, and exits when the input list runs out.
			while (!this.stopRequested) {
				// 如果已经到了最大可解码数，则等待一下
				if (decoder.isFull()) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					continue;
				}
				// 如果current == null 则取到一个info
				if(current == null) {
					current = inputList.next();
					// 如果最后一个为空则表示解码完成
					if (null == current) {
						LogDebug.i(tag, "decode end");
						return;
					}
				}
					 
				// 解码
				pngDetailDec.img_png_info info = decoder.decode(current);
				if (info == null)
				{
					//保持当前info
					
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
					continue;
				}
				current = null;
			}
		}
		
	}
	
}
