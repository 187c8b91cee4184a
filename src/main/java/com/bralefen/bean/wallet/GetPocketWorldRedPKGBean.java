/*
 * Parcelable response holding a red-packet count, a flag that picks server or third-party
 * handling, a verification-code switch and that code's image URL. The four fields are written
 * after BaseBean's own data and read back in the same order by the protected constructor, which
 * CREATOR calls.
 */
package com.bralefen.bean.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class GetPocketWorldRedPKGBean extends BaseBean {

    public static final int VERIFY_CODE_INVISIABLE = 0;
    public static final int VERIFY_CODE_VISIABLE = 1;
    /**
     * Equals the default of request_server, the value its field comment ties to server-side
     * handling; it shares the number 1 with VERIFY_CODE_VISIABLE but belongs to a different field.
     */
    public static final int REQUEST_SERVER = 1;

    public long has_redpacket = 0;//如果为0 则不显示我的世界红包背景 ，当&gt;0的时候表示红包数量

    public int request_server = 1;//1：请求服务器来操作红包  0:请求第三方平台来操作红包

    public int verify_code = 0;//0: 关闭验证码 1: 开启验证码
    public String verify_url;//验证码的图片url

    public GetPocketWorldRedPKGBean() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(has_redpacket);
        out.writeInt(request_server);
        out.writeInt(verify_code);
        out.writeString(verify_url);

    }

    /**
     * Reads long, int, int and String in exactly the order writeToParcel wrote them, so a change
     * to either side must be mirrored on the other or every later field is misread.
     */
    protected GetPocketWorldRedPKGBean(Parcel in) {
        super(in);
        this.has_redpacket = in.readLong();
        this.request_server = in.readInt();
        this.verify_code = in.readInt();
        this.verify_url = in.readString();
    }

    public static final Parcelable.Creator<GetPocketWorldRedPKGBean> CREATOR = new Parcelable.Creator<GetPocketWorldRedPKGBean>() {


        @Override
        public GetPocketWorldRedPKGBean createFromParcel(Parcel in) {
            return new GetPocketWorldRedPKGBean(in);
        }

        @Override
        public GetPocketWorldRedPKGBean[] newArray(int size) {
            return new GetPocketWorldRedPKGBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "GetPocketWorldRedPKGBean{" +
                "has_redpacket=" + has_redpacket +
                ", request_server=" + request_server +
                ", verify_code=" + verify_code +
                ", verify_url='" + verify_url + '\'' +
                '}';
    }
}
