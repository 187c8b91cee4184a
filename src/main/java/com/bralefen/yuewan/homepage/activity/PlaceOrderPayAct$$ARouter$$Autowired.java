package com.bralefen.yuewan.homepage.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the page's fields from intent extras by their names. A missing extra leaves the field
 * null.
 */
public class PlaceOrderPayAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PlaceOrderPayAct substitute = (PlaceOrderPayAct)target;
    substitute.user_skill_id = substitute.getIntent().getStringExtra("user_skill_id");
    substitute.demand_id = substitute.getIntent().getStringExtra("demand_id");
  }
}
