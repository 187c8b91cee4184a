/*
 * Fills AcceptOrderSetAct's user_skill_id field from the launching intent's "user_skill_id" string
 * extra when ARouter injects into that activity.
 */
package com.bralefen.yuewan.minepage;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * XXX$$ARouter$$Autowired是自动注入配置信息类
 */
public class AcceptOrderSetAct$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        AcceptOrderSetAct substitute = (AcceptOrderSetAct)target;
        // getStringExtra gives null when the extra is absent, so the field can be null.
        substitute.user_skill_id = substitute.getIntent().getStringExtra("user_skill_id");
    }
}
