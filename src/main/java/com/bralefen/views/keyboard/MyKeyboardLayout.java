/*
 * Assembles a keyboard area aligned to the bottom of its parent: a root view holding a
 * MyFuncLayout page switcher, a control container and a spacer view whose height follows the page
 * being shown. The system soft keyboard is treated as one more func page: height and pop/close
 * reports from AutoHeightLayout register or resize a placeholder view under SOFT_KEYBOARD_PAGE.
 * Pops, closes, height changes and reset all end in refreshSoftKeyViewState, which copies the
 * current page height into the spacer. Most methods use funcLayout without a null check, so init
 * must have found the root view before they are called.
 */
package com.bralefen.views.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.views.adapter.ItemViewHolder;

/**
 * @Description: 切换布局框架,把功能切换区域、控制按钮区域、和键盘输入区域等组装成一个整体
 */
public class MyKeyboardLayout extends AutoHeightLayout {
    /**
     * Key of the func page that stands in for the system soft keyboard.
     */
    public static final int SOFT_KEYBOARD_PAGE = 200;
    /**
     * Last height passed to onSoftKeyboardHeightChanged; the spacer uses it while the
     * soft-keyboard page is current.
     */
    private int softBoardHeight;
    /**
     * When true, the soft-keyboard placeholder takes softTargetHeight instead of the keyboard
     * height, and the spacer drops to 0 while that page is shown.
     */
    private boolean notShowPage = false;
    public static final int NOMAL_BOARD_HEIGHT = 220;
    /**
     * Placeholder height used only while notShowPage is set; it stays 0 until a caller assigns it.
     */
    public int softTargetHeight;

    public MyKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * @brief 布局文件解析完成之后调用
     */
    @Override
    protected void onFinishInflate() {
        // In the constructor the children are not inflated yet, so init returns early; this second
        // call is the one that finds the views.
        init();
        super.onFinishInflate();
    }

    ViewGroup keyboardContentRoot;
    protected MyFuncLayout funcLayout;
    FrameLayout controlContainer;
    View keyboardFuncLayout;
    private KeyboardStateListener mStateListener;

    /**
     * @brief 初始化, 子类实现可以参考这个实现
     */
    public void init() {
        // The null check makes every later call a no-op once the root has been found.
        if (keyboardContentRoot == null) {
            //使用root布局来添加内容区域,主要是以后调整内容区域在最下面的时候,只需要修改root布局的属性;
            keyboardContentRoot = (ViewGroup) findViewById(R.id.nX);

            if (keyboardContentRoot == null) {
                // Leaves all view fields null, so the next init call retries the lookup.
                return;
            }

            //功能切换布局
            funcLayout = (MyFuncLayout) keyboardContentRoot.findViewById(R.id.nW);

            //控制布局区域
            controlContainer = (FrameLayout) keyboardContentRoot.findViewById(R.id.jy);

            keyboardFuncLayout = keyboardContentRoot.findViewById(R.id.tT);

            //root布局对齐到父布局底部
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keyboardContentRoot.getLayoutParams();
            // The cast above needs the root's parent to be a RelativeLayout; setLayoutParams is
            // called again so the added rule takes effect.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            keyboardContentRoot.setLayoutParams(lp);

            //设置弹出内容区域的打开和关闭监听
            funcLayout.addOnKeyBoardListener(new MyFuncLayout.OnFuncKeyBoardListener() {
                @Override
                public void OnFuncPop(int funcKey, int height) {
                    // The soft-keyboard page is skipped here because OnSoftPop reports it itself,
                    // with the keyboard height.
                    if (mStateListener != null && funcLayout.getCurrentFuncKey() != SOFT_KEYBOARD_PAGE) {
                        mStateListener.onShow(funcKey, height);
                    }
                    refreshSoftKeyViewState();
                }

                @Override
                public void OnFuncClose() {
                    if (mStateListener != null) {
                        mStateListener.onDismiss();
                    }
                    refreshSoftKeyViewState();
                }
            });

            // The func area starts hidden until a page or the soft keyboard is shown.
            funcLayout.setVisibility(false);
        }
    }

    /**
     * Only true acts at once, collapsing the placeholder to 0; after false, its height comes back
     * on the next keyboard height change.
     */
    public void setNotShowPage(boolean showPage) {
        notShowPage = showPage;
        if (notShowPage) {
            funcLayout.updateFuncViewHeight(SOFT_KEYBOARD_PAGE, 0);
        }
    }

    /**
     * Sets the same clipping on the control container, the root and this layout, so a child drawn
     * past its bounds is treated alike at each level.
     */
    public void clipAllChild(boolean value) {
        controlContainer.setClipChildren(value);
        keyboardContentRoot.setClipChildren(value);
        setClipChildren(value);
    }


    public int getSoftbordHeight() {
        return softBoardHeight;
    }

    /**
     * Returns 0 while init has not yet found the func layout.
     */
    public int getFuncShowKey() {
        if (funcLayout != null) {
            return funcLayout.getCurrentFuncKey();
        }
        return 0;
    }


    public void setControlHolder(ItemViewHolder holder) {
        // Because the view is inflated into controlContainer and attached, inflate returns the
        // container itself, and that is what bindView receives.
        holder.bindView(LayoutInflater.from(getContext()).inflate(holder.getLayoutId(), controlContainer));
        holder.onCreate(0);
        holder.onSetValues(null, null);
    }

    public void showPage(int key, EditText editText) {
        funcLayout.showFuncView(key);
        // The system keyboard is closed only if it is up; in full-screen mode it is closed through
        // the EditText instead of the context.
        if (isSoftKeyboardPop()) {
            if (EmoticonsKeyboardUtils.isFullScreen((Activity) getContext())) {
                EmoticonsKeyboardUtils.closeSoftKeyboard(editText);
            } else {
                EmoticonsKeyboardUtils.closeSoftKeyboard(getContext());
            }
        }
    }

    public void showSoftKeyboard(EditText editText) {
        // The placeholder page is shown first so the space is reserved; the keyboard is opened
        // only when it is not already up.
        funcLayout.showFuncView(SOFT_KEYBOARD_PAGE);
        if (isSoftKeyboardPop()) {

        } else {
            EmoticonsKeyboardUtils.openSoftKeyboard(editText);
        }
    }

    /**
     * 添加键盘页view
     */
    public void addKeyboardPage(int index, ItemViewHolder holder) {
        // Inflated without attaching; addFuncView then registers the page under the given index as
        // its key.
        View keyboardPage = LayoutInflater.from(getContext()).inflate(holder.getLayoutId(), funcLayout, false);
        holder.bindView(keyboardPage);
        holder.onCreate(0);
        holder.onSetValues(null, null);
        funcLayout.addFuncView(index, keyboardPage);
    }

    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        // Called again in case this height report comes before the views were found; it does
        // nothing once they were.
        init();
        softBoardHeight = height;
        // For example, a reported height of 800 gives the placeholder 800, but with notShowPage
        // set and softTargetHeight unset it gets 0.
        int targetHeight=softTargetHeight;
        if (!notShowPage) {
            targetHeight=softBoardHeight;
        }
        // The placeholder is created once, on the first report; later reports only resize it.
        if (!funcLayout.containsKey(SOFT_KEYBOARD_PAGE)) {
            final View view = new View(getContext());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
            view.setLayoutParams(lp);
            funcLayout.addFuncView(SOFT_KEYBOARD_PAGE, view);
        } else {
            funcLayout.updateFuncViewHeight(SOFT_KEYBOARD_PAGE, targetHeight);
        }
        refreshSoftKeyViewState();
        if (mStateListener != null) {
            mStateListener.onSoftHeightChange(height);
        }
    }

    /**
     * The spacer gets softBoardHeight (or 0 with notShowPage) for the soft-keyboard page, the func
     * layout's height for any other key, and 0 for Integer.MIN_VALUE; params are rewritten only on
     * change, to avoid extra layout passes.
     */
    private void refreshSoftKeyViewState() {
        int targetHeight = 0;
        if (getFuncShowKey() == SOFT_KEYBOARD_PAGE) {

            if (!notShowPage) {
                targetHeight = softBoardHeight;
            } else {
                targetHeight = 0;
            }
        } else if (getFuncShowKey() != Integer.MIN_VALUE) {
            targetHeight = funcLayout.getCurrentHeight();
        }
        ViewGroup.LayoutParams lp = keyboardFuncLayout.getLayoutParams();
        if (lp.height != targetHeight) {
            lp.height = targetHeight;
            keyboardFuncLayout.setLayoutParams(lp);
        }
    }


    /**
     * @brief 关闭键盘并隐藏功能区域
     */
    public void reset() {
        // Closes the keyboard and hides the func area, so the spacer collapses to 0 unless the
        // func layout still reports a page key.
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);
        funcLayout.setVisibility(false);
        refreshSoftKeyViewState();
    }

    public abstract static class KeyboardStateListener {
        public abstract void onSoftHeightChange(int height);

        public abstract void onShow(int key, int height);

        public abstract void onDismiss();
    }

    /**
     * @Description: 功能区域显示时,返回键只关闭该区域
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed only while the func area is on screen, closing it instead of
                // going to the activity.
                if (funcLayout.isShown()) {
                    reset();
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void OnSoftPop(int height) {
        super.OnSoftPop(height);
        funcLayout.showFuncView(SOFT_KEYBOARD_PAGE);
        if (mStateListener != null) {
            // Reports the superclass's stored keyboard height, not the height argument.
            mStateListener.onShow(SOFT_KEYBOARD_PAGE, mSoftKeyboardHeight);
        }
        refreshSoftKeyViewState();
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        // A page other than the soft keyboard (as opened by showPage) stays visible while the
        // keyboard closes.
        if (funcLayout.getCurrentFuncKey() == SOFT_KEYBOARD_PAGE) {
            funcLayout.setVisibility(false);
        }
        refreshSoftKeyViewState();
    }

    public void setStateListener(KeyboardStateListener mStateListener) {
        this.mStateListener = mStateListener;
    }
}
