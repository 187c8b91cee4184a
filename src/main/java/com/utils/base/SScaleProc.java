/*
 * Computes sizes and scale factors for showing an image in a play area under a display mode. Mode
 * 0 trims one image dimension to match the play area's aspect ratio, mode 1 fills the play area,
 * and mode 2 extends one dimension instead. The scale methods also accept mode 3, which uses
 * independent per-axis ratios. Each method compares the two aspect ratios as doubles, picks one
 * dimension to adjust, and returns a new Point or PointF.
 */
package com.utils.base;

import android.graphics.Point;
import android.graphics.PointF;

public class SScaleProc {
    //returns image_width/image_height adjusted to the playcx:playcy aspect ratio
    public static Point s_sceen_img_size(int  ndisp_mode, int image_width, int image_height, int  playcx, int  playcy){
        double dx_y = (double)playcx / (double)playcy;
        double iw_ih = (double)image_width / (double)image_height;
        Point point_wh = null;
        
        switch (ndisp_mode){
        // When the image is relatively narrower than the play area, its height is cut; otherwise
        // its width is cut. Either way the result has the play area's aspect ratio.
        case 0:
            if (iw_ih < dx_y) {
                image_height = (int)(image_width / dx_y);
            }
            else{
                image_width = (int)(image_height * dx_y);
            }
            break;
        case 1://1-全屏幕
            image_width = playcx;
            image_height = playcy;
            break;
        // Mode 2 grows the other dimension. With the example above, 1080 / 1.0 gives a height of
        // 1920.
        case 2:
            if (iw_ih < dx_y) {
                image_width = (int)(image_height * dx_y);
            }
            else{
                image_height = (int)(image_width / dx_y);
            }
            break;
        default:
            break;
        }
        
        point_wh = new Point(image_width, image_height);
        return point_wh;
    }
    
    /**
     * Returns the image size as a fraction of the play area. Modes 0 and 2 return a uniform pair,
     * while an unknown mode returns (0, 0).
     */
    public static PointF s_sceen_img_scale(int  ndisp_mode, int image_width, int image_height, int  playcx, int  playcy){
        float img_scde_x = 0;
        float img_scde_y = 0;
        double dx_y = (double)playcx / (double)playcy;
        double iw_ih = (double)image_width / (double)image_height;
        PointF point_wh = null;
        
        // Example: a 1920x1080 image with a 1080x1080 play area gives (1, 1) in mode 0, because
        // the image is wider, and 1920/1080 ≈ 1.78 on both axes in mode 2.
        switch (ndisp_mode){
        case 0:
            if (iw_ih < dx_y) {
                img_scde_x = image_width / (float)playcx;
                img_scde_y = img_scde_x;
            }
            else{
                img_scde_y = image_height / (float)playcy;
                img_scde_x = img_scde_y;
            }
            break;
        case 1://1-全屏幕
            img_scde_x = 1.0f;
            img_scde_y = 1.0f;
            break;
        case 2:
            if (iw_ih < dx_y) {
                img_scde_y = image_height / (float)playcy;
                img_scde_x = img_scde_y;
            }
            else{
                img_scde_x = image_width / (float)playcx;
                img_scde_y = img_scde_x;
            }
            break;
        // Mode 3 scales each axis on its own, so the aspect ratio is not kept.
        case 3:
            img_scde_x = image_width / (float)playcx;
            img_scde_y = image_height / (float)playcy;
            break;
        default:
            break;
        }
        
        point_wh = new PointF(img_scde_x, img_scde_y);
        return point_wh;
    }
    
    /**
     * Finds the target size para_w x para_h and returns it divided by the input size. Mode 2 and
     * any unknown mode share the same branch.
     */
    public static PointF sGetScaleMatParam(int  nDispmode, int in_w, int in_h, int out_w, int out_h){
        double deoutmode = (double)out_w / (double)out_h;
        double denewmodes= (double)in_w  / (double)in_h;
        double demodes = deoutmode;
        int para_w = out_w;
        int para_h = out_h;
        
        switch (nDispmode) {
        case 3://使用输入宽高
            para_w = in_w;
            para_h = in_h;
            break;
        case 0:
            if (denewmodes < deoutmode){
                para_h = (int)(in_w / demodes);
                para_w = in_w;
            }
            else{
                para_w = (int)(in_h * demodes);
                para_h = in_h;
            }
            break;
        case 1://全屏幕
            para_w = out_w;
            para_h = out_h;
            break;
        case 2:
        default:
            // Example: in 1920x1080 with out 1080x1080 gives para 1920x1920, so (1.0, 1.78). Mode
            // 0 gives 1080x1080, so (0.5625, 1.0). Mode 3 gives (1, 1).
            if (denewmodes < deoutmode){
                para_w = (int)(in_h * demodes);
                para_h = in_h;
            }
            else{
                para_h = (int)(in_w / demodes);
                para_w = in_w;
            }
            break;
        }
        
        // The ratios are float divisions, so a zero input size yields Infinity or NaN rather than
        // an exception.
        return new PointF((float)para_w / in_w, (float)para_h / in_h);
    }
};
