/*
 * ARouter injector that, when inject is called, copies the "keyword" string extra of the target
 * activity's launching Intent into its keyword field.
 */
package com.bralefen.yuewan.chatpager;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SearchChatRoomListAct$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a SearchChatRoomListAct, or this cast throws.
    SearchChatRoomListAct substitute = (SearchChatRoomListAct)target;
    substitute.keyword = substitute.getIntent().getStringExtra("keyword");
  }
}
