/*
 * Loads emoji definitions from raw text resources into shared static tables, and turns bracketed
 * tags such as [abc] in chat text into image spans or into width-limited draw segments. loadEmojis
 * must run first: it sets the pixel sizes and grid metrics, parses the configured lists into
 * modelsByCode, the paged typeLists and gifTypeLists with their attribute maps, and preloads
 * bitmaps into EmojiCache. Before that, modelsByCode is empty and every size is 0, so no tag is
 * replaced. The span builders and layoutEmojiText look up each regex-matched tag in modelsByCode
 * and resolve its drawable by name. They reuse a scaled bitmap cached under the tag plus a size
 * letter, and decode only on a cache miss. Every table is static, so all instances share them.
 */
package com.bralefen.imchat.face.facehelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.face.faceview.VerticalImageSpan;
import com.bralefen.imchat.face.model.EmojiAttributeModel;
import com.bralefen.imchat.face.model.EmojiModel;
import com.bralefen.imchat.face.model.EmojiPageModel;
import com.bralefen.imchat.face.model.EmojiTypeListModel;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji Helper
 * 表情辅助工具类
 */
public class EmojiHelper {
    /**
     * loadEmojis checks this flag. When it is false the config files are not parsed, but the pixel
     * sizes are still computed.
     */
    public static boolean loadEnabled = true;

    /**
     * These prefixes start a new section in a config file. GIF_TYPE_KEY sets gifType to 1 and
     * TYPE_KEY resets it to 0; both read the type number and icon from the same line.
     */
    public static final String TYPE_KEY = "type";
    public static final String GIF_TYPE_KEY = "giftype";

    public static EmojiHelper instance = null;

    /**
     * Creates one shared instance lazily under the class lock. The constructor is public, so other
     * instances can exist, but every instance reads and writes the same static tables.
     */
    public static EmojiHelper getInstance() {
        synchronized (EmojiHelper.class) {
            if (instance == null) {
                instance = new EmojiHelper();
            }
            return instance;
        }
    }

    /**
     * Keyed by the text before '=' in a config line. A tag in chat text resolves only when it
     * equals that key exactly, brackets included. A later registration of the same code replaces
     * the earlier one.
     */
    public static HashMap<String, EmojiModel> modelsByCode = new HashMap<String, EmojiModel>();   //表情的map集合

    /**
     * Gets one entry per addEmojiTypeList call, paginated with pageItemCount. typeAttributes
     * records where each entry's pages sit in the combined page sequence.
     */
    public static List<EmojiTypeListModel> typeLists = new ArrayList<EmojiTypeListModel>();       //页卡的集合

    /**
     * Holds the same emojis paginated with gifPageItemCount; gifTypeAttributes tracks their page
     * offsets.
     */
    public static List<EmojiTypeListModel> gifTypeLists = new ArrayList<EmojiTypeListModel>();       //页卡的集合

    /**
     * Keyed by the last type value read from a file, so a later file ending in the same type
     * replaces the earlier attribute.
     */
    public static LinkedHashMap<Integer, EmojiAttributeModel> typeAttributes = new LinkedHashMap<Integer, EmojiAttributeModel>();       //表情类型（type,gif）属性

    public static LinkedHashMap<Integer, EmojiAttributeModel> gifTypeAttributes = new LinkedHashMap<Integer, EmojiAttributeModel>();       //表情类型（type,gif）属性


    /**
     * Holds distinct levels in the order first seen in the config files, with -1 for a level that
     * cannot be parsed. getNextLevel scans this list from front to back.
     */
    public static List<Integer> levelThresholds = new ArrayList<Integer>();    //表情类别等级限制

    /**
     * All sizes here are pixels and stay 0 until loadEmojis computes them.
     */
    public static int largeSize = 0;       //大表情的宽高
    public static int columnWidth = 0;        //每列宽度
    public static int smallSize = 0;       //小表情的大小
    public static int bigSize = 0;
    public static int cellWidth = 0;    //单元格的宽度

    public static int inlineSize = 0;       //一行内嵌显示的表情尺寸

    public static int columnIconSize = 0; //每列表情框的宽高
    public static int pageIconSize = 0; //每页表情框的宽高


    public EmojiHelper() {

    }

    /**
     * Inline variant: tag bitmaps are scaled to inlineSize and cached under the tag plus "x".
     */
    public SpannableString buildInlineSpannable(String content) {
        return applyEmojiSpans(content, "x");
    }

    /**
     * Small variant: bitmaps are scaled to smallSize and cached under the tag plus "w", so the two
     * sizes of one emoji take separate cache entries.
     */
    public SpannableString buildSmallSpannable(String content) {
        return applyEmojiSpans(content, "w");
    }

    /**
     * Null or empty input yields an empty span. If inserting images throws, the exception is
     * printed and the span is returned with the images set before the failure.
     */
    private SpannableString applyEmojiSpans(String content, String type) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        SpannableString span = new SpannableString(content);
        // Matches '[', one or more characters other than ']', then ']'; for example, "[abc]" in
        // "hi[abc]!" spans positions 2 to 7.
        String patternStr = "\\[[^\\]]+\\]";
        Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        try {
            insertEmojiSpans(AppEnvLite.getAppContext(), span, p, 0, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return span;
    }

    public SpannableString buildSmallSequenceSpannable(CharSequence content) {
        return applySequenceEmojiSpans(content, "w");
    }

    public SpannableString buildInlineSequenceSpannable(CharSequence content) {
        return applySequenceEmojiSpans(content, "x");
    }

    /**
     * Only null is short-circuited here; an empty sequence still goes through the matcher and
     * yields an empty span.
     */
    private SpannableString applySequenceEmojiSpans(CharSequence content, String type) {
        if (content == null) {
            return new SpannableString("");
        }
        SpannableString span = new SpannableString(content);
        String patternStr = "\\[[^\\]]+\\]";
        Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        try {
            insertEmojiSpans(AppEnvLite.getAppContext(), span, p, 0, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return span;
    }

    /**
     * Works like the inline builder but also returns the counts from insertEmojiSpans, so the
     * caller learns how many tags became images and how many characters they cover.
     */
    public EmojiSpan createInlineEmojiSpan(CharSequence content) {
        return createEmojiSpan(content, "x");
    }

    /**
     * If insertEmojiSpans throws, emojiStartEndInfo is not assigned here, while span still carries
     * the images set before the failure.
     */
    private EmojiSpan createEmojiSpan(CharSequence content, String type) {
        EmojiSpan result = new EmojiSpan();
        if (content == null) {
            result.span = new SpannableString("");
            return result;
        }
        SpannableString span = new SpannableString(content);
        String patternStr = "\\[[^\\]]+\\]";
        Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        try {
            result.emojiStartEndInfo = insertEmojiSpans(AppEnvLite.getAppContext(), span, p, 0, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        result.span = span;
        return result;
    }

    /**
     * Returns {images set, characters they cover}; for example, "a[abc]b" with [abc] known gives
     * {1, 5}. Unknown tags, tags with no image name and tags whose drawable name does not resolve
     * are skipped. A failed decode ends the scan and returns the counts so far.
     */
    private int[] insertEmojiSpans(Context context, SpannableString span, Pattern p, int lastImageEnd, String type) throws Exception {
        int[] result = new int[]{0, 0};
        Matcher m = p.matcher(span);
        // The loop ends at the first match that starts before lastImageEnd. lastImageEnd moves to
        // the end of each image, except an image that ends the text.
        while (m.find() && m.start() >= lastImageEnd) {
            String tag = m.group();
            EmojiModel model = modelsByCode.get(tag);
            if (model == null || TextUtils.isEmpty(model.imageName)) {
                continue;
            }
            int resId = context.getResources().getIdentifier(model.imageName, "drawable", context.getPackageName());
            if (resId == 0) {
                continue;
            }

            // The key joins the tag and the size letter, e.g. "[abc]w", so the small and inline
            // bitmaps of one emoji never collide. A hit skips decoding entirely.
            Bitmap bmp = EmojiCache.getBitmap(tag + type); // 避免重复decode图片造成OOM
            if (bmp != null) {
                VerticalImageSpan imageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), bmp);
                int start = m.start();
                int end = start + tag.length();
                span.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (end < span.length()) {
                    lastImageEnd = end;
                }
                result[0] += 1;
                result[1] += tag.length();
                continue;
            }
            // Decodes the drawable, then scales it to a square of smallSize for "w" or inlineSize
            // for "x". Any other type letter keeps the decoded size.
            bmp = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bmp == null) {
                return result;
            }
            if ("w".equals(type)) {
                bmp = Bitmap.createScaledBitmap(bmp, smallSize, smallSize, true);
            } else if ("x".equals(type)) {
                bmp = Bitmap.createScaledBitmap(bmp, inlineSize, inlineSize, true);
            }
            // The bitmap is stored only if the key is still absent, so the first bitmap cached
            // under a key is the one kept.
            EmojiCache.cacheBitmap(tag + type, bmp);
            VerticalImageSpan imageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), bmp);
            int start = m.start();
            int end = start + tag.length();
            span.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (end < span.length()) {
                lastImageEnd = end;
            }
            result[0] += 1;
            result[1] += tag.length();
        }
        return result;
    }


    /**
     * 初始化内嵌表情的文本
     *
     * @param content
     * @return
     */
    public PaintEmojiList layoutEmojiText(Paint paint, String content, float availableWidth, String type) {
        // Splits content into segments that fit one line of availableWidth. The segments are text
        // runs between tags, tag segments that hold a bitmap when the emoji resolves, and tags
        // drawn as text when it does not. A text run that overflows is cut in proportion and ends
        // the layout, while an emoji that overflows is dropped whole. allEmojiInfoWidth is the
        // total width laid out.
        PaintEmojiList emojiList = new PaintEmojiList();
        List<EmojiText> mList = new ArrayList<EmojiText>();
        float currentWidth = 0;
        String patternStr = "\\[[^\\]]+\\]";
        Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        Resources resources = AppEnvLite.getAppContext().getResources();
        String packageName = AppEnvLite.getAppContext().getPackageName();
        // start marks where the next plain-text run begins, just after the previous tag. lastEnd
        // plays the same role here as lastImageEnd does in insertEmojiSpans.
        int lastEnd = 0;
        int start = 0;      // 此次起点位置
        int end;      // 此次终点位置
        String frontText = null;
        String afterText = null;
        while (m.find() && m.start() >= lastEnd) {
            String tag = m.group();
            EmojiModel model = modelsByCode.get(tag);
            end = m.start();
            // Text before the tag, such as "hi" in "hi[abc]", becomes its own segment when it fits
            // the width left.
            if (start < end) {   // 保留现有内容
                frontText = content.substring(start, end);
                float frontTextWidth = paint.measureText(frontText);
                EmojiText textItem = new EmojiText(frontText);
                // 文本宽度超过剩余宽度时截取并返回
                if (frontTextWidth + currentWidth > availableWidth) {
                    // Keeps a prefix in proportion to the width left. Example: 10 chars measuring
                    // 100px with 40px left keep 10*40/100 = 4 chars, and the prefix is then
                    // measured again for the reported total.
                    frontText = content.substring(start, (int) (start + (end - start) * (availableWidth - currentWidth) / frontTextWidth));
                    frontTextWidth = paint.measureText(frontText);
                    textItem.setText(frontText);
                    textItem.width = frontTextWidth;
                    emojiList.mList = mList;
                    emojiList.allEmojiInfoWidth = currentWidth + frontTextWidth;
                    return emojiList;
                }
                textItem.width = frontTextWidth;
                currentWidth += textItem.width;
                mList.add(textItem);
            }
            // The tag becomes a segment at once, with width 0 until one of the branches below sets
            // it.
            start = end + tag.length();
            afterText = content.substring(end, start);
            EmojiText textItem = new EmojiText(afterText);
            mList.add(textItem);
            // An unknown tag is drawn as its literal text and is measured and cut like any other
            // run.
            if (model == null || TextUtils.isEmpty(model.imageName)) {
                float afterTextWidth = paint.measureText(afterText);
                if (afterTextWidth + currentWidth > availableWidth) {
                    afterText = content.substring(end, (int) (end + (start - end) * (availableWidth - currentWidth) / afterTextWidth));
                    afterTextWidth = paint.measureText(afterText);
                    textItem.setText(afterText);
                    textItem.width = afterTextWidth;
                    emojiList.mList = mList;
                    emojiList.allEmojiInfoWidth = currentWidth + afterTextWidth;
                    return emojiList;
                }
                textItem.width = afterTextWidth;
                currentWidth += textItem.width;
                continue;
            }

            // If the drawable name does not resolve, the tag segment stays in the list with zero
            // width and no bitmap.
            int resId = resources.getIdentifier(model.imageName, "drawable", packageName);
            if (resId == 0) {
                continue;
            }

            Bitmap bmp = EmojiCache.getBitmap(tag + type); // 避免重复decode图片造成OOM
            if (bmp != null) {
                // Only "w" and "x" assign a width; with any other type letter the emoji segment
                // keeps width 0.
                if ("w".equals(type)) {
                    textItem.width = smallSize;
                } else if ("x".equals(type)) {
                    textItem.width = inlineSize;
                }
                // An emoji is never cut: one that does not fit is removed, and the line ends at
                // the width reached so far.
                if (textItem.width + currentWidth > availableWidth) {
                    mList.remove(textItem);
                    emojiList.mList = mList;
                    emojiList.allEmojiInfoWidth = currentWidth;
                    return emojiList;
                }
                currentWidth += textItem.width;
                textItem.bitmap = bmp;
                // lastEnd moves forward only when text remains after the tag.
                if (start < content.length()) {
                    lastEnd = start;
                }
                continue;
            }
            // A failed decode falls back to drawing the tag as text, with the same proportional
            // cut used for unknown tags.
            bmp = BitmapFactory.decodeResource(resources, resId);
            if (bmp == null) {
                float afterWidth = paint.measureText(afterText);
                if (afterWidth + currentWidth > availableWidth) {
                    afterText = content.substring(end, (int) (end + (start - end) * (availableWidth - currentWidth) / afterWidth));
                    afterWidth = paint.measureText(afterText);
                    textItem.setText(afterText);
                    textItem.width = afterWidth;
                    emojiList.mList = mList;
                    emojiList.allEmojiInfoWidth = currentWidth + afterWidth;
                    return emojiList;
                }
                textItem.width = afterWidth;
                currentWidth += textItem.width;
                continue;
            }

            // 计算图片长度
            if ("w".equals(type)) {
                bmp = Bitmap.createScaledBitmap(bmp, smallSize, smallSize, true);
                textItem.width = smallSize;
            } else if ("x".equals(type)) {
                bmp = Bitmap.createScaledBitmap(bmp, inlineSize, inlineSize, true);
                textItem.width = inlineSize;
            }

            // The scaled bitmap is cached only after the fit check passes, so an emoji dropped at
            // the line end is decoded again on the next call.
            if (textItem.width + currentWidth > availableWidth) {
                mList.remove(textItem);
                emojiList.mList = mList;
                emojiList.allEmojiInfoWidth = currentWidth;
                return emojiList;
            }
            textItem.bitmap = bmp;
            currentWidth += textItem.width;

            EmojiCache.cacheBitmap(tag + type, bmp);
            if (start < content.length()) {
                lastEnd = start;
            }
        }

        // 遍历完未匹配，则计算剩余一段
        if (start == 0) {
            EmojiText textItem = new EmojiText(content);
            float wholeWidth = paint.measureText(content);
            // 不能超过最大宽度
            if (truncateText(paint, wholeWidth, currentWidth, availableWidth, content.length(), start, content, textItem, emojiList)) {
                currentWidth = emojiList.allEmojiInfoWidth;
            } else {
                textItem.width = wholeWidth;
                currentWidth += textItem.width;
            }
            mList.add(textItem);
        } else if (start < content.length()) {
            String remainTexts = content.substring(start);
            // 是否大于此处剩余宽度
            float wholeWidth = paint.measureText(remainTexts);
            EmojiText textItem = new EmojiText(remainTexts);
            if (wholeWidth + currentWidth > availableWidth) {
                remainTexts = content.substring(start, (int) (start + (content.length() - start) * (availableWidth - currentWidth) / wholeWidth));
                wholeWidth = paint.measureText(remainTexts);
                textItem.setText(remainTexts);
                textItem.width = wholeWidth;
                mList.add(textItem);
                emojiList.mList = mList;
                emojiList.allEmojiInfoWidth = currentWidth + wholeWidth;
                return emojiList;
            }
            textItem.width = wholeWidth;
            currentWidth += textItem.width;
            mList.add(textItem);
        }
        emojiList.mList = mList;
        emojiList.allEmojiInfoWidth = currentWidth;
        return emojiList;
    }

    /**
     * 文字超出截取
     *
     * @param paint
     * @param wholeWidth
     * @param currentWidth
     * @param availableWidth
     * @param end
     * @param start
     * @param content
     * @param textItem
     * @param emojiList
     * @return
     */
    private boolean truncateText(Paint paint, float wholeWidth, float currentWidth, float availableWidth, int end, int start, String content, EmojiText textItem, PaintEmojiList emojiList) {
        // Returns true after shortening textItem to the proportional prefix of content from start
        // to end and setting the list's width; false means the run fits and nothing changed.
        // Example: 30 chars measuring 200px, with 150px available and 50px used, keep 30*100/200 =
        // 15 chars.
        if (wholeWidth + currentWidth > availableWidth) {
            String afterText = content.substring(start, (int) (start + (end - start) * (availableWidth - currentWidth) / wholeWidth));
            float afterWidth = paint.measureText(afterText);
            textItem.setText(afterText);
            textItem.width = afterWidth;
            emojiList.allEmojiInfoWidth = currentWidth + afterWidth;
            return true;
        }
        return false;
    }

    /**
     * 展示表情资源
     *
     * @param error
     * @param gifImageId
     * @return
     */
    public SpannableString buildResourceSpan(String error, int gifImageId) {
        // Empty text yields null rather than an empty span. The bitmap is cached under the text
        // plus "w", the key insertEmojiSpans uses for a small tag, so a tag equal to this text
        // reuses this image.
        if (TextUtils.isEmpty(error)) {
            return null;
        }
        Bitmap bmp = EmojiCache.getBitmap(error + "w"); // 避免重复decode图片造成OOM
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(AppEnvLite.getAppContext().getResources(), gifImageId);
            bmp = Bitmap.createScaledBitmap(bmp, EmojiHelper.smallSize, EmojiHelper.smallSize, true);
            EmojiCache.cacheBitmap(error + "w", bmp);
        }
        VerticalImageSpan imageSpan = new VerticalImageSpan(AppEnvLite.getAppContext(), bmp);
        SpannableString ss = new SpannableString(error);
        ss.setSpan(imageSpan, 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 读取配置文件
     *
     * @param resId
     * @return
     */
    public List<String> readLinesFromRaw(int resId) {
        // Reads the raw resource as UTF-8, one list element per line without line terminators. An
        // IOException yields null, which both parsers treat as nothing to load, and the stream is
        // closed in finally either way.
        InputStream is = null;
        try {
            List<String> lines = new ArrayList<String>();
            is = AppEnvLite.getAppContext().getResources().openRawResource(resId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 加载表情
     */
    public synchronized void loadEmojis() {
        // The method locks on the instance. Sizes are recomputed on each call, but the lists are
        // parsed only while typeLists is empty, so repeat calls do not append duplicates.
        LivingLog.logWarn("devuser", "加载表情到缓存---start");
        largeSize = ImChatUitl.dip2px(25);
        smallSize = ImChatUitl.dip2px(18);
        inlineSize = ImChatUitl.dip2px(15);
        bigSize = ImChatUitl.dip2px(35);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = AppEnvLite.getAppContext().getResources().getDisplayMetrics();
        int mDisplayHeight = mDisplayMetrics.heightPixels;
        // Example: if 130dp is 390px on a 1080px-wide screen, columnWidth is (1080-390)/4 = 172
        // and columnIconSize is 115. If 10dp is 30px, cellWidth is 202 and pageIconSize is 161.
        columnWidth = (mDisplayMetrics.widthPixels - ImChatUitl.dip2px(130)) / 4;        //130为每列间隔总和
        columnIconSize = (int) (columnWidth * 0.67);
        cellWidth = columnWidth + ImChatUitl.dip2px(10);    //10是每列间隔
        pageIconSize = (int) (cellWidth * 0.8);

        if (typeLists == null || typeLists.size() == 0) {
            if (loadEnabled) {
                // Order matters: each addEmojiTypeList call offsets its start page by the pages
                // already in typeLists, so the small list's pages come first. The preload list
                // runs last and can replace models registered under the same code.
                addEmojiTypeList(readLinesFromRaw(R.raw.emoji_small_list), 20, 23);
                addEmojiTypeList(readLinesFromRaw(R.raw.emoji_large_list), 8, 5);
                cacheEmojiBitmaps(readLinesFromRaw(R.raw.emoji_preload_list));
            }
        }
        LivingLog.logWarn("devuser", "加载表情到缓存---end");

    }


    /**
     * 解析表情等配置文件，排版所有表情
     */
    public void addEmojiTypeList(List<String> lines, int pageItemCount, int gifPageItemCount) {
        if (lines == null) {
            return;
        }
        Context context = AppEnvLite.getAppContext();
        // ecs gathers every emoji in the file across all its sections, while typeAttribute and
        // gifTypeAttribute are single objects for the whole call.
        List<EmojiModel> ecs = new ArrayList<EmojiModel>();
        EmojiAttributeModel typeAttribute = new EmojiAttributeModel();
        EmojiAttributeModel gifTypeAttribute = new EmojiAttributeModel();

        try {
            // type stays 0 until a header appears, so lines before any header are parsed as type 0
            // emoji lines.
            int type = 0;
            int gifType = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // Header lines are "type=N=icon.ext" or "giftype=N=icon.ext". Other lines are
                // "code=image.ext" under type 0 or "code=head.ext,gif.ext,level" under type 1, and
                // lines under any other type are skipped. A line missing an expected part or '.'
                // throws, which abandons the rest of the file.
                String[] args = line.split("=");
                if (TYPE_KEY.equals(args[0])) {
                    type = Integer.parseInt(args[1]);
                    // The extension is cut at the last '.', because getIdentifier takes a bare
                    // resource name.
                    String icon = args[2].substring(0, args[2].lastIndexOf("."));
                    typeAttribute.iconResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                    gifTypeAttribute.iconResId = typeAttribute.iconResId;
                    gifType = 0;
                } else if (GIF_TYPE_KEY.equals(args[0])) {
                    type = Integer.parseInt(args[1]);
                    String icon = args[2].substring(0, args[2].lastIndexOf("."));
                    typeAttribute.iconResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                    gifTypeAttribute.iconResId = typeAttribute.iconResId;
                    gifType = 1;
                } else if (type == 0) {
                    String image = args[1].substring(0, args[1].lastIndexOf("."));
                    int resId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
                    // Type 0 images are cached under the bare code at largeSize, apart from the
                    // tag-plus-letter keys that the span builders use.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
                    if (bmp == null) {
                        continue;
                    }
                    bmp = Bitmap.createScaledBitmap(bmp, largeSize, largeSize, true);
                    EmojiCache.cacheBitmap(args[0], bmp);

                    if (resId == 0) {
                        continue; // 表示无此表情资源
                    }

                    EmojiModel ec = new EmojiModel();
                    ec.imageResId = resId;
                    ec.code = args[0];
                    ec.imageName = image;
                    ec.type = type;
                    ec.gifType = gifType;
                    ec.pageSize = pageItemCount;
                    ec.level = 0;
                    modelsByCode.put(args[0], ec);
                    ecs.add(ec);
                } else if (type == 1) {
                    String[] colonArgs = args[1].split(",");
                    String head = colonArgs[0].substring(0, colonArgs[0].lastIndexOf("."));
                    String gif = colonArgs[1].substring(0, colonArgs[1].lastIndexOf("."));
                    // A level that cannot be parsed becomes -1 and is still recorded as a
                    // threshold.
                    String level = colonArgs[2];
                    int level_;
                    try {
                        level_ = Integer.parseInt(level);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        level_ = -1;
                    }
                    if (!levelThresholds.contains(level_)) {
                        levelThresholds.add(level_); // 存储等级 加入集合
                    }
                    int gifResid = context.getResources().getIdentifier(gif, "drawable", context.getPackageName());

                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), gifResid);
                    if (bmp == null) {
                        continue; // 表示无此GIF
                    }
                    int headRes = context.getResources().getIdentifier(head, "drawable", context.getPackageName());
                    // Images in a type 1 section are cached at their decoded size without scaling;
                    // the head drawable is only looked up by name, not decoded.
                    EmojiCache.cacheBitmap(args[0], bmp);

                    if (gifResid == 0) {
                        continue; // 表示无此GIF
                    }
                    EmojiModel ec = new EmojiModel();
                    ec.headResId = headRes;
                    ec.headName = head;
                    ec.imageResId = gifResid;
                    ec.imageName = gif;
                    ec.level = level_;
                    ec.code = args[0];
                    ec.type = type;
                    ec.gifType = gifType;
                    ec.pageSize = pageItemCount;
                    modelsByCode.put(args[0], ec);
                    ecs.add(ec);
                }
            }


            // Ceiling division: 45 emojis at 20 per page give 2 + 1 = 3 pages. An empty file gives
            // 0 pages, which leaves endPageIndex one below startPageIndex.
            int pageCount = (ecs.size() / pageItemCount + (ecs.size() % pageItemCount > 0 ? 1 : 0));
            EmojiTypeListModel typeList = new EmojiTypeListModel();
            for (int i = 0; i < pageCount; i++) {
                EmojiPageModel model = new EmojiPageModel();
                model.type = type;
                model.gifType = gifType;
                // firstLevel and lastLevel come from the page's first and last entries; for
                // gifType 0 the last entry is the appended item from subPageEmojis.
                model.emojis = subPageEmojis(i, ecs, pageItemCount, type, gifType);
                if (model.emojis != null && model.emojis.size() > 0) {
                    model.lastLevel = model.emojis.get(model.emojis.size() - 1).level;
                    model.firstLevel = model.emojis.get(0).level;
                }
                typeList.pageSize = pageItemCount;
                typeList.type = type;
                typeList.emojiType = type;
                typeList.gifType = gifType;
                typeList.pages.add(model);
            }
            //存储页卡属性
            for (int i = 0; i < typeLists.size(); i++) {
                if (typeLists.get(i) != null && typeLists.get(i).pages != null) {
                    int pageNumber = typeLists.get(i).pages.size();
                    typeAttribute.startPageIndex = typeAttribute.startPageIndex + pageNumber;
                }
            }
            typeAttribute.type = type;
            typeAttribute.gifType = gifType;
            typeAttribute.pageCount = pageCount;
            typeAttribute.endPageIndex = typeAttribute.startPageIndex + (pageCount - 1);
            typeAttributes.put(type, typeAttribute);
            // The list is appended only after its offset is computed, so the offset counts earlier
            // lists only.
            typeLists.add(typeList);


            // The same emojis are paginated again with gifPageItemCount into gifTypeLists; each
            // page is built the same way and gets its own offsets.
            int gifPageCount = (ecs.size() / gifPageItemCount + (ecs.size() % gifPageItemCount > 0 ? 1 : 0));
            EmojiTypeListModel typeList1 = new EmojiTypeListModel();
            for (int i = 0; i < gifPageCount; i++) {
                EmojiPageModel model = new EmojiPageModel();
                model.type = type;
                model.gifType = gifType;
                model.emojis = subPageEmojis(i, ecs, gifPageItemCount, type, gifType);
                if (model.emojis != null && model.emojis.size() > 0) {
                    model.lastLevel = model.emojis.get(model.emojis.size() - 1).level;
                    model.firstLevel = model.emojis.get(0).level;
                }
                typeList1.pageSize = gifPageItemCount;
                typeList1.type = type;
                typeList1.emojiType = type;
                typeList1.gifType = gifType;
                typeList1.pages.add(model);
            }

            //存储页卡属性
            for (int i = 0; i < gifTypeLists.size(); i++) {
                if (gifTypeLists.get(i) != null && gifTypeLists.get(i).pages != null) {
                    int pageNumber = gifTypeLists.get(i).pages.size();
                    gifTypeAttribute.startPageIndex = gifTypeAttribute.startPageIndex + pageNumber;
                }
            }
            gifTypeAttribute.type = type;
            gifTypeAttribute.gifType = gifType;
            gifTypeAttribute.pageCount = gifPageCount;
            gifTypeAttribute.endPageIndex = gifTypeAttribute.startPageIndex + (gifPageCount - 1);
            gifTypeAttributes.put(type, gifTypeAttribute);
            gifTypeLists.add(typeList1);

        } catch (Exception ex) {
            // An exception such as one from a malformed line abandons the file without adding its
            // lists or attributes. Models, levels and bitmaps registered before the failure stay
            // in place.
            ex.printStackTrace();
        }
    }

    /**
     * 预加载表情图片
     *
     * @param lines
     */
    public void cacheEmojiBitmaps(List<String> lines) {

        // Each "code=image.ext" line registers a type 0 model with pageSize 1 and caches its
        // bitmap under the code at largeSize. It is never added to typeLists, so the code resolves
        // in text but appears on no page.
        Context context = AppEnvLite.getAppContext();

        if (lines == null) {
            return;
        }

        try {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String[] args = line.split("=");
                String image = args[1].substring(0, args[1].lastIndexOf("."));
                int resId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);

                if (bmp == null) {
                    continue;
                }

                bmp = Bitmap.createScaledBitmap(bmp, largeSize, largeSize, true);
                EmojiCache.cacheBitmap(args[0], bmp);

                if (resId == 0) {
                    continue;
                }

                EmojiModel ec = new EmojiModel();
                ec.imageResId = resId;
                ec.code = args[0];
                ec.imageName = image;
                ec.type = 0;
                ec.gifType = 0;
                ec.pageSize = 1;
                ec.level = 0;
                modelsByCode.put(args[0], ec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取得一页表情
     */
    private List<EmojiModel> subPageEmojis(int pageNumber, List<EmojiModel> ecs, int pageItemCount, int type, int gifType) {
        // Page i covers items from i*count up to, but not including, min((i+1)*count, size); for
        // example, page 2 of 45 items at 20 per page takes items 40 to 44.
        int startPos = (pageNumber * pageItemCount);
        int endPos = startPos + pageItemCount > ecs.size() ? ecs.size() : startPos + pageItemCount;

        List<EmojiModel> result = new ArrayList<EmojiModel>();
        result.addAll(ecs.subList(startPos, endPos));

        // 非gif页末尾追加一个只带图片的表情项
        if (gifType == 0) {
            EmojiModel ec = new EmojiModel();
            ec.imageResId = R.drawable.emoji_delete;
            ec.type = type;
            ec.gifType = gifType;
            ec.pageSize = pageItemCount;
            result.add(ec);
        }
        return result;
    }

    /**
     * 获取高于当前用户等级的下一个表情等级
     *
     * @return
     */
    public int getNextLevel() {
        // Returns the first threshold above the level from UserUtils.getLevel() in list order,
        // which is the next level only when the files list levels in ascending order. For example,
        // thresholds [0, 5, 10] with level 3 give 5, while level 10 or above returns the user's
        // own level.
        if (levelThresholds == null) {
            return UserUtils.getLevel();
        }
        for (int i = 0; i < levelThresholds.size(); i++) {
            if (UserUtils.getLevel() < levelThresholds.get(i)) {
                return levelThresholds.get(i);
            }
        }
        return UserUtils.getLevel();
    }
}
