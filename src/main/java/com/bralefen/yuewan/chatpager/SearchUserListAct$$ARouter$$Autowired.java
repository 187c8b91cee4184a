/*
 * Copies the "keyword" string extra from the target activity's intent into its keyword field,
 * after casting the target to SearchUserListAct and fetching a SerializationService from ARouter.
 */
package com.bralefen.yuewan.chatpager;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the @Autowired fields of SearchUserListAct from its intent extras.
 */
public class SearchUserListAct$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SearchUserListAct substitute = (SearchUserListAct) target;
        // A missing extra yields null.
        substitute.keyword = substitute.getIntent().getStringExtra("keyword");
    }
}
