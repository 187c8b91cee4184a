/*
 * Decodes PNG frames into pooled direct buffers and keeps them in a bounded queue shared by a
 * decoding thread and a reader. The decoding thread calls decode, which checks the pool, opens the
 * native codec on the frame's url, sizes a buffer at four bytes per pixel and appends the finished
 * frame under the lock. Readers use peek and removeFirst, and removeFirst hands the buffer back to
 * the pool for reuse. init must run before any other call, because the pool and the list are
 * created there.
 */
package com.elsalix;

import com.nativecore.core.pngcodec;
import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class pngDetailDec {
	
	private final String tag= "pngDetailDec";
	//error
	private boolean hasError;
	//bytebuffer list
	private ByteBufferPool bufferPool = null;
	//png info list
	private List<img_png_info> infos= null;
	/**
	 * Guards infos, which the decoding thread appends to while another thread peeks at it and
	 * removes from it.
	 */
	private Object lock = new Object();
	//max decoded frames kept
	private  int maxCount = 2;
	
	public  pngDetailDec() {
		hasError = false;
	}
	
	public class img_png_info {
		
		public int width;
		public int height;
		public ByteBuffer buffer; //bitmap
		
		public int targetWidth;
		public int targetHeight;
		public int startByte;
		public int endByte;
	}
	
	// pre call
	public int init(int frameCount) {
		
		bufferPool = new ByteBufferPool(frameCount);
		if (null == bufferPool) {
			return -1;
		}
		
		infos = new ArrayList<img_png_info>();
		if (null == infos) {
			return -1;
		}
		// The same count sizes the pool and caps the queue in isFull.
		maxCount = frameCount;
		return 0;
	}
	
	public img_png_info peek(int frameIndex) {
		synchronized(lock)
		{
			if (infos.size() > 0) {
				return infos.get(0);
			}
		}
		return null;
	}
	
	public int removeFirst() {
		synchronized(lock)
		{
			// The queue must not be empty here, or get(0) throws.
			img_png_info info = infos.get(0);
			bufferPool.release(info.buffer);
			infos.remove(0);
		}
		return 0;
	}
	
	public boolean isError() {
		return hasError;
	}
	
	public boolean isFull() {
		synchronized (lock) {
			return (infos.size()>=maxCount);
		}
	}

	// call in thread
	public img_png_info decode(pngInputList.pnginfo info) {
		
		// With the pool exhausted and nothing released, this returns null without opening the
		// codec, so the caller can retry later.
		if (bufferPool.canAcquire()) {
			pngcodec dec = new pngcodec();
			long ctx = dec.init(info.url);
			if (0==ctx){
				hasError = true;
				LogDebug.e(tag, "png code handle err");
			} else {
				int w = dec.width(ctx);
				int h = dec.height(ctx);
				// For example, a 100x50 image needs 20000 bytes.
				int buf_size = w*h*4;
				
				ByteBuffer buffer = bufferPool.acquire(buf_size);
				if (null == buffer) {
					dec.release(ctx);
					LogDebug.e(tag, "m_buf_list no buffer");
				} else {
					int ret = dec.decode(ctx, buffer, buf_size, 0);
					if (ret < 0) {
						hasError = true;
						LogDebug.e(tag, "png decode err");
					} else {
				
						img_png_info frame = new img_png_info();
						frame.width = w;
						frame.height = h;
						frame.startByte = info.startByte;
						frame.endByte = info.endByte;
						frame.targetWidth = info.targetWidth;
						frame.targetHeight = info.targetHeight;
						frame.buffer = buffer;
						// The codec context is freed once the pixels are in the buffer, but the
						// buffer stays with the frame until removeFirst.
						dec.release(ctx);
						synchronized(lock)
						{
							infos.add(frame);
						}
						return frame;
					}
				}
			}
		}
		return null;
	}
	
	// 销毁对像
	public int release() {
		if(bufferPool!=null)
		{
			bufferPool.clear();
			bufferPool = null;
		}
		if(infos != null)
		{
			for (int i=0; i < infos.size(); i++) {
				img_png_info info = infos.remove(0);
			}
			infos = null;
		}
		return 0;
	}
}
