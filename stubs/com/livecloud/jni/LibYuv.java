// Stand-in for the live-cloud native libyuv wrapper (not served by any registry here): YUV conversion core.
package com.livecloud.jni;

public class LibYuv {
}
