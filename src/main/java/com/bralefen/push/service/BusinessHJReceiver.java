/*
 * Runs a background Android service that turns push packets delivered in start intents into app
 * events. onStartCommand wraps each serialized packet in an SdkBean with an id and creation time
 * and emits it into an RxJava Flowable built by setupPipeline. There a filter drops unusable
 * packets and observeOn moves the rest to one dedicated thread. dispatchByAction then splits the
 * stream by packet action: message packets are split again by their text into chat-room, IM and
 * other handlers, and state packets can reset push initialization. Other actions, and chat-room
 * messages, are parsed into chat results, turned into chat objects by ChatFactory and posted on
 * the shared event bus.
 */
package com.bralefen.push.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.comm.chatroomresults.InComingMessage;
import com.bralefen.comm.chatroomresults.JoinResult;
import com.bralefen.comm.chatroomresults.MemberJoinedinNotification;
import com.bralefen.comm.chatroomresults.MemberQuitNotification;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.ConnectionState;
import com.bralefen.comm.im.packet.CurrentStatePacket;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.comm.im.packet.StateChangedPacket;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.PushMessage;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.push.core.DefaultClientConfig;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.utils.LivingLog;
import com.qihoo.alliance.QihooAllianceApi;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHJReceiver extends Service {
    public static final String TAG = "BusinessHJReceiver";

    /**
     * Binding is not supported, so input reaches the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialization failures of PushMessage or ImMsgReceiver are only logged, so the pipeline
        // below is built either way.
        try {
            PushMessage.getInstance(this);
            ImMsgReceiver.getInstance().init();

        } catch (Exception e) {
            LogManagerLite.getInstance().logError("BussHJRec init thread error: " + e.toString());
        };
        // Must run before any onStartCommand, because the emitter that emitPacket uses is assigned
        // only when this pipeline is subscribed.
        setupPipeline();
    }

    /**
     * observeOn with this scheduler uses a single worker thread, so every downstream handler runs
     * on one background thread in emission order; onDestroy shuts it down.
     */
    Scheduler scheduler = Schedulers.newThread();
    /**
     * Shared error handler for every subscription; an error ends the subscription it was passed to
     * and is only logged.
     */
    private final Consumer<Throwable> pipelineErrorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Log.e(TAG, "packet pipeline error", throwable);
            LogManagerLite.getInstance().logError("BussHJRec packet pipeline error: " + throwable);
        }
    };
    /**
     * Routes each action's group: 1 to message handling, 4 to connection state changes, 8 to
     * current state checks, any other action straight to dispatchPacket. Every branch subscribes
     * to its group, since groupBy keeps items for groups nobody consumes.
     */
    private void dispatchByAction(){
        flowable.groupBy(new Function<SdkBean, Integer>() {
            @Override
            public Integer apply(SdkBean bean) throws Exception {
                return bean.packet.getAction();
            }
        }).subscribe(new Consumer<GroupedFlowable<Integer, SdkBean>>() {
            @Override
            public void accept(final GroupedFlowable<Integer, SdkBean> gf) throws Exception {
                switch (gf.getKey()) {
                    case 1:
                        handleMsgGroup(gf);
                        break;
                    case 4:
                        handleStateGroup(gf);
                        break;
                    case 8:
                        handleCurrentStateGroup(gf);
                        break;
                    default:
                        gf.subscribe(new Consumer<SdkBean>() {
                            @Override
                            public void accept(SdkBean amsgHJBean) throws Exception {
                                dispatchPacket(amsgHJBean);
                            }
                        }, pipelineErrorConsumer);
                }
            }
        }, pipelineErrorConsumer);
    }

    /**
     * Routing key for message packets, taken from the packet text.
     */
    enum MsgPacketInfoType{
        ChatRoom,
        IM,
        Other;

        static MsgPacketInfoType fromString(String s){
            // Lower-casing makes the match case-insensitive, so "ChatRoom" or "IM" also select
            // their constants; any other text, including an empty one, gives Other.
            String ms =s.toLowerCase();
            switch (ms){
                case "chatroom":
                    return ChatRoom;
                case "im":
                    return IM;
                default:
                    return Other;
            }
        }

    }

    private void handleStateGroup(GroupedFlowable<Integer, SdkBean> groupedFlowable) {
        // Packets without a new state are dropped here, so the handler below can call equals on
        // it.
        groupedFlowable.filter(new Predicate() {
            @Override
            public boolean test(Object o) throws Exception {
                return hasNewState((SdkBean) o);
            }
            public boolean hasNewState(SdkBean msgHJBean) throws Exception {
                return ((StateChangedPacket)msgHJBean.packet).getNewState() != null;
            }
        }).subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean msgHJBean) throws Exception {
                StateChangedPacket smsg = (StateChangedPacket)msgHJBean.packet;
                ConnectionState state = smsg.getNewState();
                if (state.equals(ConnectionState.AuthFailed)) {
                    LogManagerLite.getInstance().logError("State Change >> AuthFailed");
                    // An authentication failure resets push initialization before the event is
                    // posted.
                    PushInitManager.getInstance().reset();
                } else if (state.equals(ConnectionState.Connected)) {
                    LivingLog.e(TAG, String.format("ConnectionState.Connected"));
                }
                String stateContent = state.toString();
                ChatEventMessage message = ChatEventMessage.obtain();
                // State names map to event actions: Disconnected to 3, Connected to 1,
                // LoggedInElsewhere to 2; for any other state the action is left as obtain()
                // returned it.
                if(TextUtils.equals(stateContent,"Disconnected")){
                    message.action = 3;
                }else if(TextUtils.equals(stateContent,"Connected")){
                    message.action = 1;
                }else if(TextUtils.equals(stateContent,"LoggedInElsewhere")){
                    message.action = 2;
                }
                // Copying the bean's id and time ties the event to the packet that caused it.
                message.recordId = msgHJBean._id;
                message.createTime = msgHJBean.createtime;
                postChatEvent(message);
            }
        }, pipelineErrorConsumer);
    }

    private void handleMsgGroup(GroupedFlowable<Integer, SdkBean> groupedFlowable) {
        // The filter already let only MsgPacket instances through for action 1, which the casts in
        // this chain rely on.
        groupedFlowable.groupBy(new Function<SdkBean, MsgPacketInfoType>() {
            @Override
            public MsgPacketInfoType apply(SdkBean msgHJBean) throws Exception {
                MsgPacket msgPacket = (MsgPacket) msgHJBean.packet;
                return MsgPacketInfoType.fromString(msgPacket.getText());
            }
        }).subscribe(new Consumer<GroupedFlowable<MsgPacketInfoType, SdkBean>>() {
            @Override
            public void accept(GroupedFlowable<MsgPacketInfoType, SdkBean> groupedFlowable) throws Exception {

                switch (groupedFlowable.getKey()) {
                    case ChatRoom:
                        handleChatRoomMsgGroup(groupedFlowable);
                        break;
                    case IM:
                        handleImMsgGroup(groupedFlowable);
                        break;
                    default:
                        handleOtherMsgGroup(groupedFlowable);
                }
            }
        }, pipelineErrorConsumer);
    }
    
    /**
     * Other messages are handed to PushMessage as the raw payload string plus the packet's send
     * time.
     */
    private void handleOtherMsgGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> groupedFlowable) {
        groupedFlowable.map(new Function<SdkBean, MsgPacket>() {
            @Override
            public MsgPacket apply(SdkBean msgHJBean) throws Exception {
                return (MsgPacket) msgHJBean.packet;
            }
        }).subscribe(new Consumer<MsgPacket>() {
            @Override
            public void accept(MsgPacket msgPacket) throws Exception {
                    // The payload bytes are decoded with the platform default charset.
                    String s = new String(msgPacket.getPayload());
                    JSONObject jo = null;
                    // JSON parsing only serves to log the traceid; a parse failure is logged and
                    // the string is still forwarded.
                    try {
                        jo = new JSONObject(s);
                        String traceId = jo.optString("traceid");
                        LivingLog.d("pushdev", "Msg push ---- " +s);
                        LogManagerLite.getInstance().log("Msg push traceid ---- " + traceId);
                    } catch (JSONException e) {
                        Log.e("pushdev", "Msg push traceid ---- 解析traceid失败", e);
                        LogManagerLite.getInstance().log("Msg push traceid ---- 解析traceid失败 " + e);
                    }
                // Forwarding is skipped when no PushMessage instance is available.
                if (PushMessage.getInstance(BusinessHJReceiver.this) != null) {
                    PushMessage.getInstance(BusinessHJReceiver.this).onMessageArrived(s, msgPacket.getSendTime());
                }
            }
        }, pipelineErrorConsumer);
    }

    /**
     * IM messages go to ImMsgReceiver as the decoded payload string; as above, the traceid lookup
     * affects only logging.
     */
    private void handleImMsgGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> groupedFlowable) {
        groupedFlowable.map(new Function<SdkBean, String>() {
            @Override
            public String apply(SdkBean msgHJBean) throws Exception {
                MsgPacket msgPacket = (MsgPacket) msgHJBean.packet;
                return new String(msgPacket.getPayload());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(s);
                    String traceId = jo.optString("traceid");
                    LivingLog.d("pushdev", "Msg IM ---- " +s);
                    LogManagerLite.getInstance().log("Msg IM traceid---- " + traceId);
                } catch (JSONException e) {
                    Log.e("pushdev", "Msg IM traceid ---- 解析traceid失败", e);
                    LogManagerLite.getInstance().log("Msg IM traceid ---- 解析traceid失败 " + e);
                }

                ImMsgReceiver.getInstance().handleMessage(s);
            }
        }, pipelineErrorConsumer);
    }

    /**
     * Chat-room messages share dispatchPacket with packets of unlisted actions.
     */
    private void handleChatRoomMsgGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> groupedFlowable){
        groupedFlowable.subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean bean) throws Exception {
                dispatchPacket(bean);
            }
        }, pipelineErrorConsumer);
    }

    /**
     * Only an AuthFailed current state has an effect: it resets push initialization like a state
     * change to AuthFailed; no chat event is posted for this action.
     */
    private void handleCurrentStateGroup(GroupedFlowable<Integer, SdkBean> groupedFlowable) {
        groupedFlowable.map(new Function<SdkBean, CurrentStatePacket>() {
            @Override
            public CurrentStatePacket apply(SdkBean msgHJBean) throws Exception {
                return (CurrentStatePacket)msgHJBean.packet;
            }
        }).subscribe(new Consumer<CurrentStatePacket>() {
            @Override
            public void accept(CurrentStatePacket packet) throws Exception {
                String state = packet.getState().toString();
                // The enum's string form is compared ignoring case, so any casing of AuthFailed
                // matches.
                if (state.equalsIgnoreCase("AuthFailed")) {
                    LogManagerLite.getInstance().logError("Current State >> AuthFailed");
                    PushInitManager.getInstance().reset();
                }
            }
        }, pipelineErrorConsumer);
    }

    /**
     * Filtered, thread-shifted stream shared by the group subscriptions; set to null in onDestroy.
     */
    private Flowable<SdkBean> flowable;
    /**
     * Assigned when dispatchByAction subscribes; with no subscribeOn this happens synchronously
     * inside setupPipeline.
     */
    private FlowableEmitter<SdkBean> emitter;
    private void setupPipeline(){
        // BUFFER keeps every emitted packet until the worker thread takes it, so a slow handler
        // grows the buffer instead of dropping packets.
        flowable = Flowable.create(new FlowableOnSubscribe<SdkBean>() {
            @Override
            public void subscribe(FlowableEmitter<SdkBean> e) throws Exception {
                emitter = e;
            }
        }, BackpressureStrategy.BUFFER).filter(new Predicate() {
            @Override
            public boolean test(Object o) throws Exception {
                return isAcceptable((SdkBean) o);
            }
            public boolean isAcceptable(SdkBean bean) throws Exception {
                if (bean == null) {
                    return false;
                }
                Packet packet = bean.packet;
                if (packet == null){
                    return false;
                }
                int packetAppID = packet.getAppId();
                LivingLog.d("packetdev", "packet.getAction()=====" + packet.getAction()+"   appid===="+packet.getAppId());
                switch (packet.getAction()) {
                    case 1:
                        return (packet instanceof MsgPacket);
                    case 4:
                        return true;
                    case 8:
                        return true;
                    default:
                            // with app id 4090 only packets of the same app id pass
                            if (DefaultClientConfig.CONFIG.getAppId() == 4090) {
                                return (packetAppID == DefaultClientConfig.CONFIG.getAppId());
                            }
                        // Without that configured app id, every unlisted action passes.
                        return true;
                }
            }
        }).observeOn(scheduler);
        // Subscribing here is what starts the stream and assigns the emitter.
        dispatchByAction();
    }

    /**
     * Adds up to 999 ms of jitter to record ids.
     */
    private Random random = new Random();

    @SuppressLint("NewApi")
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The alliance API recognises its own wake-up intents; each is counted as an event tagged
        // with the app channel.
        if (QihooAllianceApi.processIntent(intent) != null) {
            HashMap<String, String> musicMap = new HashMap<>();
            musicMap.put("from", AppEnvLite.getChannel());
            EventAgentWrapper.onEvent(this, Events.ALLIANCE_WAKEUP,musicMap);
        }
        if (intent != null && intent.hasExtra("jg_wakeup")) {
            EventAgentWrapper.onEvent(this, "jiagu_wakeup");
        }
        if(intent!=null&&intent.hasExtra("key8")){
            // The packet travels as a Serializable extra; a null one is ignored.
            Packet packet = (Packet) intent.getSerializableExtra("key8");
            if(packet==null){
                return START_STICKY;
            }
            SdkBean msgHJBean = new SdkBean();
            // The id is the current time plus 0 to 999, e.g. 5000 ms plus 42 gives 5042; two
            // packets in the same millisecond get the same id only if their random parts match.
            msgHJBean._id = System.currentTimeMillis()+random.nextInt(1000);
            msgHJBean.packet = packet;
            msgHJBean.createtime = System.currentTimeMillis();
            emitPacket(msgHJBean);
        }
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // intent can be null, hence the null checks above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Completing the emitter ends every group subscription before the worker thread is shut
        // down.
        emitter.onComplete();
        flowable = null;
        scheduler.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Parses a packet into chat results and posts one ChatEventMessage per result, each carrying
     * the bean's id and creation time.
     */
    private void dispatchPacket(SdkBean msgHJBean) {
        if (msgHJBean == null) {
            return;
        }
        Packet packet = msgHJBean.packet;
        List<Result> results = PushInitManager.getInstance().parseResults(packet);
        // No results means no loss tracking and no events.
        if (results == null || results.size() == 0) {
            return;
        }
        // Called once per packet, before any of its events is posted.
        ChatMessageLossManager.onChatEvent(msgHJBean.createtime);
        for (int i = 0; i < results.size(); i++) {

            // A new message is obtained for each result, so one result's fields never carry over
            // to the next.
            ChatEventMessage message = ChatEventMessage.obtain();
            Result result = results.get(i);
            if (result != null) {
                if (result.getType() == 103) {
                    // /joinroom的result
                    if (result != null) {
                        JoinResult joinResult = (JoinResult) result;
                        final int joinRet = joinResult.getStatus();// 0 success
                        final int peopleCount = joinResult.getMemberCount();
                        final byte[] msg = joinResult.getData();
                        message.roomId = joinResult.getRoomId();
                        // Status 0 is success: action 103 with the member count and, if present,
                        // the data as content; the chat-room log config is also saved.
                        if (joinRet == 0) {
                            if (msg != null) {
                                message.action = 103;
                                message.totalNum = peopleCount;
                                message.content = new String(msg);
                            } else {
                                message.action = 103;
                                message.totalNum = peopleCount;
                            }
                            BralefenPushUtils.saveChatroomLogConfig();

                        } else {
                            // On failure the status and the data text, empty when there is none,
                            // become errno and errmsg, and the action is 10001.
                            String joinReason = "";
                            byte[] content = result.getData();
                            if (content != null && content.length > 0)
                                joinReason = new String(content);
                            message.errno = joinRet;
                            message.errmsg = joinReason;
                            LogManager.getInstance().log("joinroom result error: roomid:" + joinResult.getRoomId() + " - ret:" + joinRet + " reason:" + joinReason
                                    + " - sn:" + result.getRequestId());
                            LivingLog.e("chat", "join error = " + " - " + joinRet + " - " + joinReason);
                            message.action = 10001;
                            message.content = "join room error";
                        }
                    }
                } else if (result.getType() == 100) {
                    // / recv用户消息
                    InComingMessage msg = (InComingMessage) result;
                    // A message without content leaves the event without action or content.
                    if (msg != null) {
                        if (msg.getContent() != null) {
                            String chatMessage = new String(msg.getContent());
                            message.action = 100;
                            message.sendUserId = msg.getSender();
                            message.content = chatMessage;

                        }

                    }
                } else if (result.getType() == 201) {
                    // 用户加入房间通知
                    MemberJoinedinNotification memberJoinin = (MemberJoinedinNotification) result;
                    message.roomId = memberJoinin.getRoomId();
                    message.totalNum = memberJoinin.getMemberCount();
                    message.action = 201;
                    message.content = memberJoinin.getContent();
                } else if (result.getType() == 202) {
                    // 用户离开房间通知
                    MemberQuitNotification memberQuit = (MemberQuitNotification) result;
                    message.roomId = memberQuit.getRoomId();
                    message.totalNum = memberQuit.getMemberCount();
                    message.action = 202;
                    message.content = memberQuit.getContent();
                }
            }
            // Results that are null or of an unlisted type still produce an event carrying only
            // these two fields; a packet parsed into three results posts three events sharing this
            // recordId.
            message.recordId = msgHJBean._id;
            message.createTime = msgHJBean.createtime;

            postChatEvent(message);
        }
    }

    /**
     * Converts the message with ChatFactory and posts the result on the shared event bus; a null
     * from the factory means nothing is posted.
     */
    public void postChatEvent(ChatEventMessage message){
        if(message!=null){
            LivingLog.print("chatroom","chatroom通道---直播间消息-action = "+message.action+"\n content = "+message.content);
        }
        try {
            BaseChat chatEvent = ChatFactory.createFromEvent(message);
            if (chatEvent != null) {
                // Type 30 gifts and type 68 world gifts for which isPublic_room_type holds are
                // split by their parse methods into several objects, each posted separately, and
                // the method returns; if the list is null or a check fails, the original event is
                // posted as is.
                if (chatEvent.type == 30) {
                    if (chatEvent instanceof ChatGift) {
                        if (ChatGift.isPublic_room_type(((ChatGift) chatEvent).public_room_type)) {
                            ArrayList<ChatGift> list = ChatGift.parseListChatGift((ChatGift) chatEvent);
                            if (list != null) {
                                for (ChatGift item : list) {
                                    EventBusManager.getInstance().getEventBus().post(item);
                                }
                                return;
                            }
                        }
                    }
                } else if (chatEvent.type == 68) {
                    if (chatEvent instanceof ChatGiftWorld ) {
                        if (ChatGift.isPublic_room_type(((ChatGiftWorld) chatEvent).public_room_type)) {
                            ArrayList<ChatGiftWorld> list = ChatGiftWorld.parseListChatGiftWorld((ChatGiftWorld) chatEvent);
                            if (list != null) {
                                for (ChatGiftWorld item : list) {
                                    EventBusManager.getInstance().getEventBus().post(item);
                                }
                                return;
                            }
                        }
                    }
                }
                EventBusManager.getInstance().getEventBus().post(chatEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onReceive error." + message, e);
        }
        // Where this line is reached the message is recycled, so callers must not use it after
        // calling this method.
        if(message!=null) message.recycle();
    }

    /**
     * Feeds the pipeline on the caller's thread; emitter is null until setupPipeline has run.
     */
    private void emitPacket(SdkBean bean){
        emitter.onNext(bean);
    }
}
