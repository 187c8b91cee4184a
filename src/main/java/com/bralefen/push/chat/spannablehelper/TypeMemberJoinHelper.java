/*
 * Builds the chat line for a user joining or leaving a room. buildJoinQuitText forwards to
 * buildJoinQuitMessage, which needs a message with an author. It forms "name, space, suffix" and
 * passes that with the author's level to
 * ChatSpannableHelper.ChatTextSpannableCompat.buildJoinQuitText. The suffix is the mount label
 * when the author has mounts enabled, and the message text otherwise.
 */
package com.bralefen.push.chat.spannablehelper;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户进出房间
 */
public class TypeMemberJoinHelper {
    /**
     * Returns null when the message or its author is null; otherwise returns whatever the shared
     * builder produces.
     */
    public SpannableStringBuilder buildJoinQuitText(ChatJoinQuit message) {
        SpannableStringBuilder result = null;
        result = buildJoinQuitMessage(message);
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * 构造用户进出房间消息
     */
    private SpannableStringBuilder buildJoinQuitMessage(ChatJoinQuit message) {
        if (message == null || message.mAuthorBean == null) {
            return null;
        }

        AuchorBean auhorBean = message.mAuthorBean;
        String authorName = auhorBean.getVerifiedName();
        String userAppendix = "";

        String contentText;
        // With mounts enabled the message text is ignored. getMountLabel returns either " " plus
        // the mount description, which leaves two spaces after the name, or the R.string.ts
        // fallback.
        if (message.mAuthorBean.isEquipmentMountEnable()) {
            userAppendix = getMountLabel(auhorBean);
            contentText = authorName + " " + userAppendix;
        } else {
            contentText = authorName + " " + message.text;
        }

        int level = auhorBean.level;
        if (contentText == null) {
            return null;
        }


        return ChatSpannableHelper.ChatTextSpannableCompat.buildJoinQuitText(message, auhorBean, contentText, level);
    }

    /**
     * Falls back to R.string.ts when mounts are disabled, the mount id is null or empty, or
     * LaShouBaseManager returns an empty description.
     */
    private String getMountLabel(AuchorBean author) {
        String appendix = "";
        if (author.isEquipmentMountEnable()) {
            String mountId = getMountId(author);
            if (!TextUtils.isEmpty(mountId)) {
                appendix = " " + LaShouBaseManager.getInstance().getMountDesc(mountId);
            }
        }

        return TextUtils.isEmpty(appendix) ? StringUtils.getFormattedString(R.string.ts) : appendix;
    }


    /**
     * Follows equipments, then activity, then mounts, and returns null if any link in that chain
     * is missing.
     */
    private String getMountId(AuchorBean author) {
        if (author.equipments != null && author.equipments.activity != null && author.equipments.activity.mounts != null) {
            return author.equipments.activity.mounts.id;
        }
        return null;
    }

    /**
     * 房间标签
     */
    private SpannableStringBuilder buildTouristLabel(ChatJoinQuit.TouristUserLabel touristUserLabel) {
        if (touristUserLabel == null) {
            return null;
        }
        String userName = touristUserLabel.nickname;
        if (TextUtils.isEmpty(userName)) {
            return null;
        }

        String leader = ChatSpannableHelper.labelLeader;
        String label;
        if (ChatJsonUtils.isLiveAuchor(touristUserLabel.userid, UserUtils.getUserId())) {
            label = touristUserLabel.authorLabel;
        } else {
            label = touristUserLabel.userLabel;
        }
        if (!TextUtils.isEmpty(label)) {
            label = label.replace("#", " ");
            List<String> temp = new ArrayList<>();
            temp.add(StringUtilsLite.format("%s%s%s", leader, userName, " "));
            temp.add(label);
            StringBuilder builder = new StringBuilder();
            for (String word : temp) {
                builder.append(word);
            }

            SpannableStringBuilder result = new SpannableStringBuilder(builder.toString());
            int start = 0;
            int[] mColors = ChatSpannableHelper.labelColorRes;
            int userStart = builder.indexOf(userName);

            result.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(mColors[0])), start, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            int userEnd = userStart + userName.length();
            result.setSpan(new ForegroundColorSpan(BaseApplication.getContext().getResources().getColor(mColors[1])), userStart, userEnd,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return result;
        }
        return null;
    }
}
