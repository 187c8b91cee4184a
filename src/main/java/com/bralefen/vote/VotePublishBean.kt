/*
 * Holds the editable state of a vote before it is published: subject, options, vote type, closing
 * time, pictures and share link. The option editors never change the current list in place. Each
 * one copies it, edits the copy and reassigns `options`, so a list read earlier keeps its
 * contents. isValid accepts the vote only when the trimmed subject is non-empty and there are at
 * least two options, each non-blank after trimming. A new instance starts with two empty options,
 * so it is invalid until they are filled.
 */
package com.bralefen.vote

import java.util.Date

/**
 * 发布投票所需的数据结构。
 */
class VotePublishBean {

    companion object {
        /** 单选类型常量。 */
        const val TYPE_SINGLE = 1
        /** 多选类型常量。 */
        const val TYPE_MULTIPLE = 2
        /** 选项上限。 */
        const val MAX_OPTIONS = 9
        /** 默认投票主题。 */
        const val DEFAULT_SUBJECT = ""
        /** 空选项占位符。 */
        const val EMPTY_VALUE = ""
    }

    /** 是否匿名投票。 */
    var isAnonymous: Boolean = false

    /** 投票主题。 */
    var subject: String = DEFAULT_SUBJECT

    /** 选项列表，修改时整体替换为新副本。 */
    var options: List<String> = emptyList()

    /** 投票截止时间，默认为空。 */
    var closingTime: Date? = null

    /** 投票类型，使用整型常量映射单选/多选。 */
    var voteType: Int = TYPE_SINGLE

    /** 关联图片列表。 */
    var pics: List<PicInfo> = emptyList()

    /** 分享出去的链接，默认为空字符串。 */
    var link: String = ""

    /**
     * 判定当前内容是否可以提交：主题非空且选项均已填写。
     */
    fun isValid(): Boolean {
        // A subject made only of whitespace counts as empty.
        if (subject.trim().isEmpty()) {
            return false
        }
        return areOptionsFilled()
    }

    /**
     * 至少两个选项，且每个选项去除空白后都不为空。
     */
    private fun areOptionsFilled(): Boolean {
        if (options.size < 2) {
            return false
        }
        return options.all { it.trim().isNotEmpty() }
    }

    /**
     * 依照索引写入选项内容，列表不足时先补空选项。
     */
    fun setOption(index: Int, newContent: String) {
        val newOptions = ArrayList<String>()
        newOptions.addAll(options)
        // diff is the number of slots missing before index exists. Example: with 2 options and
        // index 4, diff is 4 - 1 = 3, the list is padded to 5 entries, and slot 4 is then set. If
        // the index is already in range, nothing is padded.
        val diff = index - (newOptions.size - 1)
        if (diff > 0) {
            repeat(diff) {
                newOptions.add(Companion.EMPTY_VALUE)
            }
        }
        newOptions[index] = newContent
        options = newOptions
    }

    /**
     * 删除指定位置的选项，并确保 voteType 不会越界。
     */
    fun removeOption(index: Int) {
        val temp = ArrayList<String>(options)
        // An out-of-range index leaves the contents unchanged, but `options` is still reassigned
        // to a copy.
        if (temp.size > index && index >= 0) {
            temp.removeAt(index)
        }
        options = temp
        val lastIndex = getLastOptionIndex()
        if (voteType > lastIndex) {
            voteType = lastIndex
        }
    }

    private var lastOptionIndex: Int = 0

    /**
     * 设定最后一个选项的索引。
     */
    fun setLastOptionIndex(lastOptionIndex: Int) {
        this.lastOptionIndex = lastOptionIndex
    }

    /**
     * 获取当前选项列表的末尾索引。
     */
    fun getLastOptionIndex(): Int {
        // This is computed from the current options rather than the stored field, and it is -1
        // when there are no options.
        return options.size - 1
    }

    override fun toString(): String {
        return "VotePublishBean(subject='$subject', options=$options, closingTime=$closingTime, voteType=$voteType, pics=$pics)"
    }

    /** 默认提供两个空选项。 */
    init {
        val initialOptions = ArrayList<String>()
        repeat(2) {
            initialOptions.add(Companion.EMPTY_VALUE)
        }
        options = initialOptions
        lastOptionIndex = options.size - 1
    }

    /**
     * 追加一个新的选项，保持拷贝赋值。
     */
    fun addOption(s: String) {
        // The new option is added to a copy, so a list read earlier does not gain the entry.
        val newOptions = ArrayList<String>(options)
        newOptions.add(s)
        options = newOptions
    }
}
