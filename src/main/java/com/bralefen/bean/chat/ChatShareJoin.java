/*
 * Parses a share-join or invite-join chat message into the two users involved and a text split
 * around their nickname placeholders, so names can be shown between plain segments. parse reads
 * user2 as the sharer into mAuthorBean and user1 as the joining user into mClickUser. It fills
 * mStringArray only when both are present.
 */
package com.bralefen.bean.chat;

import android.view.View;

import com.engine.logfile.HLog;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 分享进房(送钻石)和邀请进房(分享者送钻石)
 */
public class ChatShareJoin extends BaseChatText {
    public static final String USER1_NICKNAME = "#USER1_NICKNAME#";
    public static final String USER2_NICKNAME = "#USER2_NICKNAME#";

    public AuchorBean mClickUser;

    //按占位符切分后的文本段
    public String[] mStringArray;

    public boolean award; //分享是否有奖励
    private View.OnClickListener mOnClickListener;

    /**
     * Holds one of the share_click_type constants below; the default 0 is share_click_type_none.
     */
    public int ShareComeClick=0;
    public static final int share_click_type_none=0;//不可点击
    public static final int share_click_type_shareduser=1;//2个点击
    public static final int share_click_type_comeuser=2;//1个点击
    public static final int share_click_type_box=3;//宝箱


    @Override
    protected boolean parse(JSONObject json) {
        try {
            JSONObject jsonAuthor = json.optJSONObject("user2");

            if (jsonAuthor != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(jsonAuthor);
            }

            JSONObject jsonAuchorClick = json.optJSONObject("user1");

            if (jsonAuchorClick != null) {
                mClickUser = ChatJsonUtils.parseAuchorBean(jsonAuchorClick);
            }
            award = json.optBoolean("award");
            if (mAuthorBean != null && mClickUser != null) {
                String clickName = mClickUser.getVerifiedName(); //被邀请用户名字
                //分享，收到宝箱 text不变，但要将格式变成3段

                //邀请， text 中*是邀请用户名字 @是分享人名字，转换成 点击邀请用户* 进入了直播间，@分享送出2000钻石
                int index_clickuser=text.indexOf(USER1_NICKNAME);
                int index_sharedschar=text.indexOf(USER2_NICKNAME);
                int index_sharedlchar=text.lastIndexOf(USER2_NICKNAME);
                String sharedName=mAuthorBean.getVerifiedName(); //分享人的名字
                // Two distinct #USER2_NICKNAME# positions give six slots; one or none gives four.
                if(index_sharedlchar>index_sharedschar){//如果可以找到第2个分享用户名,是邀请类型
                    mStringArray=new String[6];//3段
                }else{//分享类型
                    mStringArray=new String[4]; //2段
                }
                mStringArray[0]=clickName;
                String substr2 = "";
                // The middle segment starts USER1_NICKNAME.length() characters into text, so it is
                // the text between a leading #USER1_NICKNAME# and the first #USER2_NICKNAME#.
                // Example: "#USER1_NICKNAME# joined, #USER2_NICKNAME# sent 2000" gives
                // substring(16, 25) = " joined, ", and slot 3 becomes " sent 2000".
                if(index_clickuser>-1&&index_sharedschar>-1)
                {
                    substr2= text.substring(USER1_NICKNAME.length(), index_sharedschar);
                }
                mStringArray[1]=substr2;
                mStringArray[2]=sharedName;
                // In the invite form the slots are clickName, middle, sharedName, the text between
                // the two USER2 placeholders, sharedName, then the tail.
                if(index_sharedschar<index_sharedlchar){
                String substr4=text.substring(index_sharedschar+USER2_NICKNAME.length(), index_sharedlchar);
                    mStringArray[3]=substr4;
                    mStringArray[4]=sharedName;
                    String substr6=text.substring(index_sharedlchar+USER2_NICKNAME.length());
                    mStringArray[5]=substr6;
                }else{
                    // In the share form this is the tail after the single USER2 placeholder, or
                    // empty when none is found.
                    String substr3 = index_sharedschar > -1
                            ? text.substring(index_sharedschar + USER2_NICKNAME.length()) : "";
                    mStringArray[3]=substr3;
                }
                // Returns true only after both users parsed; a missing user or any exception
                // returns false.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            HLog.a(TAG, "ChatShareJoin -" + e.getMessage());
        }
        return false;
    }


    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public static String TAG = "ChatShareJoin";
}
