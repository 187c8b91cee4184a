/*
 * Copies the bundled asset model.zip into app-private storage and extracts it there, at most once
 * per MODELVERSION. copyAndUnzipModelFiles checks a flag and version stored through the static
 * mPreferencesUtils and returns early when they match. Otherwise it deletes the old model folder
 * and starts a background thread. That thread copies the asset next to it under getAppDir,
 * extracts it with UnZipFolder, deletes the zip, and writes the flag and version only if
 * extraction succeeded. putBoolean and getBoolean use a separate preference file,
 * COMMON_PREF_NAME, and take no part in that flow.
 */
package com.qihoo.livecloud.faceu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.utils.FileUtils;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class QHVCFaceModelsManager {
    private static final String TAG = "LiveCloud_unZipFaceuModels";
    private static final String PATH = "LiveCloud";

    public static final String QH_FACE_MODEL_FOLDER_NAME = "model";

    public static final String COMMON_PREF_NAME = "faceu_data";
    private static final String PREFERENCE_MODEL = "faceu_model";
    private static final String PREFERENCE_MODEL_VERSION = "faceu_model_version";
    /**
     * Created lazily on the first call with a non-null context and then shared, including by the
     * worker thread, so later calls reuse the first context's store.
     */
    private static PreferencesUtils mPreferencesUtils;

    private static final String PREF_NAME = "effect_pref";
    /**
     * Raising this value makes stored installs look stale, so the next call wipes the model folder
     * and extracts again.
     */
    private static final int MODELVERSION = 1;


    public static QHVCFaceModelsManager getInstance() {
        return QHVCFaceModelsManagerHolder.instance;
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and the JVM's class initialisation makes that creation thread-safe.
     */
    private static class QHVCFaceModelsManagerHolder {
        private static QHVCFaceModelsManager instance = new QHVCFaceModelsManager();
    }

    public static void copyAndUnzipModelFiles(final Context context) {
        if (context==null) return;


        if (mPreferencesUtils == null) {
            mPreferencesUtils = new PreferencesUtils(context, PREF_NAME);
        }
        RecorderLogger.i(TAG,TAG+"copyAndUnzipModelFiles---PREFERENCE_MODEL_VERSION："+mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION)+"---now version:"+MODELVERSION);

        // Skips all work only when both the done flag and the stored version agree with the
        // current build.
        if (mPreferencesUtils.getBoolean(PREFERENCE_MODEL,false) && mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION)==MODELVERSION)
            return;

        String folder_file_path = getAppDir(context.getApplicationContext()) + QH_FACE_MODEL_FOLDER_NAME;

        File folder_file = new File(folder_file_path);

        RecorderLogger.i(TAG, TAG+"folder_file_path:"+folder_file.getAbsolutePath().toString());
        RecorderLogger.i(TAG, TAG+"!folder_file.isDirectory():"+!folder_file.isDirectory()+"--folder_file.listFiles() == null:"+(folder_file.listFiles() == null)+"---folder_file.listFiles().length:"+((folder_file.listFiles() != null) ? folder_file.listFiles().length:0));

        // A second way out: a non-empty model folder with a matching version is accepted even if
        // the done flag was never set. This only finds extracted content if the archive's entries
        // sit under a "model/" prefix, since the folder checked is getAppDir plus "model".
        if (folder_file.isDirectory() && folder_file.listFiles()!=null && folder_file.listFiles().length > 0 && mPreferencesUtils.getInt(PREFERENCE_MODEL_VERSION)==MODELVERSION)
            return;

        //先删除复制到本地的model文件夹
        FileUtils.deleteFile(folder_file_path);


        // Copying and extraction run off the caller's thread, so the method returns before the
        // models exist; callers cannot assume files are present right after it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String zipPath = getAppDir(context.getApplicationContext()) + "model.zip";

                //从assets复制model.zip到本地
                InputStream is = null;
                FileOutputStream fos = null;
                try {

                    AssetManager am = context.getApplicationContext().getAssets();
                    is = am.open("model.zip");
                    fos = new FileOutputStream(zipPath);

                    byte[] buffer = new byte[2048];
                    int len = 0;

                    // read returns -1 at end of stream, and only the first len bytes of each chunk
                    // are valid, so exactly that many are written.
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    is.close();
                    fos.close();
                } catch (Throwable e) {
                    //doesn't exists asset...>>model.zip
                    return;
                } finally {
                    closeQuietly(is);
                    closeQuietly(fos);
                }


                // Extraction goes into the app directory itself, and the entry paths decide the
                // subfolder. The zip is deleted afterwards whether or not extraction succeeded.
                boolean unzip = QHVCFaceModelsManager.UnZipFolder(zipPath, getAppDir(context.getApplicationContext()));
                FileUtils.deleteFile(zipPath);


                if (unzip) {
                    mPreferencesUtils.putBoolean(PREFERENCE_MODEL,true);
                    mPreferencesUtils.putInt(PREFERENCE_MODEL_VERSION,MODELVERSION);
                }


                RecorderLogger.i(TAG, TAG+"，model.zip copy and unzip success!!"+"unzip:"+unzip);

            }
        }).start();
    }

    /**
     * 返回app运行状态下的文件目录
     */
    public static String getAppDir(Context context) {
        String PATH = "LiveCloud";
        // The directory is created and the .nomedia marker is checked on every call; a failure to
        // create the marker is ignored.
        String savePath = context.getDir("livecloud", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + PATH + File.separator;

        FileUtils.createDir(savePath);

        String noMediaPath = savePath + ".nomedia";

        File nomediaFile = new File(noMediaPath);
        if(!nomediaFile.isFile()) {
            try {
                nomediaFile.createNewFile();
            } catch (Exception e) { }
        }
        return savePath;
    }

    //返回值表示执行是否成功
    private static boolean UnZipFolder(String zipFilePath, String unZipPath) {
        // Stays true unless any Throwable escapes the loop, in which case files already written
        // are left in place.
        boolean result =true;
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry;
            String szName;

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                // Directory entry names are assumed to end in one separator character, which is
                // dropped. For example, "model/sub/" makes the folder unZipPath/model/sub.
                if (zipEntry.isDirectory()) {

                    //get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(unZipPath + File.separator
                            + szName);
                    folder.mkdirs();
                } else {
                    //创建父目录
                    int changeIndex=szName.lastIndexOf("/");
                    // For a file entry such as "model/a.bin", changeIndex is 5 and the parent
                    // "model" is created first, because creating the file would fail without it.
                    if (changeIndex!= -1){
                        String modelPath=unZipPath+ File.separator+szName.substring(0,changeIndex);
                        File subDir=new File(modelPath);
                        if (!subDir.isDirectory())
                            subDir.mkdirs();
                    }
                    // Each file entry opens a new output stream and closes it after copying, so
                    // out only stays open if an exception interrupts the copy; finally closes it
                    // then.
                    File file = new File(unZipPath + File.separator + szName);
                    file.createNewFile();
                    // get the output stream of the file
                    out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
        } catch (Throwable e) {
            result=false;
        } finally {
            closeQuietly(out);
            closeQuietly(inZip);
        }

        return result;
    }


    /**
     * Writes synchronously through commit into the faceu_data preference file, not the effect_pref
     * store used by the copy flow.
     */
    protected static void putBoolean(Context context, String keyFiled, boolean keyValue)
    {
        SharedPreferences mPref = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mPrefEditor = mPref.edit();
        mPrefEditor.putBoolean(keyFiled, keyValue);
        mPrefEditor.commit();
    }

    /**
     * Lets the finally blocks close streams that may be null, or already closed on the success
     * path, without throwing.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) { }
    }

    /**
     * Reads from the same faceu_data file that putBoolean writes, returning defValue when the key
     * is absent.
     */
    protected static boolean getBoolean(Context context, String keyFiled , boolean defValue)
    {
        SharedPreferences mPref = context.getSharedPreferences(COMMON_PREF_NAME, Context.MODE_PRIVATE);
        return mPref.getBoolean(keyFiled, defValue);
    }
}
