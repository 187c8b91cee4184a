/*
 * Holds the result of using several backpack items at once: a result code, verification and update
 * strings, a toast text, the used items and an optional dialog, with getGiftIds collecting the
 * used items' gift ids as strings.
 */
package com.bralefen.yuewan.gift.backpack.clustersend.bean;

import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;

import java.util.ArrayList;
import java.util.List;

public class MultiItemResultBean {
    private int use_result;

    public String verify_code;

    public String update_type;

    private String used_toast;

    private List<MultiItemBean> used_item_list;

    public BackpackResultDialogBean dialog;

    public int getUse_result() {
        return use_result;
    }

    public void setUse_result(int use_result) {
        this.use_result = use_result;
    }

    public String getUsed_toast() {
        return used_toast;
    }

    public void setUsed_toast(String used_toast) {
        this.used_toast = used_toast;
    }

    public List<MultiItemBean> getUsed_item_list() {
        return used_item_list;
    }

    public void setUsed_item_list(List<MultiItemBean> used_item_list) {
        this.used_item_list = used_item_list;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(String update_type) {
        this.update_type = update_type;
    }

    public BackpackResultDialogBean getDialog() {
        return dialog;
    }

    public void setDialog(BackpackResultDialogBean dialog) {
        this.dialog = dialog;
    }

    /**
     * Expects the used item list to be set; null entries are skipped and each id goes through
     * String.valueOf, so items with gift ids 12 and 7 around a null entry give ["12", "7"].
     */
    public List<String> getGiftIds() {
        List<String> list = new ArrayList<>();
        for (MultiItemBean item : used_item_list) {
            if (item != null) {
                list.add(String.valueOf(item.getGift_id()));
            }
        }
        return list;
    }
}
