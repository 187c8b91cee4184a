/*
 * Shows the result of using a backpack item as a full-screen, dialog-styled activity built from a
 * BackpackResultDialogBean passed in the launching intent under "data". onCreate finishes at once
 * when that extra is absent; otherwise it sets up the window, finds the views and fills them
 * through bindDialog. bindDialog lays the item icons out with spacers between them and decides
 * which buttons show and which rounded backgrounds they get. The activity registers with
 * BackpackActivityCloseManager on creation and unregisters in onDestroy.
 */
package com.bralefen.detail.backpack;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.gift.model.backpack.BackpackResultContentIconBean;
import com.bralefen.detail.gift.model.backpack.BackpackResultDialogBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;

import java.util.List;

/**
 * 以弹窗样式展示背包使用结果的页面
 */
public class BackpackResultOkActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private View scrollView;
    private LinearLayout giftContainer;
    private TextView descView;
    private View dividerView;
    private TextView cancelButton;
    private TextView okButton;
    private LayoutInflater inflater;
    private BackpackResultDialogBean dialogBean;
    private Context context;


    /**
     * Width and height of the square spacer put between adjacent icons: 20dp converted to pixels
     * once, when the class loads.
     */
    private static final int iconSpacing = DisplayUtils.dpToPx(20.0F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failed read of the parcelable is swallowed and treated the same as a missing extra.
        try {
            dialogBean = getIntent().getParcelableExtra("data");
        }catch (Exception e){}
        if (dialogBean == null) {
            // super.onCreate still runs on the early exit, because Android throws if an activity
            // returns from onCreate without calling it.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        setStatusBarTintEnabled(false);
        // Window features have to be requested before any content is set, so these steps come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_backpack_result_ok);
        initViews();
        bindDialog(dialogBean);
        // Reached only after a successful setup; the early exit never adds this instance.
        BackpackActivityCloseManager.addActivity(this);
    }

    private void initViews() {
        this.context = this;
        this.inflater = LayoutInflater.from(context);

        titleView = (TextView) findViewById(R.id.gift_title_tv);
        scrollView = findViewById(R.id.gift_list_scrollview);
        giftContainer = (LinearLayout) findViewById(R.id.gift_list_container);
        descView = (TextView) findViewById(R.id.gift_desc_tv);
        dividerView = findViewById(R.id.divider_line);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.tv_sure);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void bindDialog(BackpackResultDialogBean bean) {
        // Cleared first so that binding again does not stack a second set of icons on top of the
        // first.
        giftContainer.removeAllViews();
        this.dialogBean = bean;
        if (this.dialogBean != null) {
            //设置礼物图标
            if (this.dialogBean.content != null) {
                List<BackpackResultContentIconBean> giftList = this.dialogBean.content.item_list;
                if (giftList != null && giftList.size() > 0) {
                    int index = 0;
                    for (BackpackResultContentIconBean icon : giftList) {
                        View iconView = createIconView(icon);
                        giftContainer.addView(iconView);
                        // Every icon except the last is followed by a spacer, so n icons make 2n-1
                        // children; three icons give icon, space, icon, space, icon.
                        if (index < giftList.size() - 1) {
                            View spaceView = new View(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSpacing, iconSpacing);
                            spaceView.setLayoutParams(params);
                            giftContainer.addView(spaceView);
                        }
                        index++;
                    }

                }

            }

            // The scroll area hides when no icon was added, whether the bean had no content, a
            // null list or an empty one.
            if (giftContainer.getChildCount() > 0) {
                scrollView.setVisibility(View.VISIBLE);
            } else {
                scrollView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(dialogBean.title)) {
                titleView.setText(dialogBean.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            //设置描述文字
            descView.setText(dialogBean.msg);


            // Counts the non-empty button labels; with neither, both buttons and the divider keep
            // whatever the layout gives them.
            int buttonCount = 0;
            if (!TextUtils.isEmpty(dialogBean.ok_txt)) {
                okButton.setText(dialogBean.ok_txt);
                buttonCount++;
            }
            if (!TextUtils.isEmpty(dialogBean.cancel_txt)) {
                cancelButton.setText(dialogBean.cancel_txt);
                buttonCount++;
            }
            // A lone button hides the divider and the other button and takes the background
            // rounded on both sides; two buttons get left and right rounded backgrounds with the
            // divider showing between them.
            if (buttonCount == 1) {
                dividerView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dialogBean.ok_txt)) {
                    cancelButton.setVisibility(View.GONE);
                    okButton.setVisibility(View.VISIBLE);
                    okButton.setBackgroundResource(R.drawable.custom_dialog_left_right_btn_round12);
                } else if (!TextUtils.isEmpty(dialogBean.cancel_txt)) {
                    okButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    cancelButton.setBackgroundResource(R.drawable.custom_dialog_left_right_btn_round12);
                }
            } else if (buttonCount == 2) {
                dividerView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setBackgroundResource(R.drawable.custom_dialog_left_btn_round12);
                okButton.setBackgroundResource(R.drawable.custom_dialog_right_btn_round12);
            }
        }
    }


    private View createIconView(BackpackResultContentIconBean icon) {
        // Inflated with no parent, so the item layout's root layout attributes are not applied and
        // the container supplies default params on addView.
        View view = inflater.inflate(R.layout.backpack_icon_item_view, null);
        SimpleDraweeView iconImageView = (SimpleDraweeView) view.findViewById(R.id.gift_icon);
        TextView numTextView = (TextView) view.findViewById(R.id.gift_num);
        TextView nameTextView = (TextView) view.findViewById(R.id.gift_name);
        FrescoImageLoader.getInstance().loadImage(iconImageView, icon.icon);
        // A count of 3 shows as "+3", while zero or negative counts hide the label.
        if (icon.num > 0) {
            numTextView.setText(String.format("+%d", icon.num));
            numTextView.setVisibility(View.VISIBLE);
        } else {
            numTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(icon.name)) {
            nameTextView.setText(icon.name);
            nameTextView.setVisibility(View.VISIBLE);
        } else {
            nameTextView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_sure:
                // When ok_schema is set, OK opens it in the in-app web page with the top bar
                // hidden; the screen closes either way.
                if (dialogBean != null && !TextUtils.isEmpty(dialogBean.ok_schema)) {
                    JumpUtils.H5Inner.create(dialogBean.ok_schema).setHideTopbar(true).start(this);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        BackpackActivityCloseManager.removeActivity(this);
        super.onDestroy();
    }
}
