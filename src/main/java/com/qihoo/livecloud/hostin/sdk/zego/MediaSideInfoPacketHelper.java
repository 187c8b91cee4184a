/*
 * Converts between ints and big-endian bytes, and adds or removes the 0x03 emulation-prevention
 * bytes in side-info payloads. preventFromEmulation and preventFromEmulation2 scan the input while
 * counting consecutive zero bytes, and insert 0x03 whenever two zeros are followed by a byte from
 * 0 to 3. extractRawData does the reverse: after an untouched leading region, it drops each 0x03
 * that follows two zeros. unpackData strips the fixed-length type prefix from a received packet.
 * All methods are static and keep no state between calls.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import com.qihoo.livecloud.tools.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MediaSideInfoPacketHelper {

  final private static String TAG = MediaSideInfoPacketHelper.class.getSimpleName();
  
  /**
   * Result of preventFromEmulation2. On success finalSize is the count of bytes written. When the
   * output would overflow, finalSize is the input length and data is the partly filled buffer.
   */
  public static class PreventResult {
    public int finalSize;
    public ByteBuffer data;
  }
  
  /**
   * Length of the prefix that unpackData skips before the payload.
   */
  private static final int MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH = 4;
  
  /**
   * Most significant byte first, e.g. 0x01020304 gives {1, 2, 3, 4}; the cast keeps only the low
   * eight bits of each shifted value.
   */
  public static byte[] intToBytesBig(final int source) {
    byte bytes[] = new byte[4];  
    bytes[0] = (byte) ((source & 0xFF000000) >> 24);
    bytes[1] = (byte) ((source & 0x00FF0000) >> 16);
    bytes[2] = (byte) ((source & 0x0000FF00) >> 8);
    bytes[3] = (byte) ((source & 0x000000FF) >> 0);
    return bytes;
  }
  
  /**
   * Returns -1 when pos is 0; otherwise reads absolute indices 0 to 3 as a big-endian int, leaving
   * the buffer's position unchanged.
   */
  public static int getIntFrom(final ByteBuffer dataBuffer, final int pos) {
    if (0 == pos) {
      return -1;
    }
    
    return ((0x000000FF & dataBuffer.get(0)) << 24) |
           ((0x000000FF & dataBuffer.get(1)) << 16) |
           ((0x000000FF & dataBuffer.get(2)) << 8) |
           ((0x000000FF & dataBuffer.get(3)));
  }
  
  public static byte[] unpackData(final ByteBuffer packetData, final int size) {
    // size counts the prefix, so it must be at least 4 and the buffer must hold size bytes; e.g.
    // size 10 yields the six bytes at indices 4 to 9.
    byte[] buffFrame = new byte[size - MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH];
    ((Buffer) packetData).position(MEDIA_SIDE_INFO_MEDIA_TYPE_DATA_LENGTH);
    packetData.get(buffFrame);
    
    return buffFrame;
  }
  
  public static ByteBuffer preventFromEmulation(final byte[] buf) {
    // One and a half times the input length bounds the output; reaching that bound returns null
    // rather than writing past the buffer.
    final int maxCount = buf.length * 3 / 2;
    ByteBuffer bufBack = ByteBuffer.allocateDirect(maxCount);
    
    int zc = 0;
    int dp = 0;
    for (int sp = 0; sp < buf.length; ++sp) {
      if (dp >= maxCount) {
        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
        return null;
      }
      
      // zc counts consecutive zeros up to 2, and after an inserted 0x03 a zero data byte restarts
      // the count at 1. Example: 00 00 01 becomes 00 00 03 01, and 00 00 00 00 becomes 00 00 03 00
      // 00.
      if (zc < 2) {
        if (buf[sp] == 0) {
          ++zc;
        } else {
          zc = 0;
        }
      } else {
        if ((buf[sp] & ~3) == 0) { // (buf[sp] is 0, 1, 2, 3)
          bufBack.put(dp++, (byte) 3);
          if (dp >= maxCount) {
            Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
            return null;
          }
        }
        
        if (buf[sp] == 0) {
          zc = 1;
        } else {
          zc = 0;
        }
      }
      
      bufBack.put(dp++, buf[sp]);
    }
    
    if (dp != maxCount) {
      ((Buffer) bufBack).rewind();
      final ByteBuffer oldBufBack = bufBack;
      bufBack = ByteBuffer.allocateDirect(dp);

      bufBack.put(oldBufBack.array(), bufBack.arrayOffset(), dp);
      ((Buffer) bufBack).rewind();
    }
    
    return bufBack;
  }
  
  /**
   * Same scan as preventFromEmulation, but on overflow it returns the partial buffer with
   * finalSize set to the input length instead of returning null.
   */
  public static PreventResult preventFromEmulation2(final byte[] buf) {
    final int maxCount = buf.length * 3 / 2;
    ByteBuffer bufBack = ByteBuffer.allocateDirect(maxCount);
    final PreventResult result = new PreventResult();
    
    int zc = 0;
    int dp = 0;
    for (int sp = 0; sp < buf.length; ++sp) {
      if (dp >= maxCount) {
        Logger.e(TAG, "preventFromEmulation dp >= dstLength?");
        
        result.finalSize = buf.length;
        result.data = bufBack;
        return result;
      }
      
      if (zc < 2) {
        if (buf[sp] == 0) {
          ++zc;
        } else {
          zc = 0;
        }
      } else {
        if ((buf[sp] & ~3) == 0) { // (buf[sp] is 0, 1, 2, 3)
          bufBack.put(dp++, (byte) 3);
          if (dp >= maxCount) {
            Logger.e(TAG, "preventFromEmulation dp >= dstLength?");

            result.finalSize = buf.length;
            result.data = bufBack;
            return result;
          }
        }
        
        if (buf[sp] == 0) {
          zc = 1;
        } else {
          zc = 0;
        }
      }
      
      bufBack.put(dp++, buf[sp]);
    }
    
    if (dp != maxCount) {
      ((Buffer) bufBack).rewind();
      final ByteBuffer oldBufBack = bufBack;
      bufBack = ByteBuffer.allocateDirect(dp);

      bufBack.put(oldBufBack.array(), bufBack.arrayOffset(), dp);
      ((Buffer) bufBack).rewind();
    }
    
    result.finalSize = dp;
    result.data = bufBack;
    return result;
  }
  
  /**
   * omitBytesAtBegin must not exceed buf.length. Example with no leading bytes: 00 00 03 01 gives
   * 00 00 01.
   */
  public static byte[] extractRawData(final byte[] buf, final int omitBytesAtBegin) {
    final int count = buf.length;

    ByteBuffer bufBack = ByteBuffer.allocate(count);
    
    int sp = 0;
    int dp = 0;
    
    // copy the leading bytes unchanged
    for (; sp < omitBytesAtBegin; ++sp, ++dp) {
      bufBack.put(dp, buf[sp]);
    }

    // Stops two bytes before the end so sp+2 stays in range. After a removal the scan resumes past
    // the 0x03, so 00 00 03 00 00 03 loses both 0x03 bytes.
    for (; sp + 2 < count; ) {
      if (buf[sp] == 0 && buf[sp + 1] == 0 && buf[sp + 2] == 3) {
        bufBack.put(dp++, buf[sp++]);
        bufBack.put(dp++, buf[sp++]);
        ++sp; // 0x03 bypassed
      } else {
        bufBack.put(dp++, buf[sp++]);
      }
    }
    
    // copy last\residual bytes
    for (; sp < count; ++sp, ++dp) {
      bufBack.put(dp, buf[sp]);
    }
    
    final byte[] arr;
    // When nothing was removed, the heap buffer's backing array is returned directly. Otherwise
    // the relative get copies dp bytes from position 0, since the absolute puts never moved the
    // position.
    if (dp == count) {
      arr = bufBack.array();
    } else {
      arr = new byte[dp];
      bufBack.get(arr);
    }
    
    return arr;
  }
}
