/*
 * Keeps in one place the file names the dynamic loader deals with: model data files, an APK and
 * native libraries. FileInfoBean.getPriority reads modelFileNames to pick out model files.
 */
package com.bralefen.dynamicloader;

public class FilesWishList {
    private static final String xstModelFile = "1624_xstAUG3DEdgeblur_xlpxfull1.1_50000.dat";

    private static final String cnnModelFile = "cnn_model_yc.dat";

    private static final String model95ModelFile = "model95_EU2ZO_noPre_1122_PP_D5_015_noAug.bin";

    private static final String nocrossModelFile = "nocross_12_17w.dat";

    private static final String toffeeApkFile = "toffee.apk";

    private static final String[] emptyFileList = new String []{

    };

    private static final String[] nativeLibNames = {
            "libGPWebrtc.so",
            "libtransmic.so",
            "libzegoavkit.so",
            "libzegoavkit2_jni.so"
    };

    //模型文件名称
    public static final String[] modelFileNames = {
            xstModelFile,
            cnnModelFile,
            model95ModelFile,
            nocrossModelFile,
    };

    /**
     * Holds the same four model names in the same order as modelFileNames, with toffee.apk added
     * last.
     */
    public static final String[] modelAndApkFileNames = {
            xstModelFile,
            cnnModelFile,
            model95ModelFile,
            nocrossModelFile,
            toffeeApkFile
    };
}
