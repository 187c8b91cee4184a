/*
 * Shows a splash advertisement for about three seconds, then opens MainActivity. On start it reads
 * a forwarded jump payload and begins a countdown that ends in jumpToMain. If storage permission
 * is held and the stored check-mode flag is off, it shows the cached ad image when the current
 * time falls inside the ad's time window. It then refreshes the check-mode flag and fetches fresh
 * ad JSON in the background, storing it and downloading its image into a no-media folder for the
 * next launch. Every route to the main screen goes through jumpToMain, which cancels the countdown
 * and finishes this activity.
 */
package com.bralefen.cover

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.HLog
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.Gson
import com.bralefen.GlobalFunctionsLite
import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.bean.AdvertiseInfo
import com.bralefen.bean.CommonJumpData
import com.bralefen.env.AppEnvLite
import com.bralefen.main.MainActivity
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.FileUtils
import com.bralefen.utils.LivingLog
import com.bralefen.yuewan.net.HttpNetHelper
import com.lidroid.xutils.BaseBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class AdvertiseActivity : BaseActivityNew() {

    //倒计时disposable
    private var countDownDisposable: Disposable? = null

    //启动时传入的跳转数据
    private var jumpDataJson: String? = ""
    //点击广告跳转的数据
    private var jumpData: AdvertiseInfo.JumpDataBean? = null

    override fun initView() {
        intent?.let {
            jumpDataJson = it.getStringExtra(JUMP_DATA)
        }
        //点击广告跳转
        findViewById<SimpleDraweeView>(R.id.ts).setOnClickListener {
            // A tap before a cached ad is loaded, or on a jump payload without data, is ignored,
            // so the countdown keeps running and still navigates.
            jumpData?.let { advertiseJumpData ->
                val commonJumpData = CommonJumpData()
                val dataMap = hashMapOf<String, String>()
                commonJumpData.type = advertiseJumpData.type
                // Only the "h5" and "live" types log a click event, but a tap on any type with
                // data still navigates.
                if (TextUtils.equals(advertiseJumpData.type, "h5")) {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_splashScreen_click_h5")
                } else if (TextUtils.equals(advertiseJumpData.type, "live")) {
                    EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_splashScreen_click_room")
                }
                advertiseJumpData.data?.let { jumpBean ->
                    dataMap["url"] = jumpBean.url

                    dataMap["screen_type"] = jumpBean.screen_type
                    dataMap["page_property"] = jumpBean.page_property
                    dataMap["ratio"] = jumpBean.ratio
                    dataMap["height"] = jumpBean.height
                    // Every value in the map is a string, so the boolean toolbar flag is sent as
                    // "true" or "false".
                    dataMap["is_hidden_toolbar"] = if (jumpBean.is_hidden_toolbar) "true" else "false"

                    dataMap["liveid"] = jumpBean.liveid
                    dataMap["cover"] = jumpBean.cover

                    commonJumpData.data = dataMap

                    jumpToMain(commonJumpData)
                }
            }
        }
        //点击跳过
        findViewById<TextView>(R.id.Va).setOnClickListener {
            EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_splashScreen_skip")
            jumpToMain(null)
        }
    }

    override fun initData() {
        // The countdown starts before any loading, so the timer still navigates after about three
        // seconds even if the cache or network work stalls.
        startCountDown()
        //加载数据
        loadData()
    }

    private fun startCountDown() {
        // Example: interval emits 0, 1, 2, 3 at 0 s, 1 s, 2 s and 3 s, take(4) keeps those four,
        // and map turns them into 3, 2, 1, 0. After the 0 the stream completes and onComplete
        // navigates.
        val count = 3
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1L)
            .map(
                Function<Long, Long> { aLong ->
                    count - aLong
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {

                override fun onSubscribe(d: Disposable) {
                    // Kept so that jumpToMain and onDestroy can cancel the timer. Otherwise
                    // onComplete would start MainActivity a second time after a skip or an ad
                    // click.
                    countDownDisposable = d
                }

                override fun onNext(o: Any) {
                    showCountDown((o as Number).toLong())
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    jumpToMain(null)
                }

                private fun showCountDown(time: Long) {
                    // Writes the remaining seconds into the skip button through the R.string.bN
                    // format string.
                    findViewById<TextView>(R.id.Va).setText(getString(R.string.bN, "$time"))
                }
            })
    }

    /**
     * 请求是否为审核模式
     */
    private fun requestCheckMode() {
        // Only writes the preference. loadData has already read the flag, so the result takes
        // effect on the next launch.
        HttpNetHelper.getCheckMode(object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
            }

            // A failed request turns check mode off, so the next launch may show the cached ad.
            override fun onFailure(e: HttpError?, status: Int, response: String?, bean: BaseBean?) {
                LivingLog.logWarn(TAG, "getCheckMode onFailure: msg == $e")
                setCheckMode(false)
            }

            override fun onAsyncResponse(bean: BaseBean?) {
                bean?.let {
                    LivingLog.logWarn(TAG, "==getCheckMode=onAsyncResponse=${it.data}")
                    // A missing "ina" key gives optInt 0, which turns check mode off. Any nonzero
                    // value turns it on.
                    val inaJsonObj = JSONObject(it.data)
                    val ina = inaJsonObj.optInt("ina")
                    setCheckMode(ina != 0)
                }
            }

        })
    }

    private fun loadData() {
        //无读写sd卡的权限直接跳转主页
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lacksPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
            && lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            LivingLog.e(TAG, "getData: ===no permission===")
            jumpToMain(null)
            return
        }
        //非审核模式去加载本地缓存
        if (!isCheckModeEnabled()) {
            loadCachedAdvertise()
        } else {
            jumpToMain(null)
        }
        //获取是否为审核模式
        requestCheckMode()
        //获取广告信息
        requestAdvertise()
    }

    private fun loadCachedAdvertise() {
        val adJson = PreferenceManagerLite.getStringValue(ADVERTISE_INFO_KEY)
        LivingLog.logWarn(TAG, "getData==adJson==$adJson")
        if (TextUtils.isEmpty(adJson)) {
            jumpToMain(null)
            return
        }
        // Reached only with non-empty JSON. An ad without an image URL is treated like no ad.
        val advertiseInfo: AdvertiseInfo? = Gson().fromJson(adJson, AdvertiseInfo::class.java)
        LivingLog.logWarn(TAG, "getData==advertiseInfo==${advertiseInfo?.img}")
        if (advertiseInfo == null || TextUtils.isEmpty(advertiseInfo.img)) {
            LivingLog.logWarn(TAG, "getData==jumpToMain==$advertiseInfo")
            jumpToMain(null)
            return
        }
        // Assigned before the time check. When the window has passed, jumpToMain runs anyway, so
        // the value is never used.
        jumpData = advertiseInfo.jump_data
        if (isWithinTimeRange(advertiseInfo.start_time, advertiseInfo.end_time)) {
            val imagePath = PreferenceManagerLite.getStringValue(IMAGE_PATH)
            LivingLog.logWarn(TAG, "getData==imagePath==$imagePath")

            // The local file written by saveBitmap is preferred, and the network URL is the
            // fallback when no file path is stored.
            if (!TextUtils.isEmpty(imagePath)) {
                FrescoImageLoader.getInstance().loadImage(findViewById<SimpleDraweeView>(R.id.ts), FrescoImageLoader.addFileScheme(imagePath))
            } else if (!TextUtils.isEmpty(advertiseInfo.img)) {
                FrescoImageLoader.getInstance().loadImage(findViewById<SimpleDraweeView>(R.id.ts), advertiseInfo.img)
            } else {
                LivingLog.logWarn(TAG, "getData==jumpToMain==isShowAdvertise  img is null")
                jumpToMain(null)
            }
        } else {
            LivingLog.logWarn(TAG, "getData==jumpToMain==isShowAdvertise not")
            jumpToMain(null)
        }
    }

    private fun requestAdvertise() {
        HttpNetHelper.getAdvertise(object : ModelRequestListener<BaseBean> {
            override fun onResponse(bean: BaseBean?) {
            }

            override fun onFailure(e: HttpError?, status: Int, response: String?, bean: BaseBean?) {
                LivingLog.logWarn(TAG, "onFailure: msg == $e")
            }

            override fun onAsyncResponse(bean: BaseBean?) {
                bean?.let {
                    // The raw JSON is stored before parsing, so the next launch sees the new ad
                    // even if the image download fails.
                    PreferenceManagerLite.setStringValue(ADVERTISE_INFO_KEY, it.data)
                    LivingLog.logWarn(TAG, "onAsyncResponse==data==${it.data}")
                    val advertiseInfo: AdvertiseInfo? = Gson().fromJson(it.data, AdvertiseInfo::class.java)
                    advertiseInfo?.let { _advertiseInfo ->
                        if (!TextUtils.isEmpty(_advertiseInfo.img)) {
                            // Example: an image URL ending in "/pic.jpg" gives "pic.jpg.png". This
                            // is compared with the file name of the stored path, so an image
                            // already saved under that name is not downloaded again.
                            val imgName = "${getLastPathSegment(_advertiseInfo.img)}.png"
                            val oldImgPath = PreferenceManagerLite.getStringValue(IMAGE_PATH)
                            val oldImgName = getLastPathSegment(oldImgPath)
                            if (!TextUtils.equals(imgName, oldImgName)) {
                                loadImage(_advertiseInfo.img, imgName)
                            }
                        } else {
                            // When the ad has no image, the stored path is cleared and the old
                            // file deleted, so no stale image is shown later.
                            val oldImgPath = PreferenceManagerLite.getStringValue(IMAGE_PATH)
                            if (oldImgPath != null) {
                                PreferenceManagerLite.setStringValue(IMAGE_PATH, "")
                                FileUtils.deleteFile(oldImgPath)
                            }
                        }
                    }
                }
            }

        })
    }

    private fun lacksPermission(permission: String): Boolean {
        return ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
    }

    private fun isWithinTimeRange(start_time: String?, end_time: String?): Boolean {
        return checkTimeWithinRange(start_time, end_time)
    }


    /**
     * Both times set: the window is inclusive at both ends. Only a start: now must be strictly
     * after it. Only an end: now must be strictly before it. Neither set: true. Any parse
     * exception is logged and also returns true.
     */
    private fun checkTimeWithinRange(startTime: String?, endTime: String?): Boolean {
        try {
            val currentTime = System.currentTimeMillis()
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                val startMill = parseTimeMillis(startTime)
                val endMill = parseTimeMillis(endTime)

                LivingLog.logWarn(TAG, "isTimeWithinStartAndEnd currentTime : $currentTime+==start==$startMill+==end==+$endMill")
                return currentTime in startMill..endMill
            } else if (!TextUtils.isEmpty(startTime)) {
                val startMill = parseTimeMillis(startTime)
                LivingLog.logWarn(TAG, "isTimeWithinStartAndEnd currentTime : $currentTime+==start==$startMill")
                if (currentTime > startMill) {
                    return true
                }
            } else if (!TextUtils.isEmpty(endTime)) {
                val endMill = parseTimeMillis(endTime)
                LivingLog.logWarn(TAG, "isTimeWithinStartAndEnd currentTime : $currentTime+==end==+$endMill")
                if (currentTime < endMill) {
                    return true
                }
            } else {
                LivingLog.logWarn(TAG, "isTimeWithinStartAndEnd currentTime $currentTime")
                return true
            }
            return false

        } catch (e: Exception) {
            LivingLog.logWarn(TAG, "isTimeWithinStartAndEnd error : ${e.message}")
            return true
        }
    }

    private fun parseTimeMillis(startTime: String?): Long {
        // The pattern is read in the device's default time zone. A new formatter is made on each
        // call because SimpleDateFormat is not thread-safe. Unparseable text throws, which
        // checkTimeWithinRange catches.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return simpleDateFormat.parse(startTime).time
    }

    private fun getLastPathSegment(path: String): String {
        return try {

            // split never returns an empty list, so the last index is valid. "a/b/c.png" gives
            // "c.png", and a string without "/" comes back whole.
            val segments: List<String> = path.split("/")
            segments[segments.size - 1]
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 手动加载fresco的图片到无媒体文件夹中
     */
    private fun loadImage(imageUrl: String, imageName: String) {
        // Downloads and decodes the image through Fresco's pipeline without any view, only to save
        // it to disk.
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
            .setProgressiveRenderingEnabled(true)
            .build()
        val dataSource: DataSource<CloseableReference<CloseableImage>> = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this)
        // CallerThreadExecutor runs the callback on whichever thread delivers the result. Fresco
        // releases the bitmap once onNewResultImpl returns, so it must be saved synchronously
        // inside the callback.
        dataSource.subscribe(object : BaseBitmapDataSubscriber() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                LivingLog.logWarn(TAG, "onFailureImpl: get image from url failed")
            }

            override fun onNewResultImpl(bitmap: Bitmap?) {
                bitmap?.let {
                    // The target directory is the no-media dir, then "advertise", then a
                    // separator. name is the ".png" file name built in requestAdvertise.
                    saveBitmap(it, "${GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext())}${ADVERTISE}${File.separator}", imageName)
                }
            }

        }, CallerThreadExecutor.getInstance())
    }

    private fun saveBitmap(bitmap: Bitmap, dir: String, name: String) {
        try {
            val file = File(dir, name)
            val dirFile = File(dir)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            // use closes the stream even if compress throws. The quality argument has no effect
            // for PNG.
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                outputStream.flush()
            }
            // The stored path changes only after the file is written, and the old file is deleted
            // last. A failed write therefore keeps the previous image usable. requestAdvertise
            // only calls this when the names differ, so the file just written is not deleted.
            val oldImgPath = PreferenceManagerLite.getStringValue(IMAGE_PATH)
            PreferenceManagerLite.setStringValue(IMAGE_PATH, dir + name)
            FileUtils.deleteFile(oldImgPath)
            LivingLog.logWarn(TAG, "saveBitmap: save success, imgPath is : ${file.absolutePath}")
        } catch (e: Exception) {
            LivingLog.logWarn(TAG, "saveBitmap, error : ${e.message}")
            HLog.logToFile(TAG, "method : saveBitmap, error msg : ${e.message}")
        }
    }

    private fun jumpToMain(jumpData2Main: CommonJumpData?) {
        // Disposed first so the countdown's onComplete cannot call this method a second time.
        countDownDisposable?.dispose()
        val intent = MainActivity.MainIntent().build(this@AdvertiseActivity)
        intent.putExtra("anim", true)
        //启动APP时收到的推送信息
        intent.putExtra("push_start_up_to_main_activity", jumpDataJson)
        jumpData2Main?.let {
            //点击广告时的跳转信息
            intent.putExtra("click_advertise_jump_data", it as Parcelable)
        }
        startActivity(intent)
        // Finishing removes the splash screen from the back stack, so Back from MainActivity does
        // not return here.
        finish()
    }

    private fun isCheckModeEnabled(): Boolean {
        // Defaults to true when nothing is stored, which suppresses the cached ad on first launch.
        return PreferenceManagerLite.getBooleanValue(CHECK_MODE, true)
    }

    private fun setCheckMode(isCheckModeEnable: Boolean) {
        LivingLog.logWarn(TAG, "setCheckMode: ==$isCheckModeEnable")
        PreferenceManagerLite.setBooleanValue(CHECK_MODE, isCheckModeEnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it cannot start MainActivity after this activity is destroyed.
        countDownDisposable?.dispose()
    }

    override fun getLayoutId(): Int = R.layout.Z

    /**
     * IMAGE_PATH, CHECK_MODE and ADVERTISE_INFO_KEY are preference keys. JUMP_DATA is the incoming
     * intent extra, and ADVERTISE is the subfolder name for saved images.
     */
    companion object {
        const val IMAGE_PATH = "image_path"
        const val ADVERTISE = "advertise"
        const val JUMP_DATA = "jump_data"
        const val CHECK_MODE = "check_mode"
        const val ADVERTISE_INFO_KEY = "advertise_info_key"
        private const val TAG = "AdvertiseActivity"
    }
}
