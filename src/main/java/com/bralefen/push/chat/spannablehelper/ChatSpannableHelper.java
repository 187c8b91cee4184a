package com.bralefen.push.chat.spannablehelper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;

/**
 * 直播间聊天区的文字样式：名字前留出等级、贵族、粉丝团等图标的位置，再把各段文字按颜色数组依次上色。
 * 颜色数组是共享的静态数组，各 Type*Helper 在每次拼装前改写需要的槽位；第 i 段文字用第 i 个颜色。
 */
public class ChatSpannableHelper {

    /**
     * 名字前为等级图标留出的空白；大字模式的文字更宽，留的空白更少
     */
    public static final String NAME_PREFIX = "   　　  ";
    private static final String LARGE_NAME_PREFIX = "   　  ";
    public static final String noblePlaceholder = "　　 ";
    public static final String NOBLE_NAME_PREFIX = NAME_PREFIX + noblePlaceholder;
    public static final String clubPlaceholder = "　";
    public static final String CLUB_TAG = "　　      " + clubPlaceholder + " ";
    public static final String TITLE_CARD_TAG = "　　    ";
    public static final String ROLE_TAG = "　　 ";
    /**
     * 游客标签前的空白，为标签图标留位置
     */
    public static final String labelLeader = "   ";

    private static final int NAME_COLOR = 0xFF6193D8;
    private static final int NOTICE_COLOR = 0xFFFFC107;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    public static final int[] chatColors = {NAME_COLOR, TEXT_COLOR, TEXT_COLOR, TEXT_COLOR};
    public static final int[] focusColors = {NOTICE_COLOR, NOTICE_COLOR};
    public static final int[] linkColors = {NAME_COLOR, NAME_COLOR};
    public static final int[] giftColors = {NAME_COLOR, NAME_COLOR};
    public static final int[] authorNameColors = {NAME_COLOR, NAME_COLOR};
    public static final int[] noticeColors = {NOTICE_COLOR};
    public static final int[] systemColors = {NOTICE_COLOR, TEXT_COLOR};
    public static final int[] tipsColors = {NOTICE_COLOR};
    public static final int[] prohibitColors = {NAME_COLOR, NOTICE_COLOR};
    public static final int[] guardGiftColors = {NOTICE_COLOR, NOTICE_COLOR};
    public static final int[] guardReplaceColors = {NAME_COLOR, NAME_COLOR, NAME_COLOR, NAME_COLOR};
    /**
     * 颜色资源 id，不是颜色值
     */
    public static final int[] shareJoinColors = {R.color.chat_msg_yellow};
    public static final int[] labelColorRes = {R.color.chat_msg_yellow, R.color.white};

    private static boolean largeTextMode;

    public static void setLargeTextMode(boolean largeMode) {
        largeTextMode = largeMode;
    }

    /**
     * 名字前的空白：等级，贵族名牌开着时再加贵族，之后依次是粉丝团、头衔卡与身份标记
     */
    public static String getNamePrefix(AuchorBean author) {
        String prefix = largeTextMode ? LARGE_NAME_PREFIX : NAME_PREFIX;
        if (author == null) {
            return prefix;
        }
        if (NobilityManager.getInstance().isNameplateOpen(author.getNobleId())) {
            prefix = prefix + noblePlaceholder;
        }
        if (author.club != null) {
            prefix = prefix + CLUB_TAG;
        }
        if (author.isTitleCardValid()) {
            prefix = prefix + TITLE_CARD_TAG;
        }
        if (author.isProomRoleIncoValid()) {
            prefix = prefix + ROLE_TAG;
        }
        return prefix;
    }

    /**
     * 依次拼接各段文字，第 i 段用 colors[start + i]
     */
    public static SpannableStringBuilder buildSpannable(int start, int[] colors, String... texts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < texts.length; i++) {
            appendColored(builder, texts[i], colors[Math.min(start + i, colors.length - 1)]);
        }
        return builder;
    }

    /**
     * 第一段为名字，加粗
     */
    public static SpannableStringBuilder buildNameText(int start, int[] colors, String name, String text) {
        SpannableStringBuilder builder = buildSpannable(start, colors, name, text);
        int nameLength = name == null ? 0 : name.length();
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, nameLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder buildTipsSpannable(int start, int[] colors, String text) {
        return buildSpannable(start, colors, text);
    }

    /**
     * format 为空时直接拼接各段；否则按 format 排列后，仍按段上色。boldName 时第一段加粗
     */
    public static SpannableStringBuilder createSpannable(boolean boldName, String format, int[] colors, String... args) {
        SpannableStringBuilder builder = buildSpannable(0, colors, args);
        if (!TextUtils.isEmpty(format) && !TextUtils.equals(format, repeat("%s", args.length))) {
            builder = new SpannableStringBuilder(String.format(format, (Object[]) args));
            int from = 0;
            for (int i = 0; i < args.length; i++) {
                int at = args[i] == null ? -1 : builder.toString().indexOf(args[i], from);
                if (at >= 0) {
                    builder.setSpan(new ForegroundColorSpan(colors[Math.min(i, colors.length - 1)]), at,
                            at + args[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    from = at + args[i].length();
                }
            }
        }
        if (boldName && args.length > 0 && args[0] != null) {
            int at = builder.toString().indexOf(args[0]);
            if (at >= 0) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), at, at + args[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static SpannableStringBuilder buildGiftSpannable(boolean boldName, String format, int[] colors, String... args) {
        return createSpannable(boldName, format, colors, args);
    }

    private static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    private static void appendColored(SpannableStringBuilder builder, CharSequence text, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 带作者的聊天文字：名字前加 getNamePrefix 的空白
     */
    public static class ChatTextSpannableCompat {

        public static SpannableStringBuilder build(AuchorBean author, int[] colors, String name, String text) {
            return buildSpannable(0, colors, getNamePrefix(author) + name, text);
        }

        public static SpannableStringBuilder buildAuthorSpannable(AuchorBean author, int[] colors, String name, String text) {
            return buildNameText(0, colors, getNamePrefix(author) + name, text);
        }

        /**
         * 名字、分隔、间隔与内容四段；clickable 不为空时名字可点
         */
        public static SpannableStringBuilder buildChatText(AuchorBean author, int[] colors, String name, String separator,
                                                           String space, String text, ClickableSpan clickable) {
            String prefix = getNamePrefix(author);
            SpannableStringBuilder builder = buildSpannable(0, colors, prefix + name, separator, space, text);
            if (clickable != null && !TextUtils.isEmpty(name)) {
                builder.setSpan(clickable, prefix.length(), prefix.length() + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }

        /**
         * 进出场：contentText 以作者名字开头，名字用名字颜色，其余用白色；level 决定等级图标，由视图绘制
         */
        public static SpannableStringBuilder buildJoinQuitText(ChatJoinQuit message, AuchorBean author, String contentText, int level) {
            String prefix = getNamePrefix(author);
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix + contentText);
            builder.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String name = author == null ? null : author.getVerifiedName();
            if (!TextUtils.isEmpty(name) && contentText.startsWith(name)) {
                builder.setSpan(new ForegroundColorSpan(NAME_COLOR), prefix.length(), prefix.length() + name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }
    }

    /**
     * 前 lines 行缩进 margin 像素，为行首的图标留位置
     */
    public static class ChatLeadingMargin implements LeadingMarginSpan.LeadingMarginSpan2 {
        private final int lines;
        private final int margin;

        public ChatLeadingMargin(int lines, int margin) {
            this.lines = lines;
            this.margin = margin;
        }

        @Override
        public int getLeadingMarginLineCount() {
            return lines;
        }

        @Override
        public int getLeadingMargin(boolean first) {
            return first ? margin : 0;
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                      CharSequence text, int start, int end, boolean first, Layout layout) {
        }
    }
}
