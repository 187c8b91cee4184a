/*
 * Loads the native engine libraries on Android. It either uses the system loader or unpacks a
 * bundled raw resource into a per-package directory and loads the resulting .so files by absolute
 * path. initialize is the entry point: it checks free space and then checks that each expected
 * file exists under getCompressLibPath. If any file is missing, it clears leftovers, calls
 * extractLibs and then loadRawLibrarys. extractLibs copies the resource out with
 * copyCompressedLib, passes it to the native InitNativeLibs, renames the outputs when a suffix is
 * set, and deletes the copied archive. Every path and file name includes mRawLibraryExpand, so
 * setLibraryExpand has to be called before initialize and left unchanged until loading finishes.
 */
package com.welsatix.tools;

import android.content.Context;
import android.util.Log;

import com.welsatix.utils.MTDiskUtils;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MTNativeLibraryManager {
    private static final String TAG = "MTNativeLibraryManager";

    private static final int MT_NATIVE_LIBS_NONE 	= 0x0000;	//平台类型，无
    private static final int MT_NATIVE_LIBS_ARMV5   = 0x0001;	//平台类型,armv5
    private static final int MT_NATIVE_LIBS_ARMV6   = 0x0002;	//平台类型,armv6
    private static final int MT_NATIVE_LIBS_ARMV7A  = 0x0004;	//平台类型,armv7a
    private static final int MT_NATIVE_LIBS_NEON    = 0x0008;	//平台类型,neon

    /**
     * CPU type flag handed to InitNativeLibs during extraction; it starts at the NEON value among
     * the bit flags above.
     */
    private static int mCpuType = MT_NATIVE_LIBS_NEON;


    /**
     * When true, initialize skips the whole extraction path and loads GameEngine through
     * System.loadLibrary.
     */
    private static boolean mIsUnpackedLibrary;
    private static Object mLockObj = new Object();
    private static MTNativeLibraryManager mInstance = null;

    /**
     * Cleared when the System.loadLibrary attempt in initialize fails; extractLibs checks it
     * before calling InitNativeLibs.
     */
    private static boolean mIsLoadingSuccessLoadLibrary = true;
    /**
     * Holds the last result of getCompressLibPath; it is overwritten on every call, so it never
     * outlives a suffix change.
     */
    private static String mAppExtraLibraryPath = null;
    /**
     * gameEngine 的原始zip lib
     */
    private static String mRawLibrary = "libmtcore";


    /**
     * 原始zip lib, 解压缩之后的name,加载时用这些名字
     */
    private static String mNativeLibrarys[][] = {{"libGameEngine", "E02D0B3E07AB501E70BF6061D565A1D4"}};

    /**
     * Suffix added to both the extraction directory name and each library file name, just before
     * .so. An empty value means extractLibs skips its rename step.
     */
    private static String mRawLibraryExpand = "";

    static {
        // A class initializer runs once per class loader, so this creates the shared instance
        // exactly once.
        synchronized (mLockObj) {
            if (mInstance == null) {
                mInstance = new MTNativeLibraryManager();
            }
        }
    }

    /**
     * set name expand
     */
    public static void setLibraryExpand(String expand) {
        // Every derived path and name uses this value, so changing it later makes initialize look
        // in a different directory and extract again.
        mRawLibraryExpand = expand;
    }

    public static String getLibraryExpand() {
        return mRawLibraryExpand;
    }

    /**
     * Implemented in native code. extractLibs treats a return of 0 as success and passes the
     * copied archive path, the output directory and mCpuType.
     */
    private native static int InitNativeLibs(String apkFileName, String appNativeLibsPath, int cpuType);

    public native String GetNativeVersion();

    /**
     * 加载原始库列表
     */
    public static int loadRawLibrarys(Context ctx) {
        MTLog.i(TAG, "loadRawLibrarys entry");
        int ret = 0;
        try{
            String compressLibPath = getCompressLibPath(ctx);
            // getCompressLibPath returns null only for a null context, and that case gives -19
            // before anything is loaded.
            if (!MTUtils.isValidString(compressLibPath)) {
                ret = -19;
                return ret;
            }
            for (int i = 0; i < mNativeLibrarys.length; i++) {
                // Each entry becomes one file name: its parts joined with underscores, then the
                // suffix, then .so. For example, parts {"libGameEngine","K"} with suffix "_v2"
                // give libGameEngine_K_v2.so.
                String name = getRawLibraryName(mNativeLibrarys[i]);
                if (!MTUtils.isValidString(name)) {
                    continue;
                }
                String libFile = compressLibPath + name;
                // System.load requires an absolute path, hence the directory prefix. The first
                // failing file stops the loop and the method returns -34, so later entries stay
                // unloaded.
                System.load(libFile);
                MTLog.i(TAG, "loadRawLibrarys, libFile:" + libFile);
            }
            ret = 0;
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            ret = -34;
        }
        return ret;
    }

    /**
     * 删除原始库列表
     *
     */
    public static int deleteRawLibrays(Context cts) {
        MTLog.i(TAG, "deleteRawLibrays entry");
        try {
            // Removes only the expected library files and leaves the directory; a null context
            // skips deletion and still returns 0.
            String compressLibPath = getCompressLibPath(cts);
            if (MTUtils.isValidString(compressLibPath)) {
                for (int i = 0; i < mNativeLibrarys.length; i++) {
                    String name = getRawLibraryName(mNativeLibrarys[i]);
                    if (!MTUtils.isValidString(name)) {
                        continue;
                    }
                    String libFile = compressLibPath + name;
                    MTFileUtils.deleteFile(libFile);
                    MTLog.i(TAG, "deleteRawLibrays, libFile:" + libFile);
                }
            }
            return 0;
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            return -34;
        }
    }

    /**
     * Deletes every file in the extraction directory whose name starts with prefix; initialize
     * uses it to clear a partial set before extracting again.
     */
    public static int  deleteRawLibraryWithPrefix(Context cts,String prefix){
        MTLog.i(TAG, "deleteRawLibrary entry");
        try {
            String compressLibPath = getCompressLibPath(cts);
            if (MTUtils.isValidString(compressLibPath)) {
                MTFileUtils.deletePrefixFile(compressLibPath, prefix);
            }
            return 0;
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            return -34;
        }
    }

    /**
     * 获取原始lib 带扩展后的文件名
     */
    private static String getRawLibraryName(String[] libs) {
        // A null array yields an empty name, which callers treat as invalid and skip or stop at.
        String name = "";
        if (libs == null) {
            return name;
        }

        for (int i = 0; i < libs.length; i++) {
            if (i == 0) {
                name += libs[i];
            } else {
                name += ("_" + libs[i]);
            }
        }
        return name + mRawLibraryExpand + ".so";
    }

    /**
     * Same underscore join as getRawLibraryName but without mRawLibraryExpand; extractLibs renames
     * from this name to the suffixed one after unpacking.
     */
    private static String getRawLibraryNameEx(String[] libs) {
        String name = "";
        if (libs == null) {
            return name;
        }

        for (int i = 0; i < libs.length; i++) {
            if (i == 0) {
                name += libs[i];
            } else {
                name += ("_" + libs[i]);
            }
        }
        return name + ".so";
    }

    /**
     * Returns 0 on success or the negative code of the step that failed; rawID names the raw
     * resource that holds the compressed archive.
     */
    public static int initialize(Context cts, int rawID) {
        if (mIsUnpackedLibrary) {
            int ret ;
            try {
                System.loadLibrary("GameEngine");
                ret = 0;
            } catch (UnsatisfiedLinkError e) {
                mIsLoadingSuccessLoadLibrary = false;
                ret = -34;
                e.printStackTrace();
                MTLog.e(TAG, "load GameEngine failed", e);
            }
            return ret;
        }

        // Free space is checked before any file work; its unit comes from MTDiskUtils.
        long freeSD = MTDiskUtils.getSDFreeSize();
        MTLog.i(TAG, "initialize entry, free sd:" + freeSD + "version:1.0.5.015");
        if (freeSD < 24) {
            return -36;//sd空间不足
        }
        int result = 0;
        String compressLibPath = getCompressLibPath(cts);
        boolean isInited = true;
        for (int i = 0; i < mNativeLibrarys.length; i++) {
            String name = getRawLibraryName(mNativeLibrarys[i]);
            if (!MTUtils.isValidString(name)) {
                break;
            }
            String libFile = compressLibPath + name;
            Log.i(TAG, "initialize: libFile:" + libFile);
            // One missing file marks the whole set incomplete. Its prefixed files are deleted so
            // extraction does not mix old and new outputs.
            if (!MTFileUtils.isFileExists(libFile)) {//其中一个文件不存在就认为库不正常
                deleteRawLibraryWithPrefix(cts, mNativeLibrarys[i][0]);
                isInited = false;
            }
        }
        if (!isInited) {
            // Extraction runs only when a file was missing, so a complete existing set is loaded
            // directly.
            result = extractLibs(cts, rawID);
            Log.i(TAG, "initialize: extractLibs result:" + result + ", rawID:" + rawID);
            if (result != 0) {
                return result;
            }
        }
        result = loadRawLibrarys(cts);
        return result;
    }

    /**
     * 获取so库完后的路径
     */
    public static String getCompressLibPath(Context cts) {
        if (cts == null) {
            return null;
        }
        // Built from the package name plus the suffix under the app's data area. The trailing
        // slash lets callers append file names directly.
        mAppExtraLibraryPath = "/data/data/" + cts.getPackageName() + "/libs" + mRawLibraryExpand + "/";
        return mAppExtraLibraryPath;
    }

    /**
     * 将私有的zip文件copy出去,放到应用私有目录下, 再解压缩，然后删除zip
     */
    private static int extractLibs(Context ctx, int rawId) {
        // Stays at -34 unless the copy, the native unpack and the directory check all succeed; the
        // copied archive is deleted either way once it exists.
        int result = -34;
        String mGameEngineZip = copyCompressedLib(ctx, rawId, mRawLibrary);
        if (mGameEngineZip == null) {
            return result;
        }
        // Skipped entirely when the earlier system-path load failed, leaving the result at -34.
        if (mIsLoadingSuccessLoadLibrary && InitNativeLibs(mGameEngineZip, getCompressLibPath(ctx), mCpuType) == 0) {
            if (isInitialized(ctx)) {
                // With an empty suffix both names are identical, so renaming is only needed when a
                // suffix is set.
                if (!mRawLibraryExpand.isEmpty()) {
                    for (int i = 0; i < mNativeLibrarys.length; i++) {
                        String name = getRawLibraryName(mNativeLibrarys[i]);
                        String nameEx = getRawLibraryNameEx(mNativeLibrarys[i]);
                        if (!MTUtils.isValidString(name)) {
                            break;
                        }
                        MTFileUtils.renameFile(getCompressLibPath(ctx), nameEx, name);
                    }
                }
                result = 0;
            }
        }
        MTFileUtils.deleteFile(mGameEngineZip);

        return result;
    }

    /**
     * 判断库是否解压缩了
     *
     * @return true:yes, false: no;
     */
    public static boolean isInitialized(Context ctx) {
        // Checks only that the extraction directory exists, not that the library files inside it
        // are present.
        File nativeDir = new File(getCompressLibPath(ctx));
        return nativeDir.exists() && nativeDir.isDirectory();
    }


    /**
     * 从私有的压缩文件中获x.zip, 放到应用程序私有目录，等待解压缩，或找loadlibrary
     */
    private static String copyCompressedLib(Context ctx, int rawId, String rwaLibraryzip) {
        // Data is copied in 1 KB chunks.
        byte[] buffer = new byte[1024];
        String libFileName = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        InputStream is = null;
        try {
            String compressLibPath = getCompressLibPath(ctx);
            // The archive is written inside the extraction directory under the raw library name,
            // which is why extractLibs deletes it after unpacking.
            libFileName = compressLibPath + rwaLibraryzip;
            File libPath = new File(compressLibPath);
            //创建目录，用于存放压缩文件
            if (libPath.exists() && !libPath.isDirectory()) {
                // A plain file sitting on the directory path would make mkdirs fail, so it is
                // removed first.
                libPath.delete();
            }
            if (!libPath.exists()) {
                libPath.mkdirs();
            }
            //创建zip文件
            File libFile = new File(libFileName);
            if (libFile.exists() && !libFile.isFile()) {
                libFile.delete();
            }
            if (!libFile.exists()) {
                libFile.createNewFile();
            }
        } catch (Exception e) {
            // Any failure while preparing the path clears the name; the copy below then fails too
            // and the method returns null.
            libFileName = null;
        }

        try {

            //获取原生目录下的文件输出流
            is = ctx.getResources().openRawResource(rawId);
            bis = new BufferedInputStream(is);
            //拷贝数据到目的路径
            fos = new FileOutputStream(libFileName);
            int len;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any read or write error returns null, which extractLibs treats as failure.
            libFileName = null;
        } finally {
            // Each stream is closed in its own try, so a failed close is only logged and does not
            // stop the others from closing.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Throwable e1) {
                    Log.w(TAG, "fail to close", e1);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable e1) {
                    Log.w(TAG, "fail to close", e1);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e1) {
                    Log.w(TAG, "fail to close", e1);
                }
            }
        }


        return libFileName;
    }
}
