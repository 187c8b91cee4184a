/*
 * String keys that name beauty adjustments. The keys cover skin smoothing, whitening and
 * sharpening, a family of face-shape deformations, and four items for teeth, eyes, smile folds and
 * eye pouches.
 */
package com.bralefen.video_render.beauty;

public class BytedBeautyConstant {

    /**
     * Basic skin keys are plain lowercase words, unlike the prefixed keys below.
     */
    public static final String SMOOTH = "smooth";
    public static final String WHITEN = "whiten";
    public static final String SHARP = "sharp";
    /**
     * Deformation keys share the Internal_Deform_ prefix, and each string must match exactly, so
     * any change in spelling or case changes which adjustment it names.
     */
    public static final String DEFORM_OVERALL = "Internal_Deform_Overall";
    public static final String DEFORM_EYE = "Internal_Deform_Eye";
    public static final String DEFORM_FACE = "Internal_Deform_Face";     //瘦脸
    public static final String DEFORM_CUT_FACE = "Internal_Deform_CutFace";  //削脸滤镜
    public static final String DEFORM_ZOOM_CHEEKBONE = "Internal_Deform_Zoom_Cheekbone";  //颧骨滤镜
    public static final String DEFORM_ZOOM_JAWBONE = "Internal_Deform_Zoom_Jawbone";      //下颌骨滤镜
    public static final String DEFORM_NOSE = "Internal_Deform_Nose";               //大鼻滤镜
    public static final String DEFORM_MOV_NOSE = "Internal_Deform_MovNose";         //瘦鼻滤镜
    public static final String DEFORM_CHIN = "Internal_Deform_Chin";                //下巴滤镜
    public static final String DEFORM_FOREHEAD = "Internal_Deform_Forehead";        //额头滤镜
    public static final String DEFORM_ROTATE_EYE = "Internal_Deform_RotateEye";     //眼睛角度滤镜
    public static final String DEFORM_ZOOM_MOUTH = "Internal_Deform_ZoomMouth";
    public static final String DEFORM_MOUTH_CORNER = "Internal_Deform_MouthCorner";
    /**
     * Unlike its neighbours, this key drops the Deform_ part of the prefix; keep it as written.
     */
    public static final String EYE_SPACING = "Internal_Eye_Spacing";
    public static final String DEFORM_EYE_MOVE = "Internal_Deform_Eye_Move";
    public static final String DEFORM_MOV_MOUTH = "Internal_Deform_MovMouth";
    /**
     * These four keys use a separate uppercase BEF_BEAUTY_ prefix.
     */
    public static final String WHITEN_TEETH = "BEF_BEAUTY_WHITEN_TEETH";
    public static final String BRIGHTEN_EYE = "BEF_BEAUTY_BRIGHTEN_EYE";
    public static final String SMILES_FOLDS = "BEF_BEAUTY_SMILES_FOLDS";
    public static final String REMOVE_POUCH = "BEF_BEAUTY_REMOVE_POUCH";

}
