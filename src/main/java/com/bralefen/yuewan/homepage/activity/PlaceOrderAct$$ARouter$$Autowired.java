/*
 * Fills PlaceOrderAct's route fields from its launch intent, reading each extra under a key equal
 * to the field's name.
 */
package com.bralefen.yuewan.homepage.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlaceOrderAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PlaceOrderAct substitute = (PlaceOrderAct)target;
    // The ints fall back to the field's current value when the extra is absent. title is read
    // directly, so it becomes null when missing.
    substitute.cateId = substitute.getIntent().getIntExtra("cateId", substitute.cateId);
    substitute.skillId = substitute.getIntent().getIntExtra("skillId", substitute.skillId);
    substitute.title = substitute.getIntent().getStringExtra("title");
  }
}
