/*
 * Copies the launching Intent's extras into a LiveRoomInfoManageAct: liveId and custom_message are
 * read as strings, and roomModel is read as an int.
 */
package com.bralefen.yuewan.live;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class LiveRoomInfoManageAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LiveRoomInfoManageAct substitute = (LiveRoomInfoManageAct)target;
    substitute.liveId = substitute.getIntent().getStringExtra("liveId");
    substitute.custom_message = substitute.getIntent().getStringExtra("custom_message");
    // The field's own value is passed as the default, so a missing extra leaves roomModel as it
    // was, which is 0 for a fresh activity.
    substitute.roomModel = substitute.getIntent().getIntExtra("roomModel", substitute.roomModel);
  }
}
