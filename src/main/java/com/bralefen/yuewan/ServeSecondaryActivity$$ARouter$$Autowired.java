/*
 * Copies intent extras into the @Autowired fields of ServeSecondaryActivity when ARouter.inject is
 * called in its onCreate. Each extra is looked up under the same name as its field. Missing
 * strings and a missing order_detail parcelable become null. Booleans and ints fall back to the
 * field's current value, which is false or 0 unless something set it earlier.
 */
package com.bralefen.yuewan;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.yuewan.reserve.bean.OrderDetailBean;

public class ServeSecondaryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // Fields are assigned directly, which needs them to be non-private in the activity.
    ServeSecondaryActivity substitute = (ServeSecondaryActivity)target;
    substitute.fragment_path = substitute.getIntent().getStringExtra("fragment_path");
    substitute.title = substitute.getIntent().getStringExtra("title");
    substitute.uid = substitute.getIntent().getStringExtra("uid");
    substitute.id = substitute.getIntent().getStringExtra("id");
    substitute.user_skill_id = substitute.getIntent().getStringExtra("user_skill_id");
    substitute.skill_id = substitute.getIntent().getStringExtra("skill_id");
    substitute.order_detail = (OrderDetailBean)substitute.getIntent().getParcelableExtra("order_detail");
    substitute.isFansPage = substitute.getIntent().getBooleanExtra("isFansPage", substitute.isFansPage);
    substitute.cateType = substitute.getIntent().getIntExtra("cateType", substitute.cateType);
    substitute.auth_status = substitute.getIntent().getIntExtra("auth_status", substitute.auth_status);
    substitute.back_to_home = substitute.getIntent().getBooleanExtra("back_to_home", substitute.back_to_home);
  }
}
