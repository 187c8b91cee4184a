/*
 * Copies the "keyword" intent extra into SearchRoomListAct.keyword when ARouter injects the
 * activity; the extra name matches the one SearchRoomListAct.startToActivity puts.
 */
package com.bralefen.yuewan.chatpager;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SearchRoomListAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SearchRoomListAct substitute = (SearchRoomListAct)target;
    substitute.keyword = substitute.getIntent().getStringExtra("keyword");
  }
}
