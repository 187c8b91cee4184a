/*
 * Turns bracketed emoticon codes in chat text into inline images, and reports which codes a string
 * contains. A static initializer registers each code twice: as a literal regex mapped to a
 * drawable id, and as plain text in an ordered list. addSmiles scans a Spannable with every regex
 * and puts an image span over each match, sized from the caller's dimension or from a dimension
 * resource. getSmiledText wraps any text in a new Spannable and then does the same, while the
 * three lookup methods only test for codes without building spans. The shared collections are
 * filled once at class load and only read by the shown methods after that.
 */
package com.qihoo.qchatkit.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless utility: every member is static, and callers never create an instance.
 */
public class SmileUtils {
    /**
     * Each constant is the exact text a message must contain, brackets included, for that emoticon
     * to be matched. The same string is passed to addPattern in the static block, so a new code
     * needs both a constant here and a registration line there.
     */
    public static final String live_emoji_weixiao = "[微笑]";
    public static final String live_emoji_piezui = "[撇嘴]";
    public static final String live_emoji_huachi = "[花痴]";
    public static final String live_emoji_fadai = "[发呆]";
    public static final String live_emoji_ciya = "[呲牙]";
    public static final String live_emoji_ku = "[酷]";
    public static final String live_emoji_daku = "[大哭]";
    public static final String live_emoji_haixiu = "[害羞]";
    public static final String live_emoji_bizui = "[闭嘴]";
    public static final String live_emoji_shuijiao = "[睡觉]";
    public static final String live_emoji_liulei = "[流泪]";
    public static final String live_emoji_dahan = "[大汗]";
    public static final String live_emoji_fahuo = "[发火]";
    public static final String live_emoji_tushe = "[吐舌]";
    public static final String live_emoji_daxiao = "[大笑]";
    public static final String live_emoji_jiong = "[囧]";
    public static final String live_emoji_jingya = "[惊讶]";
    public static final String live_emoji_bukaixin = "[不开心]";
    public static final String live_emoji_xiong = "[凶]";
    public static final String live_emoji_han = "[汗]";
    public static final String live_emoji_zhuakuang = "[抓狂]";
    public static final String live_emoji_tu = "[吐]";
    public static final String live_emoji_touxiao = "[偷笑]";
    public static final String live_emoji_yukuai = "[愉快]";
    public static final String live_emoji_baiyan = "[白眼]";
    public static final String live_emoji_bushuang = "[不爽]";
    public static final String live_emoji_chanzui = "[馋嘴]";
    public static final String live_emoji_meishuixing = "[没睡醒]";
    public static final String live_emoji_jingkong = "[惊恐]";
    public static final String live_emoji_liuhan = "[流汗]";
    public static final String live_emoji_hanxiao = "[憨笑]";
    public static final String live_emoji_youxian = "[悠闲]";
    public static final String live_emoji_fendou = "[奋斗]";
    public static final String live_emoji_zhouma = "[咒骂]";
    public static final String live_emoji_qiguai = "[奇怪]";
    public static final String live_emoji_xu = "[嘘]";
    public static final String live_emoji_yun = "[晕]";
    public static final String live_emoji_fengle = "[疯了]";
    public static final String live_emoji_shuai = "[衰]";
    public static final String live_emoji_qiaoda = "[敲打]";
    public static final String live_emoji_zaijian = "[再见]";
    public static final String live_emoji_kulou = "[骷髅]";
    public static final String live_emoji_koubi = "[抠鼻]";
    public static final String live_emoji_guzhang = "[鼓掌]";
    public static final String live_emoji_zuohengheng = "[左哼哼]";
    public static final String live_emoji_youhengheng = "[右哼哼]";
    public static final String live_emoji_haqian = "[哈欠]";
    public static final String live_emoji_bishi = "[鄙视]";
    public static final String live_emoji_weiqu = "[委屈]";
    public static final String live_emoji_kuaikule = "[快哭了]";
    public static final String live_emoji_huaixiao = "[坏笑]";
    public static final String live_emoji_qinqin = "[亲亲]";
    public static final String live_emoji_qiqiu = "[祈求]";
    public static final String live_emoji_emo = "[恶魔]";
    public static final String live_emoji_ganmao = "[感冒]";
    public static final String live_emoji_maomi = "[猫咪]";
    public static final String live_emoji_shengqi = "[生气]";
    public static final String live_emoji_caidao = "[菜刀]";
    public static final String live_emoji_xigua = "[西瓜]";
    public static final String live_emoji_pijiu = "[啤酒]";
    public static final String live_emoji_lanqiu = "[篮球]";
    public static final String live_emoji_kafei = "[咖啡]";
    public static final String live_emoji_fan = "[饭]";
    public static final String live_emoji_zhutou = "[猪头]";
    public static final String live_emoji_meigui = "[玫瑰]";
    public static final String live_emoji_diaoxie = "[凋谢]";
    public static final String live_emoji_zuichun = "[嘴唇]";
    public static final String live_emoji_aixin = "[爱心]";
    public static final String live_emoji_xinsui = "[心碎]";
    public static final String live_emoji_dangao = "[蛋糕]";
    public static final String live_emoji_zhadan = "[炸弹]";
    public static final String live_emoji_shandian = "[闪电]";
    public static final String live_emoji_zuqiu = "[足球]";
    public static final String live_emoji_bianbian = "[便便]";
    public static final String live_emoji_yueliang = "[月亮]";
    public static final String live_emoji_taiyang = "[太阳]";
    public static final String live_emoji_qiang = "[强]";
    public static final String live_emoji_ruo = "[弱]";
    public static final String live_emoji_woshou = "[握手]";
    public static final String live_emoji_shengli = "[胜利]";
    public static final String live_emoji_baoquan = "[抱拳]";
    public static final String live_emoji_gouying = "[勾引]";
    public static final String live_emoji_quantou = "[拳头]";
    public static final String live_emoji_ok = "[OK]";

    /**
     * Shared factory that getSmiledText uses to build a Spannable from plain text.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    /**
     * Pattern does not override equals or hashCode, so registering the same code twice would add
     * two separate entries rather than replacing one. HashMap iteration order is unspecified, so
     * addSmiles and containsKey visit the patterns in no fixed order.
     */
    private static final Map<Pattern, Integer> emoticons = new HashMap<Pattern, Integer>();
    /**
     * Must be declared, and so initialized, before the static block: static initializers run in
     * textual order, and addPattern appends to this list. The list keeps registration order, which
     * is the order getContainsKeys reports codes in.
     */
    private static final ArrayList<String> keys = new ArrayList<>();

    static {
        // Every entry pairs a code constant with the drawable of the same suffix. The order here
        // sets the order of keys, but not the order of the map.
        addPattern(emoticons, live_emoji_weixiao, R.drawable.live_emoji_weixiao);
        addPattern(emoticons, live_emoji_piezui, R.drawable.live_emoji_piezui);
        addPattern(emoticons, live_emoji_huachi, R.drawable.live_emoji_huachi);
        addPattern(emoticons, live_emoji_fadai, R.drawable.live_emoji_fadai);
        addPattern(emoticons, live_emoji_ciya, R.drawable.live_emoji_ciya);
        addPattern(emoticons, live_emoji_ku, R.drawable.live_emoji_ku);
        addPattern(emoticons, live_emoji_daku, R.drawable.live_emoji_daku);
        addPattern(emoticons, live_emoji_haixiu, R.drawable.live_emoji_haixiu);
        addPattern(emoticons, live_emoji_bizui, R.drawable.live_emoji_bizui);
        addPattern(emoticons, live_emoji_shuijiao, R.drawable.live_emoji_shuijiao);
        addPattern(emoticons, live_emoji_liulei, R.drawable.live_emoji_liulei);
        addPattern(emoticons, live_emoji_dahan, R.drawable.live_emoji_dahan);
        addPattern(emoticons, live_emoji_fahuo, R.drawable.live_emoji_fahuo);
        addPattern(emoticons, live_emoji_tushe, R.drawable.live_emoji_tushe);
        addPattern(emoticons, live_emoji_daxiao, R.drawable.live_emoji_daxiao);
        addPattern(emoticons, live_emoji_jiong, R.drawable.live_emoji_jiong);
        addPattern(emoticons, live_emoji_jingya, R.drawable.live_emoji_jingya);
        addPattern(emoticons, live_emoji_bukaixin, R.drawable.live_emoji_bukaixin);
        addPattern(emoticons, live_emoji_xiong, R.drawable.live_emoji_xiong);
        addPattern(emoticons, live_emoji_han, R.drawable.live_emoji_han);
        addPattern(emoticons, live_emoji_zhuakuang, R.drawable.live_emoji_zhuakuang);
        addPattern(emoticons, live_emoji_tu, R.drawable.live_emoji_tu);
        addPattern(emoticons, live_emoji_touxiao, R.drawable.live_emoji_touxiao);
        addPattern(emoticons, live_emoji_yukuai, R.drawable.live_emoji_yukuai);
        addPattern(emoticons, live_emoji_baiyan, R.drawable.live_emoji_baiyan);
        addPattern(emoticons, live_emoji_bushuang, R.drawable.live_emoji_bushuang);
        addPattern(emoticons, live_emoji_chanzui, R.drawable.live_emoji_chanzui);
        addPattern(emoticons, live_emoji_meishuixing, R.drawable.live_emoji_meishuixing);
        addPattern(emoticons, live_emoji_jingkong, R.drawable.live_emoji_jingkong);
        addPattern(emoticons, live_emoji_liuhan, R.drawable.live_emoji_liuhan);
        addPattern(emoticons, live_emoji_hanxiao, R.drawable.live_emoji_hanxiao);
        addPattern(emoticons, live_emoji_youxian, R.drawable.live_emoji_youxian);
        addPattern(emoticons, live_emoji_fendou, R.drawable.live_emoji_fendou);
        addPattern(emoticons, live_emoji_zhouma, R.drawable.live_emoji_zhouma);
        addPattern(emoticons, live_emoji_qiguai, R.drawable.live_emoji_qiguai);
        addPattern(emoticons, live_emoji_xu, R.drawable.live_emoji_xu);
        addPattern(emoticons, live_emoji_yun, R.drawable.live_emoji_yun);
        addPattern(emoticons, live_emoji_fengle, R.drawable.live_emoji_fengle);
        addPattern(emoticons, live_emoji_shuai, R.drawable.live_emoji_shuai);
        addPattern(emoticons, live_emoji_qiaoda, R.drawable.live_emoji_qiaoda);
        addPattern(emoticons, live_emoji_zaijian, R.drawable.live_emoji_zaijian);
        addPattern(emoticons, live_emoji_kulou, R.drawable.live_emoji_kulou);
        addPattern(emoticons, live_emoji_koubi, R.drawable.live_emoji_koubi);
        addPattern(emoticons, live_emoji_guzhang, R.drawable.live_emoji_guzhang);
        addPattern(emoticons, live_emoji_zuohengheng, R.drawable.live_emoji_zuohengheng);
        addPattern(emoticons, live_emoji_youhengheng, R.drawable.live_emoji_youhengheng);
        addPattern(emoticons, live_emoji_haqian, R.drawable.live_emoji_haqian);
        addPattern(emoticons, live_emoji_bishi, R.drawable.live_emoji_bishi);
        addPattern(emoticons, live_emoji_weiqu, R.drawable.live_emoji_weiqu);
        addPattern(emoticons, live_emoji_kuaikule, R.drawable.live_emoji_kuaikule);
        addPattern(emoticons, live_emoji_huaixiao, R.drawable.live_emoji_huaixiao);
        addPattern(emoticons, live_emoji_qinqin, R.drawable.live_emoji_qinqin);
        addPattern(emoticons, live_emoji_qiqiu, R.drawable.live_emoji_qiqiu);
        addPattern(emoticons, live_emoji_emo, R.drawable.live_emoji_emo);
        addPattern(emoticons, live_emoji_ganmao, R.drawable.live_emoji_ganmao);
        addPattern(emoticons, live_emoji_maomi, R.drawable.live_emoji_maomi);
        addPattern(emoticons, live_emoji_shengqi, R.drawable.live_emoji_shengqi);
        addPattern(emoticons, live_emoji_caidao, R.drawable.live_emoji_caidao);
        addPattern(emoticons, live_emoji_xigua, R.drawable.live_emoji_xigua);
        addPattern(emoticons, live_emoji_pijiu, R.drawable.live_emoji_pijiu);
        addPattern(emoticons, live_emoji_lanqiu, R.drawable.live_emoji_lanqiu);
        addPattern(emoticons, live_emoji_kafei, R.drawable.live_emoji_kafei);
        addPattern(emoticons, live_emoji_fan, R.drawable.live_emoji_fan);
        addPattern(emoticons, live_emoji_zhutou, R.drawable.live_emoji_zhutou);
        addPattern(emoticons, live_emoji_meigui, R.drawable.live_emoji_meigui);
        addPattern(emoticons, live_emoji_diaoxie, R.drawable.live_emoji_diaoxie);
        addPattern(emoticons, live_emoji_zuichun, R.drawable.live_emoji_zuichun);
        addPattern(emoticons, live_emoji_aixin, R.drawable.live_emoji_aixin);
        addPattern(emoticons, live_emoji_xinsui, R.drawable.live_emoji_xinsui);
        addPattern(emoticons, live_emoji_dangao, R.drawable.live_emoji_dangao);
        addPattern(emoticons, live_emoji_zhadan, R.drawable.live_emoji_zhadan);
        addPattern(emoticons, live_emoji_shandian, R.drawable.live_emoji_shandian);
        addPattern(emoticons, live_emoji_zuqiu, R.drawable.live_emoji_zuqiu);
        addPattern(emoticons, live_emoji_bianbian, R.drawable.live_emoji_bianbian);
        addPattern(emoticons, live_emoji_yueliang, R.drawable.live_emoji_yueliang);
        addPattern(emoticons, live_emoji_taiyang, R.drawable.live_emoji_taiyang);
        addPattern(emoticons, live_emoji_qiang, R.drawable.live_emoji_qiang);
        addPattern(emoticons, live_emoji_ruo, R.drawable.live_emoji_ruo);
        addPattern(emoticons, live_emoji_woshou, R.drawable.live_emoji_woshou);
        addPattern(emoticons, live_emoji_shengli, R.drawable.live_emoji_shengli);
        addPattern(emoticons, live_emoji_baoquan, R.drawable.live_emoji_baoquan);
        addPattern(emoticons, live_emoji_gouying, R.drawable.live_emoji_gouying);
        addPattern(emoticons, live_emoji_quantou, R.drawable.live_emoji_quantou);
        addPattern(emoticons, live_emoji_ok, R.drawable.live_emoji_ok);
    }

    /**
     * Registers one code in both lookup structures, so the map and keys always describe the same
     * set of codes.
     */
    private static void addPattern(Map<Pattern, Integer> map, String smile,
                                   int resource) {
        // Pattern.quote makes the brackets and every other character literal, so "[OK]" matches
        // only that exact text and is not read as a character class.
        map.put(Pattern.compile(Pattern.quote(smile)), resource);
        keys.add(smile);
    }

    /**
     * 给Spannable对象每个表情加上表情id的ImageSpan
     *
     * @param context
     * @param spannable
     * @return if true 有表情
     */
    public static boolean addSmiles(Context context, Spannable spannable) {
        // The sentinel -1111 casts to a non-positive int, so addSmiles falls back to the
        // R.dimen.T5 size.
        return addSmiles(context, spannable, -1111);
    }

    /**
     * 给Spannable对象每个表情加上表情id的ImageSpan
     *
     * @param context
     * @param spannable
     * @param dimension
     * @return if true 有表情
     */
    public static boolean addSmiles(Context context, Spannable spannable, float dimension) {
        // Becomes true if at least one span is placed, not merely if a code appears. A match
        // blocked by a wider overlapping span does not count.
        boolean hasSmiles = false;
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            // Spannable is a CharSequence, so the regex runs directly over the text with its spans
            // still attached.
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // Checks image spans already present on the matched range, whether from an earlier
                // run over the same spannable or from earlier patterns in this loop.
                for (ImageSpan span : spannable.getSpans(matcher.start(),
                        matcher.end(), ImageSpan.class)) {
                    // A span lying entirely inside the match is removed, so that a repeated call
                    // replaces it instead of stacking a second image on the same code. A span
                    // reaching outside the match keeps its place, and this match is left alone.
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        // 不包含当前区间
                        // 重置前一个span
                        spannable.removeSpan(span);
                    } else {
                        // 包含则不重置
                        set = false;
                        // One span reaching outside the match is enough to skip it. Any contained
                        // spans already removed earlier in this loop stay removed.
                        break;
                    }
                }
                if (set) {
                    hasSmiles = true;
                    // Each match loads its own Drawable from the resource id, and bounds are then
                    // set on that instance for this span.
                    Drawable drawable = context.getResources().getDrawable(entry.getValue());
                    // Truncates toward zero: 24.7f becomes 24, while 0.5f becomes 0 and so takes
                    // the resource size, as do the -1111 sentinel and any negative value.
                    int dim = (int) dimension;
                    // The image is always square. Its side is either the caller's size in pixels
                    // or the T5 dimension resource converted to pixels.
                    drawable.setBounds(
                            dim > 0 ? new Rect(0, 0, dim, dim) : new Rect(0, 0, context.getResources().getDimensionPixelSize(R.dimen.T5), context.getResources().getDimensionPixelSize(R.dimen.T5)));
                    // Exclusive at both ends, so text typed right before or after the code does
                    // not widen the span.
                    spannable.setSpan(
                            new MyImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The spannable is changed in place, so callers that ignore this result still get the
        // images.
        return hasSmiles;
    }

    /**
     * Uses the -1111 sentinel, so images get the T5 size, the same as the two-argument addSmiles.
     */
    public static Spannable getSmiledText(Context context,
                                          @NonNull CharSequence text) {
        return getSmiledText(context, text, -1111);
    }

    /**
     * Returns the spannable whether or not any code was found. The boolean from addSmiles is
     * dropped, so callers that need it must call addSmiles themselves.
     */
    public static Spannable getSmiledText(Context context,
                                          @NonNull CharSequence text, float dimension) {
        // Builds the Spannable that addSmiles decorates and that the caller receives.
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, dimension);
        return spannable;
    }

    /**
     * Reaches the same answer as containsKeys, but by running each quoted regex instead of using
     * String.contains. str must not be null, because building the matcher would throw.
     */
    public static boolean containsKey(String str) {
        for (Map.Entry<Pattern, Integer> entry : emoticons.entrySet()) {
            Matcher matcher = entry.getKey().matcher(str);
            // The loop body returns at once, so this behaves as a single if: the first match
            // anywhere ends the search.
            while (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through keys in registration order and stops at the first code found as a literal
     * substring. An empty string returns false, and a null str throws on contains.
     */
    public static boolean containsKeys(String str) {
        for (String key : keys) {
            // A plain substring test, so a code counts even when it sits right next to other text,
            // such as "abc[OK]def".
            if (str.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the codes found in str, each at most once, in registration order and not in the
     * order they appear in the text. For "[OK][微笑][OK]" the result is ["[微笑]", "[OK]"], because
     * "[微笑]" is registered first.
     */
    public static ArrayList<String> getContainsKeys(String str) {
        ArrayList<String> containsKeys = new ArrayList<>();
        // Checks every key with no early exit, so the cost grows with the number of registered
        // codes even for short input.
        for (String key : keys) {
            if (str.contains(key)) {
                containsKeys.add(key);
            }
        }
        // When nothing matches, the result is an empty list, never null.
        return containsKeys;
    }
}
