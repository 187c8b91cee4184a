/*
 * Reports external storage as readable only when storage is mounted, READ_EXTERNAL_STORAGE is
 * granted to the caller or this app, and the storage root exists and can be read.
 */
package selnetor.com.permission.simulate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import java.io.File

internal class StorageReadSimulate(context: Context): SimulateInterface(context) {

    override fun check(): Boolean {
        if (!isExternalStorageMounted()) {
            return false
        }
        if (!hasStoragePermission(context)) {
            return false
        }
        val storageDirectory: File = Environment.getExternalStorageDirectory()
        if (!storageDirectory.exists() || !storageDirectory.canRead()) {
            return false
        }
        // File.lastModified returns 0 when the timestamp cannot be read, so a positive value shows
        // the directory's metadata was really reached.
        return storageDirectory.lastModified() > 0
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    private fun hasStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }
}
