/*
 * Presents a bottom dialog where the user switches between a camera mode and a virtual mode.
 * Camera mode has three tabbed panels for four beauty levels, a face choice and an effect choice;
 * virtual mode pages through frame images for a chosen virtual number. The levels and the face and
 * effect ids are held as pending fields, and panels report edits through the WeakHandler messages,
 * which are forwarded at once to OnPreViewSettingListener for live preview. showSettings opens the
 * dialog and records the starting mode and number. dismiss then either saves the pending state to
 * PreferenceManager or restores it from there, and reports the outcome.
 */
package com.bralefen.bar.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.constraint.Guideline;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarResourceLock;
import com.bralefen.bar.widget.helper.BarBitmapHelper;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnv;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerIndicator;
import com.qihoo.utils.NetworkUtils;

/**
 * Acts as its own click listener and as the target of the WeakHandler that each tab panel posts
 * its edits to.
 */
public class PreViewSettingDialog extends Dialog
        implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Handed to every panel in SettingAdapter.instantiateItem, so panel edits arrive in
     * handleMessage on this dialog.
     */
    private WeakHandler handler;
    private TextView okButton;
    private TextView cancelButton;
    private ImageView modeSwitch;
    private TextView virtualTip;

    private Group cameraGroup;
    private Group virtualGroup;
    private Guideline guideline;

    private BarBeautyLayout beautyLayout;
    private BarChooseFaceLayout faceLayout;
    private BarChooseEffectLayout effectLayout;

    private ImageView virtualBg;
    private VirtualViewPager virtualPager;
    private BarVirtualRecycleView virtualList;
    private ViewPagerIndicator virtualIndicator;

    private PagerSlidingTabStrip pagerTabStrip;
    private NoScrollViewPager effectPager;
    private SettingAdapter settingAdapter;
    private OnPreViewSettingListener listener;
    private boolean initialCameraMode = false; //弹框弹出前的状态
    private String initialNumber;//同上
    private String virtualCategory;
    private String virtualNumber; //需要请求的number
    private boolean cameraMode = false;
    /**
     * Category index shared by the virtual pager and list; set by showSettings and
     * updateSelectedResources.
     */
    private int virtualIndex;

    /**
     * "1" makes dismiss restore saved values through commitSettings(false); any other value, which
     * the ok button sets to "", commits instead. Closing with back, cancel or an outside touch
     * leaves it at "1".
     */
    private String dismissAction = "1";
    /**
     * An empty string means no face or effect is selected; dismiss clears both to "".
     */
    private String faceId;
    private String effectId;
    /**
     * Pending levels, which default to 0.25 when nothing is saved; they are only written back in
     * commitSettings(true) while in camera mode.
     */
    private float nenfuLevel;
    private float beautyLevel;
    private float slimLevel;
    private float eyeLevel;

    public PreViewSettingDialog(@NonNull Context context) {
        super(context, R.style.imchatDialog);
        handler = new WeakHandler(this);

        // Read before the adapter exists so the beauty panel, which is built later by
        // SettingAdapter, starts from the saved levels.
        nenfuLevel = PreferenceManager.getFloat("bar_save_nenfu_key", 0.25F);
        beautyLevel = PreferenceManager.getFloat("bar_save_beauty_key", 0.25F);
        slimLevel = PreferenceManager.getFloat("bar_save_shoulian_key", 0.25F);
        eyeLevel = PreferenceManager.getFloat("bar_save_dayan_key", 0.25F);

        // An outside touch cancels the dialog without touching dismissAction, so the close is
        // treated like the cancel button.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.bar_preview_setting);
        okButton = findViewById(R.id.preview_setting_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.preview_setting_cancel);
        cancelButton.setOnClickListener(this);
        modeSwitch = findViewById(R.id.preview_setting_mode_switch);
        modeSwitch.setOnClickListener(this);
        virtualTip = findViewById(R.id.preview_setting_virtual_tip);

        cameraGroup = findViewById(R.id.preview_setting_camera_group);
        // Each Group shows or hides its referenced views together; setCameraMode always shows one
        // group and hides the other.
        cameraGroup.setReferencedIds(new int[]{
                R.id.preview_setting_pagertab,
                R.id.preview_setting_effect
        });
        virtualGroup = findViewById(R.id.preview_setting_virtual_group);
        virtualGroup.setReferencedIds(new int[]{
                R.id.preview_setting_virtual_desc,
                R.id.preview_setting_virtual_list,
                R.id.preview_setting_virtual_tip,
                R.id.virtual_layout,
                R.id.preview_setting_virtual_imagepager_indicator
        });
        guideline = findViewById(R.id.preview_setting_guideline);


        virtualBg = findViewById(R.id.preview_setting_virtual_bg);
        // The background is only loaded when a path exists; a null bitmap from the loader leaves
        // the view as it was.
        final String barBgPath = BarResManager.getInstance().getBarBgPath();
        if (!TextUtils.isEmpty(barBgPath)) {
            BarBitmapHelper.getInstance().loadBitmap(barBgPath, new BarBitmapHelper.BarLoadBitmapTaskCallBack(virtualBg, barBgPath) {
                @Override
                public void onBitmapLoaded(String uriOrPath, Bitmap bitmap) {
                    if (bitmap != null) {
                        virtualBg.setImageBitmap(bitmap);
                    }
                }
            });
        }

        virtualPager = findViewById(R.id.preview_setting_virtual_imagepager);
        virtualPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tip text in step with the page the user swipes to.
                virtualTip.setText(getModeTitle(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        virtualList = findViewById(R.id.preview_setting_virtual_list);
        virtualIndicator = findViewById(R.id.preview_setting_virtual_imagepager_indicator);
        virtualIndicator.bindViewPager(virtualPager, 4);

        // Picking a virtual item stores its number and reloads the pager's frames for it with the
        // current category and index; a null item is ignored.
        virtualList.setOnClickVirtualListener(new BarVirtualRecycleView.OnClickVirtualListener() {
            @Override
            public void onClickVirtual(BarConfig.Virtual virtual, View view) {
                if (virtual != null) {
                    virtualNumber = virtual.number;
                    virtualPager.setData(virtualNumber, virtualCategory, virtualIndex);
                }
            }
        });

        pagerTabStrip = findViewById(R.id.preview_setting_pagertab);
        pagerTabStrip.setTextColorStateList(R.color.bar_preview_setting_pagertab);
        pagerTabStrip.setTextSize(DisplayUtils.dip2px(12.0F));
        pagerTabStrip.setDrawIndicator(true);

        effectPager = findViewById(R.id.preview_setting_effect);
        effectPager.setScanScroll(false);
        settingAdapter = new SettingAdapter();
        effectPager.setAdapter(settingAdapter);
        // The tab titles come from SettingAdapter.getPageTitle.
        pagerTabStrip.setViewPager(effectPager);
    }

    /**
     * Lets the caller align the background image with the preview through its image matrix and
     * move the layout guideline; either call is skipped if its view is missing.
     */
    public void setPreviewMatrix(Matrix matrix, int guidelineBegin) {
        if (virtualBg != null) {
            virtualBg.setImageMatrix(matrix);
        }
        if (guideline != null) {
            guideline.setGuidelineBegin(guidelineBegin);
        }
    }

    /**
     * Builds the tip text from a fixed label for positions 0 to 3 plus a common suffix; any other
     * position yields the suffix alone.
     */
    private String getModeTitle(int position) {
        StringBuffer buffer = new StringBuffer();
        switch (position){
            case 0:
                buffer.append("清醒");
                break;
            case 1:
                buffer.append("微醺");
                break;
            case 2:
                buffer.append("酣畅");
                break;
            case 3:
                buffer.append("酩酊");
                break;
            default:
                break;
        }
        buffer.append("虚拟形象");
        return buffer.toString();
    }

    /**
     * Stretches the window to the full screen anchored at the bottom, with the soft keyboard
     * hidden and the window panned rather than resized.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Ok only closes the dialog when a network is connected; otherwise it shows a toast and stays
     * open. The mode switch flips the mode and re-sends the mode plus the pending face and effect
     * ids, always flagged true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.preview_setting_cancel:
                dismissAction = "1";
                dismiss();
                break;
            case R.id.preview_setting_ok:
                if(!NetworkUtils.isNetworkConnected(AppEnv.getContext())){
                    String tips = AppEnv.getContext().getResources().getString(R.string.world_rpkg_tip_noline);
                    ToastUtils.showToast(AppEnv.getContext(),tips);
                } else {
                    dismissAction = "";
                    dismiss();
                }
                break;
            case R.id.preview_setting_mode_switch:
                setCameraMode(!cameraMode, virtualNumber);
                if (listener != null) {
                    listener.onModeChanged(cameraMode);
                    listener.onFaceSelected(true, faceId);
                    listener.onEffectSelected(true, effectId);
                }
                break;
        }
    }

    /**
     * Back counts as cancel, so super's dismiss path restores the saved values.
     */
    @Override
    public void onBackPressed() {
        dismissAction = "1";
        super.onBackPressed();
    }

    /**
     * In virtual mode the pager frames are reloaded before the group is shown, and the tip takes
     * its name from BarResManager for virtualIndex. The switch's selected state mirrors camera
     * mode.
     */
    public void setCameraMode(boolean cameraMode, String number) {
        this.cameraMode = cameraMode;
        this.virtualNumber = number;
        if (this.cameraMode) {
            virtualGroup.setVisibility(View.GONE);
            cameraGroup.setVisibility(View.VISIBLE);
        } else {
            virtualPager.setData(virtualNumber, virtualCategory, virtualIndex);
            virtualGroup.setVisibility(View.VISIBLE);
            cameraGroup.setVisibility(View.GONE);
            virtualTip.setText(BarResManager.getInstance().getVirtualName(virtualIndex) + "虚拟形象");
        }
        modeSwitch.setSelected(cameraMode);
    }

    /**
     * virtualIndex and virtualCategory must be set before setCameraMode, which passes them to
     * virtualPager.setData. The initial mode and number are kept so that a cancel can put them
     * back.
     */
    public void showSettings(boolean cameraMode, String category, String number, int index) {
        super.show();
        virtualIndex = index;
        initialCameraMode = cameraMode;
        initialNumber = number;
        virtualCategory = category;

        setCameraMode(cameraMode, number);
        if (beautyLayout != null) {
            beautyLayout.refresh();
        }

        // Uses virtualNumber as just stored by setCameraMode.
        virtualList.setData(virtualNumber, virtualCategory, virtualIndex);
        virtualPager.setCurrentVirtual(virtualIndex);

        // Goes through the overridden notifyDataSetChanged, so existing face and effect panels
        // also reload their data.
        if (settingAdapter != null) {
            settingAdapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onModeChanged(cameraMode);
        }

        // dismiss zeroed the levels, so they are reread here for the session being opened.
        nenfuLevel = PreferenceManager.getFloat("bar_save_nenfu_key", 0.25F);
        beautyLevel = PreferenceManager.getFloat("bar_save_beauty_key", 0.25F);
        slimLevel = PreferenceManager.getFloat("bar_save_shoulian_key", 0.25F);
        eyeLevel = PreferenceManager.getFloat("bar_save_dayan_key", 0.25F);
    }

    /**
     * Returns the id of BarResManager's selected mengyan, or "" when none is selected;
     * getCurrentEffectId does the same for effects.
     */
    private String getCurrentFaceId() {
        String faceId = "";
        final BarConfig.Mengyan mengyan = BarResManager.getInstance().getSelectedMengyan();
        if (mengyan != null) {
            faceId = mengyan.id;
        }
        return faceId;
    }

    private String getCurrentEffectId() {
        String effectId = "";
        final BarConfig.Effect effect = BarResManager.getInstance().getSelectedEffect();
        if (effect != null) {
            effectId = effect.id;
        }
        return effectId;
    }

    /**
     * Decides whether the pending face and effect ids fall back to BarResManager's current
     * selection. For example, with status 0, viewPagerSize 2 and an empty faceId, faceSelected
     * becomes true, so faceId is replaced by getCurrentFaceId() and pushed to the listener and
     * panel. With status 0 and viewPagerSize 1, nothing changes. A non-zero status refreshes the
     * panels first and resets their closed state last.
     */
    public void updateSelectedResources(int status, int viewPagerSize, int category) {
        virtualIndex = category;
        virtualList.selectCategory(category);
        if (cameraMode) {
            virtualPager.setCurrentVirtual(category);
        }
        if (status != 0) {
            if (faceLayout != null) {
                faceLayout.refresh();
            }
            if (effectLayout != null) {
                effectLayout.refresh();
            }
        }
       boolean faceSelected = false;
       boolean effectSelected = false;
       // With more than one page, an empty id is filled from the current selection.
       if(viewPagerSize > 1){
           faceSelected = TextUtils.isEmpty(faceId);
           effectSelected = TextUtils.isEmpty(effectId);
       }
       // Statuses 1 and 2 also reset an id that resolves to a default resource.
       if(status == 1 || status == 2){
           BarConfig.Mengyan mengyan = BarResManager.getInstance().findDefaultMengyan(faceId);
           if(mengyan != null && mengyan.isDef){
               faceSelected = true;
           }
           BarConfig.Effect effect = BarResManager.getInstance().findDefaultEffect(effectId);
           if(effect != null && effect.isDef){
               effectSelected = true;
           }
       }
       // These size and status pairs, like status 3 below, force both ids to reset.
       if(viewPagerSize == 3 && status == 2){
           faceSelected = true;
           effectSelected = true;
       }
       if(viewPagerSize == 4 && status == 1){
           faceSelected = true;
           effectSelected = true;
       }
       // With status 2, a panel that BarStateManager reports below its level is reset as well.
       if(BarStateManager.getInstance().updateBelowLevel1() && status == 2){
           faceSelected = true;
       }
       if(BarStateManager.getInstance().updateBelowLevel2() && status == 2){
           effectSelected = true;
       }
       if(status == 3){
           faceSelected = true;
           effectSelected = true;
       }
       // The new id goes both to the listener for the preview and to the panel so its highlight
       // matches.
       if(faceSelected){
           faceId = getCurrentFaceId();
           if(listener != null){
               listener.onFaceSelected(true,faceId);
           }
           if(faceLayout != null){
               faceLayout.setSelectedId(faceId);
           }
       }
       if(effectSelected){
          effectId = getCurrentEffectId();
          if(listener != null){
              listener.onEffectSelected(true,effectId);
          }
          if(effectLayout != null){
              effectLayout.setSelectedId(effectId);
          }
       }
       if(status != 0){
           if(faceLayout != null){
               faceLayout.setClosed(BarStateManager.getInstance().updateBelowLevel1());
           }
           if(effectLayout != null){
               effectLayout.setClosed(BarStateManager.getInstance().updateBelowLevel2());
           }
       }
    }

    /**
     * Updates each panel's closed state. While updateBelowLevel0 is true, the listener gets 0.25
     * for all four levels in place of the pending ones, which stay unchanged.
     */
    public void applyLevels() {
        if (beautyLayout != null) {
            beautyLayout.setClosed(BarStateManager.getInstance().updateBelowLevel0());
        }
        if (faceLayout != null) {
            faceLayout.setClosed(BarStateManager.getInstance().updateBelowLevel1());
        }
        if (effectLayout != null) {
            effectLayout.setClosed(BarStateManager.getInstance().updateBelowLevel2());
        }
        if (BarStateManager.getInstance().updateBelowLevel0()) {
            if (listener != null) {
                listener.onLevelsChanged(0.25F,
                        0.25F,
                        0.25F,
                        0.25F);
            }
        } else {
            if (listener != null) {
                listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
            }
        }
    }

    /**
     * ok in camera mode saves the levels, and also saves face and effect ids with their resource
     * and md5 only when isWineEnough is false. ok in virtual mode drops pending camera edits by
     * rereading the preferences and the current selection. A cancel does the same and also
     * restores the mode and number from showSettings. Every path ends by re-sending the resulting
     * state to the listener.
     */
    public void commitSettings(boolean ok) {
        if (ok) {
            if (cameraMode) {
                PreferenceManager.setFloat("bar_save_nenfu_key", nenfuLevel);
                PreferenceManager.setFloat("bar_save_beauty_key", beautyLevel);
                PreferenceManager.setFloat("bar_save_shoulian_key", slimLevel);
                PreferenceManager.setFloat("bar_save_dayan_key", eyeLevel);
                if (!BarStateManager.getInstance().isWineEnough()) {
                    PreferenceManager.setString("bar_select_faceu", faceId);
                    final BarConfig.Mengyan mengyan = BarResManager.getInstance().getSelectedMengyan();
                    if (mengyan != null) {
                        PreferenceManager.setString("bar_select_faceu_url", mengyan.resource);
                        PreferenceManager.setString("bar_select_faceu_md5", mengyan.md5);
                    }

                    PreferenceManager.setString("bar_select_effect", effectId);
                    final BarConfig.Effect effect = BarResManager.getInstance().getSelectedEffect();
                    if (effect != null) {
                        PreferenceManager.setString("bar_select_effect_url", effect.resource);
                        PreferenceManager.setString("bar_select_effect_md5", effect.md5);
                    }
                }
                EventAgentWrapper.onEvent(AppEnv.getContext(), "click_camera_vitual", "from", "1");
            } else {
                nenfuLevel = PreferenceManager.getFloat("bar_save_nenfu_key", 0.25F);
                beautyLevel = PreferenceManager.getFloat("bar_save_beauty_key", 0.25F);
                slimLevel = PreferenceManager.getFloat("bar_save_shoulian_key", 0.25F);
                eyeLevel = PreferenceManager.getFloat("bar_save_dayan_key", 0.25F);

                faceId = getCurrentFaceId();
                effectId = getCurrentEffectId();

                EventAgentWrapper.onEvent(AppEnv.getContext(), "click_camera_vitual", "from", "0");
            }
        } else { //切换数据还原
            nenfuLevel = PreferenceManager.getFloat("bar_save_nenfu_key", 0.25F);
            beautyLevel = PreferenceManager.getFloat("bar_save_beauty_key", 0.25F);
            slimLevel = PreferenceManager.getFloat("bar_save_shoulian_key", 0.25F);
            eyeLevel = PreferenceManager.getFloat("bar_save_dayan_key", 0.25F);

            faceId = getCurrentFaceId();
            effectId = getCurrentEffectId();
            cameraMode = initialCameraMode;
            virtualNumber = initialNumber;
        }
        if (listener != null) {
            listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
            listener.onFaceSelected(true, faceId);
            listener.onEffectSelected(true, effectId);
        }
    }

    /**
     * super.dismiss runs first. The commit follows, and it may restore cameraMode and
     * virtualNumber before they are reported in onDismissed. The pending state is then cleared so
     * the next showSettings starts fresh, and dismissAction goes back to "1" so the next close
     * counts as cancel unless ok is pressed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!TextUtils.equals("1", dismissAction)) {
            commitSettings(true);
        } else {
            commitSettings(false);
        }

        nenfuLevel = 0;
        beautyLevel = 0;
        slimLevel = 0;
        eyeLevel = 0;
        faceId = "";
        effectId = "";
        if (faceLayout != null) {
            faceLayout.release();
        }
        if (effectLayout != null) {
            effectLayout.release();
        }
        if (listener != null) {
            listener.onDismissed(dismissAction, cameraMode, virtualNumber);
        }
        dismissAction = "1";
    }

    /**
     * Codes 555, 556, 557 and 559 carry a Float for the nenfu, beauty, eye and slim level; each
     * update re-sends all four. 9812 and 9822 carry a selected face or effect id, while 9813 and
     * 9823 clear it. The cast throws ClassCastException if obj holds another type.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 555:
                nenfuLevel = (float) msg.obj;
                if (listener != null) {
                    listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
                }
                break;
            case 556:
                beautyLevel = (float) msg.obj;
                if (listener != null) {
                    listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
                }
                break;
            case 557:
                eyeLevel = (float) msg.obj;
                if (listener != null) {
                    listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
                }
                break;
            case 559:
                slimLevel = (float) msg.obj;
                if (listener != null) {
                    listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
                }
                break;
            case 9812: {
                String faceId = (String) msg.obj;
                if (listener != null) {
                    listener.onFaceSelected(true, faceId);
                    this.faceId = faceId;
                }
                break;
            }
            case 9813:
                if (listener != null) {
                    listener.onFaceSelected(false, "");
                    faceId = "";
                }
                break;
            case 9822: {
                String effectId = (String) msg.obj;
                if (listener != null) {
                    listener.onEffectSelected(true, effectId);
                    this.effectId = effectId;
                }
                break;
            }
            case 9823:
                if (listener != null) {
                    listener.onEffectSelected(false, "");
                    effectId = "";
                }
                break;
        }
    }

    /**
     * Type 1 handles faces, type 2 effects and type 3 the virtual list. If the locked resource is
     * the one pending, the id falls back to BarResManager's current selection; the panel is
     * refreshed either way.
     */
    public void onResourceLocked(BarResourceLock bean) {
        switch (bean.type) {
            case 1:
                if (TextUtils.equals(bean.resource_id, faceId)) {
                    faceId = getCurrentFaceId();
                    faceLayout.setSelectedId(faceId);
                }
                faceLayout.refresh();
                break;
            case 2:
                if (TextUtils.equals(bean.resource_id, effectId)) {
                    effectId = getCurrentEffectId();
                    if (effectLayout != null) {
                        effectLayout.setSelectedId(effectId);
                    }
                }
                if (effectLayout != null) {
                    effectLayout.refresh();
                }
                break;
            case 3:
                virtualList.setData(virtualNumber, virtualCategory, virtualIndex);
                break;
        }
    }

    public boolean isCameraMode() {
        return cameraMode;
    }

    /**
     * Re-sends levels and ids only in camera mode with a listener set; the return value tells
     * whether anything was sent.
     */
    public boolean resendCameraSettings() {
        if (listener != null
                && cameraMode) {
            listener.onLevelsChanged(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
            listener.onFaceSelected(cameraMode, faceId);
            listener.onEffectSelected(cameraMode, effectId);
            return true;
        }
        return false;
    }

    /**
     * Has a fixed three pages. Each instantiateItem builds a new panel and overwrites the matching
     * field, so the fields always point to the latest instance. Panels are seeded from the pending
     * levels and ids as they stand at that moment.
     */
    class SettingAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Each panel view is its own key object.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0:
                    beautyLayout = new BarBeautyLayout(getContext());
                    beautyLayout.setData(BarResManager.getInstance().getTabResources(0));
                    beautyLayout.setLevels(nenfuLevel, beautyLevel, slimLevel, eyeLevel);
                    beautyLayout.setClosed(BarStateManager.getInstance().updateBelowLevel0());
                    beautyLayout.setHandler(handler);
                    container.addView(beautyLayout);
                    return beautyLayout;
                case 1:
                    faceLayout = new BarChooseFaceLayout(getContext());
                    faceLayout.setData(BarResManager.getInstance().getTabResources(1));
                    faceLayout.setSelectedId(faceId);
                    faceLayout.setClosed(BarStateManager.getInstance().updateBelowLevel1());
                    faceLayout.setHandler(handler);
                    container.addView(faceLayout);
                    return faceLayout;
                case 2:
                    effectLayout = new BarChooseEffectLayout(getContext());
                    effectLayout.setData(BarResManager.getInstance().getTabResources(2));
                    effectLayout.setSelectedId(effectId);
                    effectLayout.setClosed(BarStateManager.getInstance().updateBelowLevel2());
                    effectLayout.setHandler(handler);
                    container.addView(effectLayout);
                    return effectLayout;
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Titles for the three fixed tabs; any other position falls back to PagerAdapter's
         * default.
         */
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "美颜";
                case 1:
                    return "萌颜";
                case 2:
                    return "特效";
            }
            return super.getPageTitle(position);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (faceLayout != null) {
                faceLayout.notifyDataChanged();
            }

            if (effectLayout != null) {
                effectLayout.notifyDataChanged();
            }
        }
    }

    /**
     * Every callback is null-checked, so without a listener, edits only change the internal state.
     */
    public void setListener(OnPreViewSettingListener listener) {
        this.listener = listener;
    }

    /**
     * Receives live preview updates and the final outcome. The from argument of onDismissed is the
     * dismissAction value: "1" after a cancel and "" after ok.
     */
    public interface OnPreViewSettingListener {
        void onLevelsChanged(float nenfu, float beauty, float slim, float eye);

        void onVirtualSelected(String category);

        void onDismissed(String from, boolean cameraMode, String virtualNumber);

        void onModeChanged(boolean isCamera);

        void onFaceSelected(boolean cameraMode, String faceId);

        void onEffectSelected(boolean cameraMode, String effectId);
    }
}
