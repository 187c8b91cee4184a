/*
 * Fills the @Autowired fields of AccountPhoneAct from the string extras of its launching Intent.
 * Each extra has the same name as its field. ARouter runs this when the activity calls
 * ARouter.getInstance().inject(this), and an absent extra leaves its field null.
 */
package com.bralefen.login;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AccountPhoneAct$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override // com.alibaba.android.arouter.facade.template.ISyringe
    public void inject(Object target) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
        // The cast requires target to be an AccountPhoneAct; any other object throws
        // ClassCastException here.
        AccountPhoneAct substitute = (AccountPhoneAct) target;
        substitute.type = substitute.getIntent().getStringExtra("type");
        substitute.uid = substitute.getIntent().getStringExtra("uid");
        substitute.reason_type = substitute.getIntent().getStringExtra("reason_type");
        substitute.reason_title = substitute.getIntent().getStringExtra("reason_title");
        substitute.reason_detail = substitute.getIntent().getStringExtra("reason_detail");
    }
}
