/*
 * Defines the numeric push message types as int constants that code compares with a message's
 * mType field. PushMsgTogether merges types 1, 22, 23 and 24, and rewrites official types 25, 26
 * and 28 and the p2p invite 184. PushStatistic picks the live id for types 2 and 6.
 */
package com.bralefen.push;

public interface PushState {

    /**
     * PushMsgTogether merges this type into one follow summary per timer cycle when the user's
     * follow option is on.
     */
    public static final int PUSH_TYPE_1 = 1;// focus
    /**
     * For 2 and 6, PushStatistic.getTraceId returns a PushLiveBean's live id instead of its trace
     * id; it compares the literal numbers rather than these constants.
     */
    public static final int PUSH_TYPE_2 = 2;// live
    /**
     * Any use of 4, 5 or 7 draws a deprecation warning from the compiler.
     */
    @Deprecated
    public static final int PUSH_TYPE_4 = 4;// letter.reply
    @Deprecated
    public static final int PUSH_TYPE_5 = 5;// new.letter
    public static final int PUSH_TYPE_6 = 6; // Start
    @Deprecated
    public static final int PUSH_TYPE_7 = 7;// feed
    /**
     * 21 and 23 carry the same trailing comment; PushMsgTogether treats only 23 as a forward,
     * merged like praise (22).
     */
    public static final int PUSH_TYPE_21 = 21;// forward.feed
    public static final int PUSH_TYPE_22 = 22;// like.feed
    public static final int PUSH_TYPE_23 = 23;// forward.feed
    /**
     * Type 24 is merged only when the current user is the author; other comments are shown one by
     * one as replies.
     */
    public static final int PUSH_TYPE_24 = 24;// reply.feed
    /**
     * PushMsgTogether gives 25, 26 and 28 a fixed official title and shows them at once when the
     * message option is on; 25 gets a fixed text, 26 and 28 show their contents.
     */
    public static final int PUSH_TYPE_25 = 25; // 恭喜通过认证的官方通知
    public static final int PUSH_TYPE_26 = 26;// 认证审核结果的官方通知
    public static final int PUSH_TYPE_27 = 27; // App 升级
    public static final int PUSH_TYPE_28 = 28;// 运营推送
    public static final int PUSH_TYPE_32 = 32; //直播间红包
    public static final int PUSH_TYPE_36 = 36; //新闻为新闻提供者点赞
    public static final int PUSH_TYPE_39 = 39; //新闻官方推送
    public static final int PUSH_TYPE_44 = 44;//马甲的运营推送
    public static final int PUSH_TYPE_45 = 45;//马甲的第一次推送PK
    public static final int PUSH_TYPE_52 = 52;//主播被加入黑名单
    public static final int PUSH_TYPE_60 = 60;// 文字聊天情景化推送开关(开播面板新增一条情景化消息,进入等待)
    public static final int PUSH_TYPE_63 = 63;//直播间进入商品推送（随机福袋）
    public static final int PUSH_TYPE_67 = 67;//天天福袋（红包雨）推送
    public static final int PUSH_TYPE_53= 53; //推流量
    public static final int PUSH_TYPE_54= 54;//任务系统

    public static final int PUSH_TYPE_56 = 56;
    public static final int PUSH_TYPE_74 = 74;
    public static final int PUSH_TYPE_62 = 62;
    public static final int PUSH_TYPE_75 = 75;
    public static final int PUSH_TYPE_76 = 76;
    public static final int PUSH_TYPE_70 = 70;
    public static final int PUSH_TYPE_71 = 71;
    public static final int PUSH_TYPE_83 = 83;
    public static final int PUSH_TYPE_85 = 85;
    public static final int PUSH_TYPE_93 = 93;


    /**
     * 推送主播视屏开播融合的3种情况，"ready,start,stop" 分别表示准备、开播、结束。
     */
    public static final int PUSH_TYPE_61 = 61;

    /**
     * 99 秒杀战马后 推送此消息 场内 场外观众均收到
     */
    public static final int PUSH_TYPE_99 = 99;
    /**
     * 101 库存不足  推送此消息,取push
     */
    public static final int PUSH_TYPE_101 = 101;
    /**
     * 100 秒杀战马  推送此消息
     */
    public static final int PUSH_TYPE_100 = 100;
    /**
     * 102 夺宝战马面板推送
     */
    public static final int PUSH_TYPE_102 = 102;

    /**
     * 103 魅力父亲节推送直播间
     */
    public static final int PUSH_TYPE_103 = 103;

    /**
     * 104 爵位解锁
     */
    public static final int PUSH_TYPE_104 = 104;
    /**
     * 106 三段海豚转盘 又中奖了
     */
    public static final int PUSH_TYPE_106 = 106;
    /**
     * 107 围观抽奖步骤推送
     */
    public static final int PUSH_TYPE_107 = 107;
    /**
     * 108.五段转盘 开启
     */
    public static final int PUSH_TYPE_108 = 108;
    /**
     * 109.三段转盘三种状态（开始、结束、停止）
     */
    public static final int PUSH_TYPE_109 = 109;


    public static final int PUSH_TYPE_111 = 111;//三段转盘的状态消失

    public static final int PUSH_TYPE_118 = 118;//曲库推送

    public static final int PUSH_TYPE_120 = 120;//口红机在房间中的状态

    /**
     * -1 and -9999 are the only negative values, outside the positive range of every other type
     * here.
     */
    public static final int PUSH_TYPE_MINUS_1 = -1;

    public static final int PUSH_TYPE_117 = 117;//推送主播送出challenge的状态


    /**
     * Holds 218, not the number in its name, and the next constant holds 219; compare by constant,
     * not by the digits in the name.
     */
    public static final int PUSH_TYPE_217 = 218;//讯飞语音提示列表
    public static final int PUSH_TYPE_217_ANSWER_4 = 219;//讯飞语音提示列表互动游戏 四人场 答题推送

    public static final int PUSH_TYPE_121 = 121;//四段转盘的状态消失

    public static final int PUSH_TYPE_126 = 126;//欧皇


    public static final int PUSH_TYPE_MINUS_9999 = -9999;

    public static final int PUSH_TYPE_132 = 132;//内容合作组件推送,一段时间内拉取合作房推荐列表

    //（闪屏的活动）
    public static final int PUSH_TYPE_133 = 133;//推送直播间的闪屏


    public final static int PUSH_TYPE_147 = 147;//下载mp3
    public final static int PUSH_TYPE_150 = 150;//互动大乱斗中奖信息
    public final static int PUSH_TYPE_151 = 151;//互动大乱斗 playx 更新信息
    public final static int PUSH_TYPE_152 = 152;//互动大乱斗 playx 结束广播

    /**
     * Written in hex: 0x9C equals 156, matching the name.
     */
    public final static int PUSH_TYPE_156 = 0x9C;//密境不推送，需要从列表中删除数据，取消pull


    public static final int PUSH_TYPE_183 = 183;//客户段的push用来替换push61
    public static final int PUSH_TYPE_178 = 178;// 上下麦
    public static final int PUSH_TYPE_158 = 158;// (直播中墙投放)

    public static final int PUSH_TYPE_163 = 163;//成语走着看
    public static final int PUSH_TYPE_164 = 164;//三国印象
    public static final int PUSH_TYPE_165 = 165;//密境推送
    public static final int PUSH_TYPE_166 = 166;//密境语音信箱

    //不倒翁 status
    public static final int PUSH_TYPE_167 = 167;//玩家状态
    public static final int PUSH_TYPE_168 = 168;//玩家偏移
    public static final int PUSH_TYPE_169 = 169;//翻牌阶段
    public static final int PUSH_TYPE_170 = 170;//全员玩家偏移
    public static final int PUSH_TYPE_162 = 162;//通用猜（char）

    /**
     * 头像框
     */
    public static final int PUSH_TYPE_172 = 172;//存在推送
    public static final int PUSH_TYPE_173 = 173;//删除推送通知
    public static final int PUSH_TYPE_175 = 175;//头像框更新推送

    /**
     * PushMsgTogether handles this without any option check: tagged for p2p, given the push title
     * and shown at once.
     */
    public static final int PUSH_TYPE_184 = 184; // p2p视频通话邀请
    public static final int PUSH_TYPE_185 = 185; // p2p视频通话状态同步


    public static final int PUSH_TYPE_187 = 187; //PC版在线状态更新
    public static final int PUSH_TYPE_188 = 188; //PC版在线状态更新
    public static final int PUSH_TYPE_189 = 189; //主播唤醒用户通知
    public static final int PUSH_TYPE_190 = 190; //自定义推送
    public static final int PUSH_TYPE_191 = 191; //推送是否接受F@功能，能开f@之后的全局开关
    public static final int PUSH_TYPE_186 = 186; //后台唤醒跳转通道
    public static final int PUSH_TYPE_192 = 192; //后台唤醒跳转通道
    public static final int PUSH_TYPE_194 = 194; //开播主动唤醒跳转通道
    public static final int PUSH_TYPE_201 = 201; //开软件自动抢
    public static final int PUSH_TYPE_203 = 203; //三段转盘的状态消失
    public static final int PUSH_TYPE_204 = 204; //KMF抽奖活动推送
    public static final int PUSH_TYPE_205 = 205; //弹幕跳转
    public static final int PUSH_TYPE_206 = 206; // 语音消息
    public static final int PUSH_TYPE_207 = 207; // 语音消息 回复
    public static final int PUSH_TYPE_208 = 208; // twitter 栏目广场刷新
    public static final int PUSH_TYPE_210 = 210; //com.bralefen.redpacket 红包计算
    public static final int PUSH_TYPE_211 = 211; //从本地创建一个通知
    public static final int PUSH_TYPE_212 = 212; //点亮直播间的活动入口
    public static final int PUSH_TYPE_213 = 213; //创建一个启动特定页面的通知
    public static final int PUSH_TYPE_214 = 214; //面板常驻活动入口
    public static final int PUSH_TYPE_215 = 215; //开屏弹窗
}
