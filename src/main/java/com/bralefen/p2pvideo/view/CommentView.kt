/*
 * Shows a rating dialog where the user picks satisfied or unsatisfied plus optional tags, then
 * submits through P2PVideoHTTPManager.p2pComment. setTags gives the tag adapter names only;
 * onDataChanged turns the adapter's selected names back into tag ids. Commit is disabled until one
 * rating button is chosen. A satisfied rating is sent at once with "1"; an unsatisfied one opens
 * CommentUnsatisfyView, and its callback sends "0" with the reason and closes this dialog. Touches
 * outside and the back key are ignored, so only the commit path closes it.
 */
package com.bralefen.p2pvideo.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.p2pvideo.P2PVideoHTTPManager
import com.bralefen.p2pvideo.bean.Tag
import com.bralefen.p2pvideo.widget.TagLayoutBaseAdapter
import com.bralefen.p2pvideo.widget.TagLayoutView
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils

class CommentView(context: Context) : CustomBaseDialog(context), View.OnClickListener, TagLayoutBaseAdapter.DataObserverListener {

    var hostContext: Context = context
    private var tagContainer: RelativeLayout? = null
    private var satisfyView: TextView? = null
    private var unsatisfyView: TextView? = null
    private var commitView: TextView? = null
    private lateinit var tagLayoutView: TagLayoutView
    private var unsatisfyDialog: CommentUnsatisfyView? = null

    private lateinit var mSkillLayoutAdapter: SkillTagLayoutAdapter
    private var httpManager: P2PVideoHTTPManager? = null

    private var tags: List<Tag>? = null
    var selectedTags: List<String>? = null
    var inviteId: String? = null

    var selectedTagIds = ArrayList<String>()

    init {
        hostContext = context
        setContentView(R.layout.p2p_comment_dialog)
        initViews()
    }

    /**
     * Only names reach the adapter, so the tags list must be kept here for onDataChanged to
     * recover ids.
     */
    fun setTags(tags: List<Tag>) {
        this.tags = tags
        val tagNames = ArrayList<String>()
        for (tag in tags) {
            tagNames.add(tag.name)
        }

        mSkillLayoutAdapter.setTags(tagNames, null)
        mSkillLayoutAdapter.notifyDataSetChanged()

    }


    fun initViews() {
        tagContainer = findViewById(R.id.tag)
        satisfyView = findViewById(R.id.satisfy)
        unsatisfyView = findViewById(R.id.unsatisfy)
        commitView = findViewById(R.id.commit)
        tagLayoutView = findViewById(R.id.tags_layout)
        mSkillLayoutAdapter = SkillTagLayoutAdapter(hostContext)
        mSkillLayoutAdapter.setListener(this)
        tagLayoutView.setAdapter(mSkillLayoutAdapter)
        httpManager = P2PVideoHTTPManager()

        if (satisfyView != null) {
            satisfyView!!.setOnClickListener(this)
        }
        if (unsatisfyView != null) {
            unsatisfyView!!.setOnClickListener(this)
        }
        if (commitView != null) {
            commitView!!.setOnClickListener(this)
        }
        // Together with the empty onBackPressed, this leaves commit as the only way out.
        setCanceledOnTouchOutside(false)
        if (commitView != null) {
            commitView!!.isEnabled = false
        }
    }

    override fun onDataChanged() {
        selectedTags = mSkillLayoutAdapter.selectedTags
        val selectedTagNames = selectedTags
        val tagList = tags
        // Ids collected earlier are cleared first, so an empty selection leaves selectedTagIds
        // empty.
        selectedTagIds.clear()
        if (selectedTagNames == null
                || selectedTagNames.size == 0
                || tagList == null
                || tagList.size == 0) {
            return
        }
        //遍历，找回选中的技能点id
        // Selected names that match no tag are dropped.
        for (selectedTagName in selectedTagNames) {
            // The first tag whose name matches wins, so duplicate names map to the first id, e.g.
            // tags (a,1),(b,2) with selection [b] give ids ["2"].
            for (tag in tagList) {
                if (TextUtils.equals(selectedTagName, tag.name)) {
                    selectedTagIds.add(tag.id)
                    break
                }
            }
        }
    }

    private fun showUnsatisfyDialog() {
        // The reason dialog is created once and reused; the callback is reassigned before each
        // show.
        if (unsatisfyDialog == null) {
            unsatisfyDialog = CommentUnsatisfyView(hostContext)
        }
        if (unsatisfyDialog != null && unsatisfyDialog!!.isShowing) {
            unsatisfyDialog!!.dismiss()
        }
        if (unsatisfyDialog != null) {
            // Runs on any dismissal of the reason dialog, including its close button, so closing
            // it still submits the "0" rating and closes this dialog.
            unsatisfyDialog!!.callBack = object : CommentUnsatisfyView.DialogCallBack {
                override fun onReasonSelected(reason: String?) {
                    ToastUtils.showToast(context, "如有疑问，请联系示例客服哦~")
                    if (httpManager != null) {
                        // Selected tag ids are sent as one comma-joined string; inviteId must be
                        // set before commit.
                        httpManager!!.p2pComment(inviteId!!, "0", StringUtils.join(selectedTagIds, ","), reason, null)
                    }
                    dismiss()
                }
            }
        }
        if (unsatisfyDialog != null) {
            unsatisfyDialog!!.show()
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.satisfy -> {
                if (satisfyView != null) {
                    satisfyView!!.isSelected = true
                }
                if (unsatisfyView != null) {
                    unsatisfyView!!.isSelected = false
                }
                if (commitView != null) {
                    commitView!!.isSelected = true
                }
                if (commitView != null) {
                    commitView!!.isEnabled = true
                }
            }
            R.id.unsatisfy -> {
                if (satisfyView != null) {
                    satisfyView!!.isSelected = false
                }
                if (unsatisfyView != null) {
                    unsatisfyView!!.isSelected = true
                }
                if (commitView != null) {
                    commitView!!.isSelected = true
                }
                if (commitView != null) {
                    commitView!!.isEnabled = true
                }
            }
            // Commit can only be clicked after one rating button was chosen, and the unsatisfied
            // button's selected state decides which path runs.
            R.id.commit -> if (unsatisfyView!!.isSelected) {
                showUnsatisfyDialog()
            } else {
                ToastUtils.showToast(context, "感谢您的评价，主播会继续加油的~")
                if (httpManager != null) {
                    // The satisfied rating is sent with no reason.
                    httpManager!!.p2pComment(inviteId!!, "1", StringUtils.join(selectedTagIds, ","), null, null)
                }
                dismiss()
            }
        }
    }

    // 屏蔽返回键
    public override fun onBackPressed() {

    }

}
