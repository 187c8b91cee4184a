/*
 * Key strings and one integer code, all static and final. The KEY_INTENT_ group has separate
 * RETURN_ variants, so each direction of a hand-off uses its own key.
 */
package com.qihoo.qchatkit.config;

public class GlobalConfig {
    public static final String KEY_INTENT_GROUP_PLACARD_CONTENT = "key_intent_group_placard_content";
    public static final String KEY_INTENT_RETURN_GROUP_PLACARD_CONTENT = "key_intent_return_group_placard_content";
    public static final String KEY_INTENT_RETURN_GROUP_PLACARD_CONTENT_FLAG = "key_intent_return_group_placard_content_flag";
    public static final String KEY_INTENT_GO_MORE_DATA = "key_intent_go_more_data";
    public static final String KEY_INTENT_GO_MORE_NAME = "key_intent_go_more_name";
    public static final String KEY_INTENT_RETURN_FORM_CLEAR_PERSON = "key_intent_return_form_clear_person";
    public static final String KEY_INTENT_RETURN_FORM_DELETE_REASON = "key_intent_return_form_delete_reason";
    public static final String KEY_INTENT_RETURN_FORM_DELETE_REASON_TITLE = "key_intent_return_form_delete_reason_title";
    /**
     * Unlike most keys here, this value has no key_ prefix, so it does not match the constant's
     * name.
     */
    public static final String KEY_SELECTED = "selected";
    public static final String KEY_GROUP_PLACARD = "key_group_placard";
    public static final String KEY_GROUP_PLACARD_TIME = "key_group_placard_time";
    /**
     * This holds the same string as Constants.ID, so both constants refer to the same entry.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_CHAT_BURST = "key_chat_burst";
    public static final int CODE_PERSON = 1;
}
