package com.bralefen.detail.refactor.livefeature.proom.bean;

import com.bralefen.bean.AuchorBean;

/**
 * A user on a party room mic: the user, and the id of the mic seat that the manager's menu acts on.
 */
public class PRoomAuthorBean extends AuchorBean {

    public String micId;
}
