/*
 * Turns live stream addresses into addresses served by a local caching server, and keeps the
 * gift-level part of that cache under a size limit. On first access the object starts the local
 * server in a "videocache" folder and schedules a cleanup. Each gift-level call to resolvePlayUrl
 * is counted, and every clearInterval such calls schedules another cleanup. Scheduling is
 * debounced on a worker-thread handler: a pending cleanup is dropped and replaced by one that runs
 * clearDelaySec seconds later. The cleanup then moves to JobWorker, adds up the sizes of all gift
 * entries, and removes gift entries until the total is back under giftCacheMb.
 */
package com.bralefen.video_render.player

import android.os.Handler
import android.util.Log
import com.bralefen.GlobalFunctionsLite
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.utils.MD5Util
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.qihoo.videocloud.api.QHVCNet
import java.io.File
import net.qihoo.videocloud.LocalServer

object QHVCPlayerCache {

    const val TAG = "QHVCPlayerCache"

    /**
     * The ordinal is what gets passed as the level to the cache library and compared with
     * FileCacheInfo.level, so reordering these constants changes which stored entries count as
     * gift caches.
     */
    enum class CACHE_LEVEL {
        Normal, //默认0, 普通
        Gift, //礼物等级cache level
    }


    /**
     * Cleanup posts run on the looper of the render engine's worker thread; only the cleanup code
     * uses this handler, so clearing all of its messages cancels just a pending cleanup.
     */
    private val handler = Handler(VideoRenderEngine.workerThread.looper)

    //本地缓存大小
    var cacheSize = 500

    //单位 M
    var giftCacheMb = 100

    //调用次数阈值(每隔20次判断一次缓存容量是否有超限)
    var clearInterval = 20
    //调用计数,达到阈值后检查缓存容量
    private var requestCount = 0

    //清理缓存的 延迟时间  单位:秒
    var clearDelaySec = 5L



    /**
     * Runs once, on first access to the object; cacheSize is read only here, so assigning it later
     * does not reach the local server.
     */
    init {

        QHVCNet.setLogLevel(Log.VERBOSE)

        //通常设置一次
        val cacheDir = File(GlobalFunctionsLite.getNoMediaDir(AppEnvLite.getAppContext()), "videocache")
        cacheDir.mkdirs()
        //播放组件设置一次本地服务即可，缓存文件路径
        val cache = cacheDir.absolutePath

        //设置其他参数
        val otherParam = hashMapOf<String, Any>()
        otherParam["qhvc_net_param_cache_size"] = cacheSize

        //播放组件初始化本地服务
        val ret = QHVCNet.startLocalServer(AppEnvLite.getAppContext(), cache, Utils.getDeviceId(), "bralefen", otherParam)
        if (!ret) {
            Log.e("QHVCNet", "QHVCNet初始化失败！")
            ToastUtils.showToastText(AppEnvLite.getAppContext(), "QHVCNet初始化失败！")
        }

        QHVCNet.setCacheSize(cacheSize)
        scheduleClearCache()
    }


    /**
     * 将直播的播放地址转换成本地服务提供的地址,播放组件即可通过setmedia播放
     * @param rid 是直播流id, 用来标志资源,不同的清晰度用不同的流id
     * @param level 缓存等级，普通资源请填  CACHE_LEVEL.Normal.ordinal
     * @return 播放组件可用的url 地址
     */
    fun resolvePlayUrl(rid: String, originUrl: String, level: Int): String {
        //rid 经 MD5 处理后作为资源id
        var ridTemp = MD5Util.md5String(rid)
        //转换直播地址,
        val newUrl = QHVCNet.getPlayUrl(ridTemp, originUrl, null, 0, null, level)
        LivingLog.writeLog(TAG, "getPlayUrl level=${level} rid=$rid id=$ridTemp url=$originUrl new=$newUrl")

        //调用次数控制,LEVEL_NORMAL不计数
        if (level > CACHE_LEVEL.Normal.ordinal){
            requestCount++
            if (requestCount >= clearInterval){
                requestCount = 0
                scheduleClearCache()
            }
        }

        return newUrl
    }

    /**
     * 延迟执行缓存清理，重复调用时只保留最后一次
     */
    fun scheduleClearCache(){

        // Removing the pending run first means a burst of calls produces a single cleanup,
        // clearDelaySec after the last call.
        handler.removeCallbacksAndMessages(null)

        handler.postDelayed({
            runClearCacheJob()

        }, clearDelaySec * 1000)
    }


    private fun runClearCacheJob(){
        //放在JobWorker中执行,防止阻塞thread
        JobWorker.execute {
            val all = QHVCNet.getALLCacheFileInfo()

            if (all != null){
                val giftCaches = mutableListOf<LocalServer.FileCacheInfo>()
                all.forEach {
                    if (it.level == CACHE_LEVEL.Gift.ordinal){
                        giftCaches.add(it)
                    }
                }
                var giftSize = 0L
                giftCaches.forEach {
                    giftSize += it.fileSize
                    LivingLog.writeLog(TAG, "cache level=${it.level} id=${it.rid} size=${it.fileSize}")
                }

                // Example: with giftCacheMb 100 the limit is 104857600 bytes, and a gift total of
                // 115343360 bytes leaves 10485760 bytes to free; zero or below means nothing is
                // removed.
                val needRemoveGiftSize = giftSize - giftCacheMb * 1024 * 1024

                LivingLog.writeLog(TAG, "giftSize =$giftSize  needRemoveGiftSize=$needRemoveGiftSize")

                //礼物缓存超限
                if (needRemoveGiftSize > 0){
                    QHVCNet.removeCacheFile(selectGiftCachesToRemove(all, needRemoveGiftSize).toTypedArray())
                }

            }
        }
    }

    //选择需要删除的礼物缓存
    private fun selectGiftCachesToRemove(all: Array<LocalServer.FileCacheInfo>,  needRemoveGiftSize: Long): MutableList<LocalServer.FileCacheInfo>{
        // Counts down as entries are taken in the order the library returned them, with no
        // sorting, and stops once the count reaches zero or below; needing 10 MB with files of 6
        // MB and 8 MB removes both, freeing 14 MB.
        var removedSize = needRemoveGiftSize

        val needRemove = mutableListOf<LocalServer.FileCacheInfo>()

        val giftCaches = mutableListOf<LocalServer.FileCacheInfo>()

        all.forEach {
            if (it.level == CACHE_LEVEL.Gift.ordinal){
                giftCaches.add(it)
            }
        }

        //遍历礼物缓存
        for (tmp in giftCaches) {
            needRemove.add(tmp)
            removedSize -= tmp.fileSize

            LivingLog.writeLog(TAG, "remove cache needRemoveGiftSize=$removedSize level=${tmp.level} id=${tmp.rid} size=${tmp.fileSize}")

            //已选够需要删除的大小则停止
            if (removedSize <= 0){
                break
            }
        }

        return needRemove
    }

}
