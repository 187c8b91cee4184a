package com.bralefen.detail.refactor.livefeature.actionbar

/**
 * What the room does for each button of the bottom bar.
 */
interface IPlayBottomAction {
    fun openChatInput()

    fun onMoreClick()

    fun onSubscribeClick()

    fun onShareClick()

    fun onGiftClick()

    fun onMessageClick()

    fun onModeSwitch()

    fun onQuickShare()

    fun onCutScreenClick()

    fun onFastGift(gift: FastGift?)

    fun onPlaceholderAction()

    fun onSpareAction()

    fun onViewReduceClick()

    fun onViewEnlargeClick()
}
