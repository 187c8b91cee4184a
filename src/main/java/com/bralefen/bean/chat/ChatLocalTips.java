/*
 * Builds chat items made on the device rather than received. Each static factory creates a
 * ChatLocalTips, sets a fixed type code and, for most of them, the text. parse accepts any JSON,
 * since these items have nothing to read from it.
 */
package com.bralefen.bean.chat;

import com.bralefen.manager.PreferenceManager;

import org.json.JSONObject;

/**
 * 本地生成的提示消息
 */
public class ChatLocalTips extends BaseChatText {

    /**
     * Viewer count, set only by createPeopleUp.
     */
    public long peopleup;


    @Override
    protected boolean parse(JSONObject jsonObject) {
        // Always accepts; the fields are filled by the factories instead of from JSON.
        return true;
    }

    /**
     * 创建人气更新
     * @param people 观看人数
     */
    public static BaseChatText createPeopleUp(long people) {
        ChatLocalTips obj = new ChatLocalTips();
        obj.type = 11;
        obj.peopleup = people;
        return obj;
    }

    /**
     * 创建安全提示信息
     */
    public static BaseChatText createSafeTip() {
        ChatLocalTips obj = new ChatLocalTips();
        obj.type = -101;
        // The text is read from the stored preference at call time, so each call reflects the
        // current setting.
        obj.text = PreferenceManager.getLiveSafeTip();
        return obj;
    }

    /**
     * 创建直播标题提示信息
     */
    public static BaseChatText createLiveTitleTip(String text) {
        ChatLocalTips obj = new ChatLocalTips();
        obj.type = -102;
        obj.text = text;
        return obj;
    }

    /**
     * 创建公告提示信息
     */
    public static BaseChatText createNoticeTip(String text) {
        ChatLocalTips obj = new ChatLocalTips();
        obj.type = 102;
        obj.text = text;
        return obj;
    }

    /**
     * 创建本地任务标签
     */
    public static BaseChatText createLocalTaskTag() {
        ChatLocalTips obj = new ChatLocalTips();
        // Only the type is set here, so text stays at its default.
        obj.type = 99999;
        return obj;
    }

    /**
     * 自定义消息tips提示
     */
    public static BaseChatText createLocalCustomMsg(String text) {
        ChatLocalTips obj = new ChatLocalTips();
        obj.type = 99998;
        obj.text = text;
        return obj;
    }
}
