// Stand-in for the nativecore engine's interface package (not served by any registry here): draws the face effect on a processed frame.
package com.interf;

public interface faceu_interf {
    /** Returns a negative value on error. */
    int onFaceu(int width, int height, int texture, boolean mirror, long index);
}
