/*
 * Copies the "order_id" string extra from the target activity's launch intent into its order_id
 * field, after fetching the router's serialization service.
 */
package com.bralefen.yuewan.homepage.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PlaceOrderWaitPayAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException when target is not a PlaceOrderWaitPayAct.
    PlaceOrderWaitPayAct substitute = (PlaceOrderWaitPayAct)target;
    substitute.order_id = substitute.getIntent().getStringExtra("order_id");
  }
}
