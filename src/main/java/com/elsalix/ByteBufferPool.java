package com.elsalix;

import com.nativecore.utils.LogDebug;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ByteBufferPool {
	private final String tag = "ByteBufferPool";
	private int createdCount = 0;
	private int cacheSize = 2;
	private List<ByteBuffer> freeBuffers = null;
	private Object lock = new Object();

	public ByteBufferPool(int maxBuffers){
		cacheSize = maxBuffers;
		freeBuffers= new ArrayList<ByteBuffer>();  
	}
	
	// Allocates a new direct buffer, or null for a non-positive size
	private ByteBuffer allocateBuffer(int size) {
		if (size <= 0) {
			return null;
		}
		else {
			return ByteBuffer.allocateDirect(size);
		}
	}
	
	private ByteBuffer createBuffer(int size) {
		createdCount++;
		LogDebug.i(tag, "create buf idx "+createdCount+" total cache "+cacheSize);
		return allocateBuffer(size);
	}
	
    // Must be called when buffer is done being used. Can be from any thread.
	public int release(ByteBuffer elem) {
		synchronized(lock)
		{
			if (elem!=null && freeBuffers!=null) {
				// Return the allocated buffer back into the pool
				freeBuffers.add(elem);
			}
		}
		
		return 0;
	}
	
	 // Returns true if the pool has a buffer available to be returned (or has room for a new buffer to be created)
	public boolean canAcquire() {
		synchronized(lock)
		{
			return (createdCount < cacheSize  || freeBuffers.size() > 0);
		}
	}
		
	// Can be called from any thread
	public ByteBuffer acquire(int size) {
		synchronized(lock)
		{
			// Create new buffers until the cache size is reached, then reuse released ones
			if (createdCount < cacheSize) {
				ByteBuffer buffer = createBuffer(size);
				if (buffer == null) {
					return buffer;
				}
				return buffer;
			}

			if (freeBuffers.size()>0) {
				ByteBuffer buffer = freeBuffers.remove(0);
				if(buffer.capacity()<size){
						// Reallocate when the cached buffer is too small
						buffer = allocateBuffer(size);
						if(buffer == null)
						{
							return buffer;
						}
				}
				return buffer;
			}
		}
		return null;
	}
	
	// Drop all buffers currently held by the pool
	public int clear() {
		if(freeBuffers != null)
		{
			for (int k=0; k<freeBuffers.size(); k++) {
				ByteBuffer buffer = freeBuffers.remove(0);
			}
			freeBuffers = null;
		}
		
		return 0;
	}

}
