package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.lidroid.xutils.BaseBean;

/**
 * The answer to an admin's invitation of a guest onto a mic; errno and errmsg tell the outcome.
 */
public class LinkAssignBean extends BaseBean {
}
