/*
 * Plays one looping track while teenager mode is on, with a spinning avatar. It leaves the mode
 * through a password dialog, and it reopens playback through a second dialog. The data comes from
 * a Parcelable extra. initData starts playback. initView registers for EventBus countdown events,
 * and onDestroy unregisters them. Either dialog pauses the player when shown. The close dialog
 * resumes playback when closed, and the countdown dialog resumes it only once the server accepts
 * the password. Both passwords are MD5-hashed before being sent.
 */
package com.bralefen.teenager

import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView

import com.engine.imageloader.FrescoImageLoader
import com.engine.logfile.HLog
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.bralefen.R
import com.bralefen.base.BaseActivityNew
import com.bralefen.base.BaseApplication
import com.bralefen.bean.MusicBean
import com.bralefen.main.MainActivity
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.bralefen.utils.LogUtils
import com.bralefen.utils.MD5FileUtil
import com.bralefen.utils.ToastUtils
import com.bralefen.yuewan.bean.TeenagerListBean
import com.bralefen.yuewan.net.HttpNetHelper
import com.lidroid.xutils.BaseBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TeenagePlayActivity : BaseActivityNew() {
    /**
     * Created on the first startPlay call, reused afterwards, and released only in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Built on the first close-button click and reused for later clicks.
     */
    private var passwordDialog: TeenagerPasswordDialog? = null

    private var listBean: TeenagerListBean? = null

    /**
     * Separate from passwordDialog, so the two flows keep their own listeners and texts.
     */
    private var addictionDialog: TeenagerPasswordDialog? = null

    companion object {
        private const val TAG = "TeenagePlayActivity"
        /**
         * Intent key for the TeenagerListBean that supplies the avatar and the music.
         */
        const val EXTRA_MUSIC_DATA = "musicData"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_teenage_play
    }

    override fun initView() {
        // Must precede any countdown event and be paired with the unregister in onDestroy, or
        // onEventMainThread is never called or keeps a destroyed activity subscribed.
        EventBusManager.getInstance().getEventBus().register(this)
        findViewById<Button>(R.id.btn_close_teen_mode).setOnClickListener {
            //关闭防沉迷
            if (passwordDialog == null) {
                passwordDialog = TeenagerPasswordDialog(this@TeenagePlayActivity,
                    object : TeenagerPasswordDialog.OnInputPswListener {
                        override fun onInputComplete(password: String?) {
                            if (!TextUtils.isEmpty(password)) {
                                // Empty input is ignored, so no request is sent for it.
                                verifyTurnOffPassword(password)
                            }
                        }

                        override fun onInputError(error: String?) {
                            passwordDialog?.clearInput()
                        }

                        override fun onClose() {
                            // Undoes the pausePlayback done when the dialog was shown.
                            resumePlayback()
                        }

                    })
            }
            passwordDialog?.let {
                it.setTitleText(getString(R.string.close_teen_mode_title))
                it.setContentText(getString(R.string.close_teen_mode_tips))
                it.setConfirmText(getString(R.string.confirm))
                it.showDialog()
                pausePlayback()
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }


        val animation = AnimationUtils.loadAnimation(BaseApplication.getContext(), R.anim.rotate_avatar)

        findViewById<SimpleDraweeView>(R.id.iv_avatar).startAnimation(animation)

    }

    override fun initData() {
        // Without the extra, listBean is null, so the avatar gets a null URL and nothing plays.
        listBean = intent.getParcelableExtra(EXTRA_MUSIC_DATA)
        FrescoImageLoader.getInstance()
            .loadRoundedImage(findViewById<SimpleDraweeView>(R.id.iv_avatar), listBean?.owner_avatar)
        listBean?.let { startPlay(it.music) }
    }

    private fun startPlay(musicBean: MusicBean) {
        try {
            if (!TextUtils.isEmpty(musicBean.origin)) {
                // Reuses an existing player, so repeated calls don't create more.
                mediaPlayer ?: kotlin.run {
                    mediaPlayer = MediaPlayer()
                }
                mediaPlayer?.let { mediaPlayer ->
                    mediaPlayer.reset()
                    mediaPlayer.setDataSource(musicBean.origin)
                    // Prepares in the background, so start happens later in the prepared and seek
                    // callbacks.
                    mediaPlayer.prepareAsync()
                    mediaPlayer.isLooping = true
                    val builder = AudioAttributes.Builder()
                    //设置音乐类型
                    builder.setLegacyStreamType(3)
                    mediaPlayer.setAudioAttributes(builder.build())
                    mediaPlayer.setOnPreparedListener {
                        HLog.info(TAG, "OnPreparedListener--》${it.currentPosition}")
                        // offset is multiplied by 1000 for seekTo's milliseconds. Offset 30 with
                        // duration 180 seeks to 30000, while offset 200 seeks to 0.
                        if (musicBean.offset <= musicBean.duration) {
                            mediaPlayer.seekTo(musicBean.offset * 1000)
                        } else {
                            mediaPlayer.seekTo(0)
                        }
                        // Set inside the prepared callback, so start runs only after the seek
                        // lands.
                        mediaPlayer.setOnSeekCompleteListener {
                            HLog.info(TAG, "onSeekComplete位置--》${it.currentPosition}")
                            mediaPlayer.start()
                        }
                        mediaPlayer.setOnErrorListener { _, what, extra ->
                            HLog.info(TAG, "OnErrorListener--》${what}--${extra}")
                            // Returning false leaves the error unhandled, so MediaPlayer goes on
                            // to its completion step.
                            false
                        }
                    }
                }
            } else {
                HLog.info(TAG, "播放错误--》url 为空")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            HLog.info(TAG, "io播放错误--》${LogUtils.getStackTraceString(e)}")
        }
    }

    /**
     * 验证关闭青少年模式密码
     * @param password String
     */
    private fun verifyTurnOffPassword(password: String?) {

        // Only the MD5 of the entered password is sent.
        HttpNetHelper.turnOffTeenMode(MD5FileUtil.getMD5String(password), object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {

            }

            override fun onFailure(
                errorType: HttpError?,
                status: Int,
                errmsg: String?,
                bean: BaseBean?
            ) {
                LivingLog.logWarn(
                    TAG,
                    "error msg : ${errorType?.toString()}"
                )
                ToastUtils.showToastText(
                    BaseApplication.getContext(),
                    errmsg
                )
            }

            override fun onResponse(bean: BaseBean?) {
                // A null bean does nothing, so the dialog stays up.
                if (bean != null) {
                    ToastUtils.showToastText(
                        BaseApplication.getContext(),
                        getString(R.string.teen_mode_closed)
                    )
                    passwordDialog?.dismissDialog()
                    // The teen-mode flag is cleared before MainActivity starts, and the
                    // key_from_teen extra marks where it came from.
                    UserUtils.setTeenagersMode(false)
                    //跳转到首页
                    val intent = Intent(this@TeenagePlayActivity, MainActivity::class.java)
                    intent.putExtra("key_from_teen", true)
                    startActivity(intent)
                    // finish leads to onDestroy, which releases the player and unregisters the
                    // event listener.
                    finish()
                }
            }

        })
    }

    /**
     * isLimit picks the text: the limit message with the maximum time, or the general message.
     */
    private fun showAddictionDialog(isLimit: Boolean) {
        if (addictionDialog == null) {
            addictionDialog = TeenagerPasswordDialog(this@TeenagePlayActivity,
                object : TeenagerPasswordDialog.OnInputPswListener {
                    override fun onInputComplete(password: String?) {
                        if (!TextUtils.isEmpty(password)) {
                            checkAvlTime(password)
                        }
                    }

                    override fun onInputError(error: String?) {
                        addictionDialog?.clearInput()
                    }

                    override fun onClose() {

                    }

                })
        }

        addictionDialog?.let {
            it.setTitleText(getString(R.string.addiction_title))
            it.setForceShow(false)
            if (isLimit) {
                val string =
                    String.format(getString(R.string.addiction_tips_one), "${(UserUtils.getAvlTimeLenMax() / 60)}")
                it.setContentText(string)
            } else {
                it.setContentText(getString(R.string.addiction_tips_other))
            }
            it.setConfirmText(getString(R.string.confirm))
            // A dialog that is already open is dismissed and shown again with the new text.
            if (it.isDialogShowing()) {
                it.dismissDialog()
            }
            it.showDialog()
            pausePlayback()
        }
    }

    private fun checkAvlTime(password: String?) {
        // Same hashing and failure handling as verifyTurnOffPassword.
        HttpNetHelper.getAVLTime(MD5FileUtil.getMD5String(password), object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(bean: BaseBean?) {

            }

            override fun onFailure(
                errorType: HttpError?,
                status: Int,
                errmsg: String?,
                bean: BaseBean?
            ) {
                LivingLog.logWarn(
                    TAG,
                    "error msg : ${errorType?.toString()}"
                )
                ToastUtils.showToastText(
                    BaseApplication.getContext(),
                    errmsg
                )
            }

            override fun onResponse(bean: BaseBean?) {
                //解锁成功
                if (bean != null) {
                    // Playback resumes and TeenagerMainAct.passwordVerified is set only when
                    // addictionDialog exists.
                    addictionDialog?.let {
                        resumePlayback()
                        TeenagerMainAct.passwordVerified = true
                        it.dismissDialog()
                    }
                    //解析数据
                    val info = Gson().fromJson(bean.data, OpenTeenagerBean::class.java)
                    EventBusManager.getInstance().getEventBus().post(info)
                }
            }

        })
    }

    private fun pausePlayback() {
        // Pauses only when actively playing, so a missing or idle player is left alone.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer!!.pause()
        }
    }

    private fun resumePlayback() {
        // Starts whenever the player exists and is not playing.
        if (mediaPlayer != null && !mediaPlayer!!.isPlaying) {
            mediaPlayer!!.start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(timeBean: TimeCountDownBean) {
        showAddictionDialog(timeBean.timeUp)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<SimpleDraweeView>(R.id.iv_avatar).clearAnimation()
        EventBusManager.getInstance().getEventBus().unregister(this)
        // stop runs only while playing, but release always runs for an existing player.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
        }
        // Open dialogs are dismissed so none stays attached to the destroyed activity's window.
        if (passwordDialog != null) {
            if (passwordDialog!!.isDialogShowing()) {
                passwordDialog!!.dismissDialog()
            }
        }
        addictionDialog?.let {
            if (it.isDialogShowing()) {
                it.dismissDialog()
            }
        }

    }


}
