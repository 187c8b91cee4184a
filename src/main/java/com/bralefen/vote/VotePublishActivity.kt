/*
 * Hosts the vote publishing fragment and answers its listener callbacks for photo picking,
 * compressing and uploading photos, choosing a closing time, leaving the screen, and sharing. This
 * activity keeps the picked PhotoItem objects and the picker's bucket and position, while the
 * fragment holds the current list of image paths. Before opening the picker or uploading, the code
 * filters and renumbers `pictures` to match those paths. Photos returned by the picker come back
 * through onActivityResult, are appended to `pictures`, and are passed to the fragment as paths.
 * Publishing calls back through compressPics, and after a share is started the screen closes after
 * a short delay.
 */
package com.bralefen.vote

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.rallavel.lib.asocial.share.ShareListener
import com.rallavel.lib.asocial.share.ShareManager
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.kotlin.Either
import com.bralefen.location.Location
import com.bralefen.picturecreate.PhotoPickActivity
import com.bralefen.picturecreate.PictureCreateManager
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.share.ShareInfo
import com.bralefen.share.ShareOperation
import com.bralefen.uploadS3.uploadImages
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.Size
import com.bralefen.utils.StringUtils
import java.util.Date

/**
 * 投票发布页：负责投票信息编辑、图片压缩与上传、分享弹层交互。
 */
class VotePublishActivity : BaseFragmentActivity(), VotePublishFragment.VotePublishFragmentListener {

    companion object {
        /** 日志标签。 */
        const val TAG = "VotePublishActivity"
    }

    /** 当前承载的投票发布 fragment。 */
    var fragment: VotePublishFragment? = null

    /** 相册选择器返回的 bucket 标识。 */
    private var selectedBuckets: String? = null

    /** 相册选择器返回的 bucket position。 */
    private var selectedBucketPosition = 0

    /** 来源类型的 key。 */
    val fromTypeKey = "from_type"

    /** 已选中的图片列表，在回调中同步到 fragment。 */
    private var pictures: ArrayList<PhotoItem> = ArrayList()

    /** 最近一次创建的截止时间选择器。 */
    private var dateTimeFragment: DialogSelectedDateTimeFragment? = null

    private val shareListener: ShareListener = object : ShareListener {
        override fun onSuccess(shareObj: Any?, channel: ShareManager.ShareChannel?) {
            //分享成功，不需要实现其他逻辑
        }

        override fun onError(s: String?, s1: String?) {
        }

        override fun onCancel() {
        }
    }

    /**
     * 创建时间选择器，确认后把选中时间写回 fragment 并关闭弹窗。
     */
    private fun createDateTimeFragment(): DialogSelectedDateTimeFragment {
        // If the fragment has no closing time, the picker starts at the current moment.
        val closingTime = fragment?.closingTime ?: Date()
        val dialogFragment = DialogSelectedDateTimeFragment.newInstance("title", closingTime)
        // The selected date is read when OK is clicked, not when the picker is built, so it
        // reflects the user's final choice.
        dialogFragment.setOkClickListener(View.OnClickListener {
            fragment?.setClosingTime(dialogFragment.getSelectedDate())
            dialogFragment.dismiss()
        })
        // Each call replaces this reference, so it always points to the most recently created
        // picker.
        dateTimeFragment = dialogFragment
        return dialogFragment
    }

    /**
     * 页面初始化时创建 fragment 并使用 add 方式提交；重建时沿用已恢复的 fragment，不再提交。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote_publish)

        // After the activity is recreated, the FragmentManager has already restored the fragment
        // into the container, and adding it again would stack a second instance.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? VotePublishFragment
        val voteFragment = restored ?: VotePublishFragment.newInstance()
        fragment = voteFragment
        if (restored != null) {
            return
        }
        // commitAllowingStateLoss does not throw if the activity's state has already been saved.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.container, voteFragment)
            .commitAllowingStateLoss()
    }

    /**
     * 同步已选图片后打开相册选择页。
     */
    override fun pickPics(picLimit: Int, selected: List<String>) {
        // Photos the fragment no longer lists are dropped before the picker opens, so they are not
        // shown as already selected.
        syncSelectedPictures(selected)
        PhotoPickActivity.start(
            this,
            "INTENT_SHOW_PIC",
            selectedBuckets,
            selectedBucketPosition,
            false,
            pictures
        )
    }

    /**
     * 根据路径筛选列表，保留顺序并回写索引。
     */
    private fun syncSelectedPictures(paths: List<String>) {
        // Items are keyed by imagePath; if two items share a path, the later one wins. Example:
        // pictures [a, b, c] with paths [c, a] gives [c with index 1, a with index 2], and b is
        // dropped.
        val pathIndex = pictures.map { it.imagePath to it }.toMap()
        val newSelection = arrayListOf<PhotoItem>()
        var index = 1
        for (path in paths) {
            // A path with no matching PhotoItem is skipped and does not use up an index, so the
            // indices stay consecutive.
            val item = pathIndex[path] ?: continue
            item.selectedIndex = index
            newSelection.add(item)
            index++
        }
        pictures = newSelection
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves the photos and bucket state unchanged.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == 10001) {
            applyResultIntent(data)
        }
    }

    /**
     * 将相册返回的字段写入本地缓存并同步到 fragment；data 为空时读取页面自身的 Intent。
     */
    private fun applyResultIntent(intent: Intent?) {
        // When the result carries no data, the extras are read from the activity's own launch
        // intent instead.
        val targetIntent = intent ?: getIntent()
        targetIntent?.let {
            selectedBuckets = it.getStringExtra("selected_buckets")
            selectedBucketPosition = it.getIntExtra("selected_bucket_position", 0)
            val newPictures = it.getParcelableArrayListExtra<PhotoItem>("pending_publish")
            // New items are appended to the existing ones, and only the paths from this result are
            // passed to the fragment.
            pictures.addAll(newPictures)
            fragment?.setPics(newPictures.map { item -> item.imagePath })
        }
    }

    /**
     * 压缩并上传图片；上传成功数量与图片数量不一致时回调失败。
     */
    override fun compressPics(
        picPaths: List<String>,
        maxSize: Size,
        onResult: Function1<Either<VotePublishFragment.UpdatePicFailure, List<PicInfo>>, Unit>
    ) {
        // Syncing first makes the upload set and its order match the paths the fragment passed in.
        syncSelectedPictures(picPaths)
        // The snapshot is the list that upload results are counted against and paired with, even
        // if `pictures` is reassigned while the asynchronous work runs.
        val photoCopy = ArrayList(pictures)
        // If compression yields null, onResult receives a failure.
        PictureCreateManager().compressAndUploadPhotos(this, photoCopy) { handledList ->
            if (handledList == null) {
                onResult(Either.Left(VotePublishFragment.UpdatePicFailure()))
                return@compressAndUploadPhotos
            }
            handledList?.let { list ->
                uploadImages(list) { uploadList ->
                    val filtered = uploadList.filter { !it.isNullOrEmpty() }
                    // Null or empty URLs count as failed uploads. Example: three photos and
                    // results [u1, null, u3] give 2 URLs, which is not 3, so the caller gets a
                    // failure.
                    if (filtered.size != photoCopy.size) {
                        val failure = VotePublishFragment.UpdatePicFailure()
                        onResult(Either.Left(failure))
                    } else {
                        val picInfoList = ArrayList<PicInfo>()
                        // Each URL is paired by position with the width and height of the photo at
                        // the same index in the snapshot.
                        photoCopy.forEachIndexed { index, photoItem ->
                            picInfoList.add(PicInfo(filtered[index]!!, photoItem.width, photoItem.height))
                        }
                        onResult(Either.Right(picInfoList))
                    }
                }
            }
        }
    }

    /**
     * 关闭页面。
     */
    override fun onPublishSuccess() {
        finish()
    }

    /**
     * 弹出放弃发布的确认弹层。
     */
    override fun onBackClick() {
        showConfirmDialog()
    }

    /**
     * 提供定位，直接委托 Location 工具。
     */
    override fun getLocation(): String? = Location.getFormattedAddress()

    /**
     * 发布中不响应返回键，否则弹出确认弹层。
     */
    override fun onBackPressed() {
        // Back presses are ignored while a publish is in progress.
        if (fragment?.isPublishing == true) {
            return
        }
        showConfirmDialog()
    }

    /**
     * 放弃发布确认弹层，确认后结束 Activity，取消则关闭弹窗。
     */
    private fun showConfirmDialog() {
        val dialog = CustomDialogNew(this)
        dialog.setContent(StringUtils.getString(R.string.give_up_publish_vote_alert))
        dialog.setCancelText(StringUtils.getString(R.string.retain))
        dialog.setOkText(StringUtils.getString(R.string.give_up))
        // The dialog can only be closed through its buttons, so the user must choose explicitly.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface?) {}
        })
        dialog.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(tag: Any?) {}

            override fun onCLickOk() {
                // Choosing "give up" closes the activity and discards the draft.
                finish()
            }

            override fun onClickCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * 构造分享信息并发起分享，随后延时关闭页面。
     */
    override fun shareVote(votePublishBean: VotePublishBean, channel: String) {
        // An unrecognised channel string returns null, and then nothing is shared; the case is
        // only logged.
        val shareChannel = ShareManager.ShareChannel.getInstance(channel)
        if (shareChannel != null) {
            val shareOperation = ShareOperation()
            val shareInfo = ShareInfo()
            // The current user's id is used as the share author and is passed twice to
            // buildShareUrl.
            val hjId = UserUtils.getUserId()
            val voteLink = votePublishBean.link
            shareInfo.url = buildShareUrl(voteLink, hjId, hjId)
            shareInfo.channel = shareChannel
            shareInfo.author = hjId
            shareInfo.from = 13
            shareInfo.title = "【投票】" + votePublishBean.subject
            shareInfo.imageUrl = "https://cdn.example/vote_logo.png"
            val desc = buildVoteShareText(votePublishBean.subject, votePublishBean.options)
            shareInfo.desc = desc
            shareOperation.setShareInfo(shareInfo)
            shareOperation.doSocialShare(this, false, false)
            // The activity closes 400 ms after the share is started, posted on a Handler bound to
            // the calling thread's looper.
            Handler().postDelayed(Runnable { finish() }, 400L)
        } else {
            LivingLog.log(TAG, "can not find channel for string $channel")
        }
    }

    /**
     * 每次点击都新建时间选择器并展示。
     */
    override fun onClosingTimeClick() {
        // A new picker is built on every click, so it opens at the fragment's current closing
        // time.
        val picker = createDateTimeFragment()
        picker.show(supportFragmentManager, "DialogSelectedDateTimeF")
    }
}
