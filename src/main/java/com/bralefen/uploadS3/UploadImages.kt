package com.bralefen.uploadS3

import com.bralefen.picturecreate.manager.PhotoItem
import java.io.File

/**
 * Uploads the photos one after another and hands onResult their addresses in the photos' order;
 * a photo whose upload failed gets null there.
 */
fun uploadImages(photos: List<PhotoItem>, onResult: (List<String?>) -> Unit) {
    val urls = ArrayList<String?>()
    fun next() {
        if (urls.size == photos.size) {
            onResult(urls)
            return
        }
        UploadS3Manager().uploadImage(File(photos[urls.size].imagePath), object : UploadS3Manager.UploadS3Listener {
            override fun onSuccess(task: UploadS3Manager.UploadS3Task) {
                urls.add(task.getUrls().firstOrNull())
                next()
            }

            override fun onFailed(errno: Int) {
                urls.add(null)
                next()
            }

            override fun onProgress(current: Long, total: Long) = Unit
        })
    }
    next()
}
