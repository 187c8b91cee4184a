/*
 * A single world red packet: server fields, optional ext settings and sender info, plus a local
 * clock used to judge its state. init seeds currTime from modtime and takes a
 * SystemClock.elapsedRealtime reference; updateModTime then moves currTime forward by whole
 * seconds since that reference and raises it to WorldRedPackageManager.maxTime when that is later.
 * The checks compare currTime with expiretime, opentime and addtime in seconds, and several change
 * status, showMainTime or the fly counters as they run. lastUpdateTime, offsetTime, currTime and
 * has5min are not parcelled.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.bralefen.bean.AuchorBean;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.lidroid.xutils.BaseBean;

public class WorldRedPacketItemBean extends BaseBean {
    public String ts_id; //单个红包流水号
    public String dcsn;  //单个红包参数
    public String hostuid; // 房主ID
    public String feedid;
    public String sender; //发红包人的id
    public long amount;  //总的金额 ，单位  钻石
    public String shares; //拆分的金额 ，总的加起来等于amount
    public String comment; //备注信息  ：恭喜发财
    public int status; // 1-新红包,2-已完成，3-已过期
    public long addtime; // 添加红包的时间   ， 如果超过10min， 客户端应该不能打开
    public long modtime;  //关键字段  类似服务器的时间
    public long opentime; // 打开红包的时间 如果还没打开，opentime=0
    public long expiretime;// 过期的时候，客户端应该不能操作 ，直接显示 过期

    public WorldRedPacketExtBean ext;

    public AuchorBean senderinfo; //发红包人的头像

    public String guid;

    public String simple_amount;
    public int flyCount = 0;//需要飞的条数

    public int flynexttime = 0;//飞屏的时间间隔 s

    public int showMainTime;//显示在顶上时间

    public boolean has5min = false; //是否领取了5分钟的福利
    //本地操作 请勿将下面的字段传送到服务器
    public long lastUpdateTime;//上次更新modTime时间戳
    public long offsetTime;//上次更新modTime时间戳后modTime的累加值
    public long currTime;
    /**
     * Number of isSendFlyWorldRedPacket calls skipped between two flies; with flyCount 2 and
     * flynexttime 0, call 1 fires, calls 2 to 61 count 60 down to 0, and call 62 fires the second.
     */
    private static final int FLY_TIME_INTERVAL = 60;

    public WorldRedPacketItemBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ts_id);
        out.writeString(dcsn);
        out.writeString(hostuid);
        out.writeString(feedid);
        out.writeString(sender);
        out.writeLong(amount);
        out.writeString(shares);
        out.writeString(comment);
        out.writeInt(status);
        out.writeLong(addtime);
        out.writeLong(modtime);
        out.writeLong(opentime);
        out.writeLong(expiretime);

        out.writeParcelable(ext, flags);
        out.writeParcelable(senderinfo, flags);
        out.writeString(guid);
        out.writeString(simple_amount);
        out.writeInt(flyCount);
        out.writeInt(flynexttime);
        out.writeInt(showMainTime);
    }

    protected WorldRedPacketItemBean(Parcel in) {
        this.ts_id = in.readString();
        this.dcsn = in.readString();
        this.hostuid = in.readString();
        this.feedid = in.readString();
        this.sender = in.readString();
        this.amount = in.readLong();
        this.shares = in.readString();
        this.comment = in.readString();
        status = in.readInt();
        addtime = in.readLong();
        modtime = in.readLong();
        opentime = in.readLong();
        expiretime = in.readLong();
        ext = in.readParcelable(WorldRedPacketExtBean.class.getClassLoader());
        senderinfo = in.readParcelable(AuchorBean.class.getClassLoader());
        guid = in.readString();
        simple_amount = in.readString();
        flyCount = in.readInt();
        flynexttime = in.readInt();
        showMainTime = in.readInt();
    }

    /**
     * A time above 0 replaces modtime, while 0 or less keeps the existing one. With ext present,
     * flyCount starts at live_count, flynexttime at 0 so the first fly check fires at once, and
     * showMainTime at show_time in milliseconds.
     */
    public void init(long time) {
        if (time > 0)
            modtime = time;

        if (ext != null) {
            flyCount = ext.live_count;
            flynexttime = 0;
            showMainTime = ext.show_time * 1000;
        }
        lastUpdateTime = SystemClock.elapsedRealtime();
        currTime = modtime;
    }

    /**
     * A call before init only sets the reference. Otherwise elapsed milliseconds are floored to
     * seconds and added to the unchanged modtime, so fractions are not lost between calls; modtime
     * 1000 and 2500 ms elapsed give currTime 1002. Under one second nothing changes. When maxTime
     * is later, currTime, modtime and the reference all jump to it.
     */
    public void updateModTime() {
        if (lastUpdateTime > 0) {
            offsetTime = (SystemClock.elapsedRealtime() - lastUpdateTime) / 1000;
            if (offsetTime > 0) {
                currTime = offsetTime + modtime;
                offsetTime = 0;
                long time = WorldRedPackageManager.maxTime.get();
                if (currTime < time) {
                    currTime = time;
                    modtime = currTime;
                    lastUpdateTime = SystemClock.elapsedRealtime();
                }
            }
        } else {
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Seconds from currTime until opentime; results down to -5 pass through and anything lower
     * becomes -10, so opentime 100 gives -3 at currTime 103 and -10 at currTime 110.
     */
    public long getOpenTimeOffset() {
        long offsetTime = opentime - currTime;
        if (offsetTime >= -5) {
            return offsetTime;
        } else {
            return -10;
        }
    }

    /**
     * 红包状态：1：新红包，2：已拆（若为自己发的红包和开包人，此状态为已被抢完），3：已过期 4：被领完
     */
    public boolean isExpire() {
        // Expired once currTime reaches expiretime; that path overwrites status with 3, which also
        // makes canShow false.
        if (expiretime - currTime > 0) {
            return false;
        }
        status = 3;
        return true;
    }

    public boolean canShow() {
        return !isExpire() && status == 1;
    }

    public boolean isSendFlyWorldRedPacket() {
        if (isExpire()) {
            return false;
        }
        // Between flies each call lowers flynexttime by one; once flyCount reaches 0 the counters
        // stop changing.
        if (flyCount > 0) {
            if (flynexttime <= 0) {
                flynexttime = FLY_TIME_INTERVAL;
                flyCount--;
                return true;
            } else {
                flynexttime--;
            }
        }
        return false;
    }

    /**
     * 是否已经打开了 5分钟以上奖励的红包
     */
    public boolean openNext5Minutes() {
        // True when at least 300 seconds have passed since opentime; with opentime 0 this holds
        // for any currTime of 300 or more.
        return (currTime - opentime) >= 5 * 60;
    }

    public boolean isShowMain() {
        if (isExpire()) {
            return false;
        }
        // Stays on top only within 600 seconds of addtime, after which showMainTime is zeroed, and
        // never without ext. showMainTime is recomputed on each call, and anything under 1000 ms,
        // such as show_time 0, becomes 30000.
        if (currTime - addtime > 10 * 60) {
            showMainTime = 0;
            return false;
        }
        if (ext != null) {
            showMainTime = ext.show_time * 1000;
            if (showMainTime < 1000) {
                showMainTime = 30000;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "WorldRedPacketItemBean{" +
                "ts_id='" + ts_id + '\'' +
                ", dcsn='" + dcsn + '\'' +
                ", hostuid='" + hostuid + '\'' +
                ", feedid='" + feedid + '\'' +
                ", sender='" + sender + '\'' +
                ", amount=" + amount +
                ", shares='" + shares + '\'' +
                ", comment='" + comment + '\'' +
                ", status=" + status +
                ", addtime=" + addtime +
                ", modtime=" + modtime +
                ", opentime=" + opentime +
                ", expiretime=" + expiretime +
                ", ext=" + ext +
                ", senderinfo=" + senderinfo +
                ", guid='" + guid + '\'' +
                ", simple_amount='" + simple_amount + '\'' +
                ", flyCount=" + flyCount +
                ", flynexttime=" + flynexttime +
                ", showMainTime=" + showMainTime +
                '}';
    }

    public static final Parcelable.Creator<WorldRedPacketItemBean> CREATOR = new Parcelable.Creator<WorldRedPacketItemBean>() {


        @Override
        public WorldRedPacketItemBean createFromParcel(Parcel in) {
            return new WorldRedPacketItemBean(in);
        }

        @Override
        public WorldRedPacketItemBean[] newArray(int size) {
            return new WorldRedPacketItemBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
