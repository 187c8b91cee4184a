/*
 * Shows which video page is current as a vertical column of up to nine dots. Each dot occupies a
 * slot 0–8, and dots shrink toward the ends of the column. notifyCountChanged rebuilds the dots
 * from the page count and the current page, and it must run before scrolling, which needs a
 * selected dot. scrollUp and scrollDown either move the highlight to a neighbouring slot or shift
 * every dot one slot and keep the highlight on the same dot. During a shift the dots call back
 * through VideoIndicatorCallback to drop dots that leave the ends, add refill dots for the freed
 * end slots, and re-file themselves by slot in the shared indicators array.
 */
package com.bralefen.video.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.CustomBaseView;
import com.bralefen.utils.LivingLog;

/**
 * 一共有9个指示点
 */
public class VideoPagerIndicators extends CustomBaseView implements VideoIndicator.VideoIndicatorCallback {
    public static final String LOG_TAG = "VideoPagerIndicators";

    /**
     * Slot count; VideoIndicator also derives its maxPos from it.
     */
    public static final int INDICATOR_COUNT = 9;
    public static final float FULL_SCALE = 1.0f;
    private static final float SCALE_MIN = 0f;
    private static final float SCALE_LOW = 0.6f;
    private static final float SCALE_HIGH = 0.8f;

    /**
     * Page count and current page as last passed to notifyCountChanged; the scroll methods check
     * positions against total.
     */
    private int total = 0;
    private int position = 0;
    /**
     * When false, notifyCountChanged and both scroll methods return without doing anything.
     */
    private boolean enabled = true;
    private ViewGroup container;
    /**
     * Slot index to scale, filled in initViews; getScale looks slots up here.
     */
    private SparseArray<Float> scales;
    /**
     * Indexed by slot; a null entry means that slot has no dot.
     */
    private VideoIndicator[] indicators;//所有指示点
    /**
     * First full-size slot. It is also the slot of page 0 when there are only two or three pages.
     */
    private static final int PAGER_OFFSET = 3;

    private int selectedPos = 0;

    public VideoPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        container = (ViewGroup) findViewById(R.id.indicators_container);
        scales = new SparseArray<>();
        // Symmetric taper: slots 0 and 8 get scale 0, which makes them invisible, slots 1 and 7
        // get 0.6, slots 2 and 6 get 0.8, and slots 3–5 get full size.
        scales.put(0, SCALE_MIN);
        scales.put(1, SCALE_LOW);
        scales.put(2, SCALE_HIGH);
        scales.put(3, FULL_SCALE);
        scales.put(4, FULL_SCALE);
        scales.put(5, FULL_SCALE);
        scales.put(6, SCALE_HIGH);
        scales.put(7, SCALE_LOW);
        scales.put(8, SCALE_MIN);

        indicators = new VideoIndicator[INDICATOR_COUNT];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_pager_indicators;
    }

    public void setIndicatorsEnabled(boolean enabled) {
        this.enabled = enabled;
        // GONE removes the view from layout. The INVISIBLE used when there are no pages still
        // keeps its space.
        setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every dot from scratch. For more than three pages it fills, from the selected slot
     * upward, the current page and up to five earlier pages, and below them up to three later
     * pages.
     */
    public void notifyCountChanged(int total, int posInPager) {
        //如果没有启用直接返回

        if (!enabled) {
            return;
        }
        LivingLog.debug(LOG_TAG, "notifyCountChanged:total:", total, "position:", posInPager);
        this.total = total;
        this.position = posInPager;
        if (total <= 0) {
            setVisibility(View.INVISIBLE);
            return;
        }
        // 视频数量为1时，只显示一个选中的指示点
        if (total == 1) {
            setVisibility(View.VISIBLE);
            clearIndicators();
            // A single page gets the middle slot, 4.
            addIndicator(0, PAGER_OFFSET + 1);
            selectPage(PAGER_OFFSET + 1);
            return;
        }

        setVisibility(View.VISIBLE);
        clearIndicators();
        //显示视频数量不足时，显示视频数量的小圆点，并标记选中项
        if (total <= (INDICATOR_COUNT - 6)) {
            for (int i = 0; i < total; i++) {
                addIndicator(i, i + PAGER_OFFSET);
            }
            selectPage(this.position + PAGER_OFFSET);
            return;
        }


        // 计算出顶部需要展示的个数（选着节点上面区域,选着节点不足3个时，强制向上补足至3）
        int topIndsCount = posInPager + 1;
        if (topIndsCount > 6) {
            topIndsCount = 6;//最多6个位置
        }
        if (topIndsCount < 3) {
            topIndsCount = 3;
        }
        for (int i = 0; i < topIndsCount; i++) {
            // Fills slots 5, 4, 3 and so on upward. The page numbers passed here are replaced by
            // the reassignment loop further down.
            addIndicator(i + PAGER_OFFSET, INDICATOR_COUNT - 1 - PAGER_OFFSET - i);
        }


        // 计算出选着节点下面需要展示的个数
        int bottomIndsCount;
        // At position 2 or more, the selected dot is in slot 5, so every later page goes below it.
        // At position 0 or 1, slots 4 and 5 already hold pages after the current one, so only
        // pages beyond the first three remain. Example: total 10, position 4 gives 5 pages after,
        // capped to 3 in slots 6–8.
        if (this.position >= 2) {
            bottomIndsCount = this.total - (this.position + 1);
        } else {
            bottomIndsCount = this.total - topIndsCount;
        }
        if (bottomIndsCount > 3) {
            bottomIndsCount = 3;
        }
        LivingLog.debug(LOG_TAG, "notifyCountChanged:bottomIndsCount:", bottomIndsCount);

        for (int i = 0; i < bottomIndsCount; i++) {
            addIndicator(i + PAGER_OFFSET, i + 2 * PAGER_OFFSET);
        }


        // Positions 0, 1 and 2 map to slots 3, 4 and 5; any later position stays in slot 5.
        int selectedIndPos = (posInPager > 2 ? 2 : posInPager) + PAGER_OFFSET;
        LivingLog.debug(LOG_TAG, "notifyCountChanged:selectedIndPos:", selectedIndPos);
        selectPage(selectedIndPos);

        for (int i = 0; i < indicators.length; i++) {
            VideoIndicator indicator = indicators[i];
            if (indicator == null) {
                continue;
            }
            // Page = position + (slot - selected slot). For example, with position 4 and selected
            // slot 5, slot 1 gets page 0 and slot 7 gets page 6.
            indicator.setPagerPos(this.position + (i - selectedIndPos));
        }

        indicators[selectedIndPos].setPagerPos(this.position);
    }

    /**
     * Detaches all dot views and empties every slot.
     */
    public void clearIndicators() {
        container.removeAllViews();
        int len = indicators.length;
        for (int i = 0; i < len; i++) {
            indicators[i] = null;
        }
    }


    @Override
    public float getScale(int pos) {
        // pos must be a slot from 0 to 8. Any other key yields a null Float, which cannot be
        // unboxed to the float return value.
        return scales.get(pos);
    }

    @Override
    public void onTopOut() {
        // Called by the dot in slot 0 when asked to move further up: that dot is detached and the
        // slot emptied.
        LivingLog.e(LOG_TAG, "onTopOut");
        container.removeView(indicators[0]);
        indicators[0] = null;
    }

    @Override
    public void onBottomOut() {
        // Mirror of onTopOut for the dot in slot 8.
        LivingLog.e(LOG_TAG, "onBottomOut");
        container.removeView(indicators[INDICATOR_COUNT - 1]);
        indicators[INDICATOR_COUNT - 1] = null;
    }

    @Override
    public void loadMoreFromTop(int position) {
        // Places the previous page's dot in slot 0. A page before the first still gets a dot, kept
        // invisible, so the slot is occupied and shifts with the others.
        LivingLog.debug(LOG_TAG, "loadMoreFromTop:posInPager:", position);
        VideoIndicator videoIndicator = addIndicator(position, 0);
        if (position < 0) {
            videoIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void loadMoreFromBottom(int position) {
        // Places the next page's dot in slot 8. A page at or past total gets a hidden dot instead
        // of none.
        LivingLog.debug(LOG_TAG, "loadMoreFromBottom:posInPager:", position, "mTotal:", this.total);
        VideoIndicator videoIndicator = addIndicator(position, (INDICATOR_COUNT - 1));
        if (position >= this.total) {
            videoIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMoved(int position, VideoIndicator indicator) {
        LivingLog.debug(LOG_TAG, "onMoved:position:", position, "indicator:", indicator);
        // Runs when a dot's animation ends and files it under its new slot. Until then the array
        // keeps the old mapping, so each shift loop moves each dot it reads exactly once.
        indicators[position] = indicator;
    }


    private VideoIndicator addIndicator(int posInPager, int posInIndicators) {
        LivingLog.debug(LOG_TAG, "addIndicator:posInPager:", posInPager, "posInIndicators:", posInIndicators);
        // The dot gets this view as its callback, so its getScale and refill calls come back here.
        VideoIndicator videoIndicator = VideoIndicator.create(getContext(), posInPager, R.drawable.bg_video_pager_indicator, this);

        int height = getResources().getDimensionPixelSize(R.dimen.video_pager_indicator_height);
        int width = getResources().getDimensionPixelSize(R.dimen.video_pager_indicator_width);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        container.addView(videoIndicator, layoutParams);
        // Placed at once at its slot, then stored there, replacing any previous entry.
        videoIndicator.jumpTo(posInIndicators);
        indicators[posInIndicators] = videoIndicator;
        videoIndicator.refresh();
        return videoIndicator;
    }

    /**
     * currentPage is a slot index. The dot whose slot equals it is marked selected, and every
     * other dot is cleared.
     */
    private void selectPage(int currentPage) {
        selectedPos = currentPage;
        // 将对应的索引标记下，单独显示
        for (int i = 0, len = indicators.length; i < len; i++) {
            if (indicators[i] != null) {
                indicators[i].setSelected(indicators[i].getCurPos() == currentPage);
            }
        }
    }

    /**
     * With 3 or fewer pages a page sits in slot page+3, except a single page, which
     * notifyCountChanged puts in slot 4.
     */
    private int fewPagesSlot(int position) {
        return position + (total == 1 ? PAGER_OFFSET + 1 : PAGER_OFFSET);
    }

    /**
     * 上滑
     */
    public boolean scrollUp(int position) {
        // Returns false when disabled or when position is not a page from 0 to total - 1;
        // otherwise true.
        if (!enabled) return false;
        LivingLog.e(LOG_TAG, "scrollUp:position:" + position + "mTotal:" + total);
        if (position >= total || position < 0) {
            return false;
        }
        // With 3 or fewer pages the slot is page+3 (slot 4 for a single page) and nothing shifts.
        if (total <= INDICATOR_COUNT - 6) {
            selectPage(fewPagesSlot(position));
            return true;
        }

        // Throws if no dot is selected, so notifyCountChanged must have run first.
        int curPosInInds = findSelectedPos();
        LivingLog.e(LOG_TAG, "scrollUp:curPosInInds:" + curPosInInds);

        // 如果数量超过3个
        // 当前选中节点未达到滚动限制高度，向上滚动高亮光标。
        if (curPosInInds < INDICATOR_COUNT - 1 - 3) {
            selectPage(curPosInInds + 1);
            return true;
        }

        // 当前选着节点已达到滚动高度，要将滑块向上推进并并向上补位
        if (position <= 2) {
            // 选着节点位于上部，马上接近第一条，将会超出限制，此时不需要再移动，只需要将选中项上移即可
            selectPage(position + PAGER_OFFSET);
            return true;
        }

        int nextSelectIndicatorPos;
        // 选中节点将处于中部
        if (indicators[6] == null) {
            //底部没有滑码，直接将上部向上补位
            nextSelectIndicatorPos = 5;
        } else {
            //底部有滑码，将当前选中的索引向上划
            nextSelectIndicatorPos = 6;
        }
        //将索引设置为选中位置
        selectPage(nextSelectIndicatorPos);
        moveIndicatorsUp(total, position);
        return true;
    }

    /**
     * 下滑
     */
    public boolean scrollDown(int position) {
        if (!enabled) return false;
        LivingLog.e(LOG_TAG, "scrollDown:position:" + position + "mTotal:" + total);
        if (position < 0 || position >= total) {
            return false;
        }
        if (total <= INDICATOR_COUNT - 6) {
            selectPage(fewPagesSlot(position));
            return true;
        }

        int curPosInInds = findSelectedPos();
        LivingLog.e(LOG_TAG, "scrollDown:curPosInInds:" + curPosInInds);

        // 如果数量超过3个
        // 当前选中节点未达到滚动限制高度，向下滚动高亮光标。
        if (curPosInInds > PAGER_OFFSET) {
            selectPage(curPosInInds - 1);
            return true;
        }

        // 当前选着节点已达到滚动高度，要将滑码向下推进并向下补位
        int nextSelectIndicatorPos;
        // Selecting slot 2 before the downward shift leaves the highlight in slot 3. If slot 2 is
        // empty, slot 3 is selected and its dot ends in slot 4.
        if (indicators[2] == null) {
            // 上部没有滑码了，直接将下面向下补位
            nextSelectIndicatorPos = 3;
        } else {
            // 上部还有滑码没有滑向顶部
            nextSelectIndicatorPos = 2;
        }
        //将索引设置为选中位置
        selectPage(nextSelectIndicatorPos);
        //将所有指示点往下移一格
        moveIndicatorsDown(total, position);
        return true;
    }

    /**
     * Returns the slot of the first selected dot in slot order.
     */
    private int findSelectedPos() {
        for (VideoIndicator indicator : indicators) {
            if (indicator != null && indicator.isSelected()) {
                return indicator.getCurPos();
            }
        }
        throw new IllegalStateException("至少应该有一个被选中的，否则肯定有错误");
    }

    /**
     * total and position are only logged. Slots are read in order 0 to 8; slot 0 is cleared by
     * onTopOut, and the refill dot written into slot 8 is not moved by this loop.
     */
    private void moveIndicatorsUp(int total, int position) {
        LivingLog.e(LOG_TAG, "moveIndicatorsUp:position:" + position + "total:" + total);
        for (VideoIndicator indicator : indicators) {
            if (indicator != null) {
                indicator.moveUp();
            }
        }
    }

    /**
     * Reads slots in order 0 to 8. The refill dot written into slot 0 is placed after that slot
     * was read, so it is not moved; the dot in slot 8 leaves through onBottomOut.
     */
    private void moveIndicatorsDown(int total, int position) {
        LivingLog.e(LOG_TAG, "moveIndicatorsDown:position:" + position + "total:" + total);
        for (VideoIndicator indicator : indicators) {
            if (indicator != null) {
                indicator.moveDown();
            }
        }
    }
}
