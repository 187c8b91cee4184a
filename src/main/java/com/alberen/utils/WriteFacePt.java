/*
 * Marks 2D points as white luma bytes on a 320×320 frame buffer sized for a 4:2:0 layout
 * (320*320*3/2 = 153600 bytes), with the bytes past the first 102400 left at zero. Each frame is
 * appended to a single file on external storage.
 */
package com.alberen.utils;

import android.graphics.PointF;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

public class WriteFacePt{
    private static final String TAG = "WriteFacePt";

    private byte[] m_dst_yuv = new byte[320 * 320 * 3/2];
    private boolean m_bIsTestWriteYuv = true;
    private FileOutputStream m_DstStream = null;
    private String m_strFile = "";
    private static final int width = 320;
    private static final int height = 320;

    /**
     * Each point's cell comes from its array index, not its coordinates: column j % with, row j /
     * height. x and y only decide whether the cell is lit. For example, with = height = 10 and j =
     * 23 gives byte 2*320+3 = 643.
     */
    public void write_face(PointF[] in_pt, int with, int height){

        for(int i = 0; i < 320*320*3/2; i++){
            m_dst_yuv[i] = 0;
        }

        for(int j = 0; j < in_pt.length; j++){
            int c = j % with;
            int d = j / height;
            if (in_pt[j].x > 0 && in_pt[j].y > 0) {
                m_dst_yuv[d * 320 + c] = (byte) 255;
            }
        }

        write_dst_yuv(m_dst_yuv, 320, 320);
    }

    /**
     * Normalized input is scaled by with and height and truncated, with isMirror flipping y first.
     * For example, (0.5, 0.25) on 320×320 marks byte 80*320+160 = 25760. Raw input is used as
     * given, and mirroring flips y as height - y.
     */
    public void write_face(PointF[] in_pt, boolean isNormalization, boolean isMirror, int with, int height){

        for(int i = 0; i < 320*320*3/2; i++){
            m_dst_yuv[i] = 0;
        }

        for(int j = 0; j < in_pt.length; j++){

            float x = in_pt[j].x;
            float y = in_pt[j].y;

            if(isNormalization){
                if(isMirror){
                    y = 1 - y;
                }

                x = (int)(x * with);
                y = (int)(y * height);
            }else{
                if(isMirror){
                    y = (int)(height - y);
                }
            }

            m_dst_yuv[((int)y * 320 + (int)x)] = (byte) 255;
        }

        write_dst_yuv(m_dst_yuv, 320, 320);
    }

    /**
     * Opens the file once per instance, named from hashCode and the current milliseconds, then
     * writes width*height*3/2 bytes on each call. IO errors are rethrown as unchecked exceptions.
     */
    private void write_dst_yuv(byte[] pYuv, int width, int height) {
        try {
            if ( !m_bIsTestWriteYuv ){
                return;
            }

            if(m_DstStream == null) {
                m_strFile = Environment.getExternalStorageDirectory() + "/" + hashCode() + "_" + System.currentTimeMillis() + "_dst.yuv";
                m_DstStream = new FileOutputStream(m_strFile);
            }

            if(null != m_DstStream) {
                try {
                    m_DstStream.write(pYuv, 0, width * height * 3 / 2);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }
}
