/*
 * Binds a list of AuchorBean rows, each with avatar, name, level, an optional description and a
 * remove button, and recycles row views through a Holder kept as the view tag. Tapping remove
 * opens a CustomDialogNew confirmation, and OK passes the row's uid to
 * CancelAreaControllerListener. Layout and holder come from getLayoutResId and createHolder, which
 * subclasses may override as long as the layout keeps the ids that Holder looks up.
 */
package com.bralefen.live.areacontroller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.UserLevelView;

import java.util.List;

public class AreaControllerListAdapter extends BaseAdapter {

    /**
     * Holds the row's views; its constructor also restyles the remove button with a gradient
     * frame, wrap-content height and pink text.
     */
    public class Holder {

        LinearLayout contentLayout;

        ViewGroup nameLayout;
        RoundedImageView avatarView;
        TextViewWithFont nameView;
        UserLevelView levelView;
        TextViewWithFont descriptionView;
        TextViewWithFont removeView;

        // 布局完成后按名称区域宽度限制昵称最大宽度，给等级标识留出空间
        Runnable nameWidthTask = new Runnable() {
            @Override
            public void run() {
                LivingLog.e("LiveAudienceAdapter", "创建ViewHolder:layout_name宽度:" + nameLayout.getWidth());
                // Worked case: a 300 px name area with a 40 px level width and an 8 px left margin
                // caps the name at 252 px.
                int width = nameLayout.getWidth() - nameLayout.getResources().getDimensionPixelSize(R.dimen.live_sidebar_levelwidth) - nameLayout.getResources().getDimensionPixelSize(R.dimen.live_sidebar_level_leftmargin);
                nameView.setMaxWidth(width);
            }
        };

        public Holder(View view) {
            contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
            nameLayout = (ViewGroup) view.findViewById(R.id.layout_name);
            avatarView = (RoundedImageView) view.findViewById(R.id.img_header);
            nameView = (TextViewWithFont) view.findViewById(R.id.tv_name);
            descriptionView = (TextViewWithFont) view.findViewById(R.id.tv_description);
            removeView = (TextViewWithFont) view.findViewById(R.id.tv_remove);
            levelView = (UserLevelView) view.findViewById(R.id.user_level_view);
            removeView.setBackgroundResource(R.drawable.round_frame_gradient_bg);
            ViewGroup.LayoutParams lp = removeView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            removeView.setLayoutParams(lp);
            removeView.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.text_pink_bingbing));
        }

        /**
         * Posting defers the task until the row has been laid out and nameLayout has a real width,
         * since getWidth reads 0 before layout.
         */
        protected void scheduleNameWidthAdjust() {
            nameLayout.post(nameWidthTask);
        }

    }

    public interface CancelAreaControllerListener {
        public void cancel(String uid);
    }

    private List<AuchorBean> items = null;
    private Context context = null;
    private LayoutInflater inflater = null;

    @Override
    public Object getItem(int position) {
        return getAuchorAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a user after setItems.
        return position;
    }

    private CancelAreaControllerListener cancelListener = null;

    public AreaControllerListAdapter(Context context, List<AuchorBean> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Stores the given list reference rather than a copy, then redraws.
     */
    public void setItems(List<AuchorBean> beans) {
        items = beans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AuchorBean getAuchorAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = inflater.inflate(getLayoutResId(), null);
            holder = createHolder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final AuchorBean bean = getAuchorAt(position);
        FrescoImageLoader.getInstance().loadImage(holder.avatarView, bean.avatar);
        holder.scheduleNameWidthAdjust();
        holder.nameView.setText(bean.getVerifiedName());

        String description = bean.getVerifiedDes();
        // An empty or null description hides the line entirely instead of leaving a blank gap.
        holder.descriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        holder.descriptionView.setText(description);

        holder.avatarView.setVerified(bean.getVerifiedType(), bean.getTuHaoMedal());

        holder.levelView.setLevel(bean.level, bean.isOfficial());
        // A new listener is set on each bind and captures this row's bean, so a recycled view
        // always acts on the user it currently shows.
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialogNew cdn = new CustomDialogNew(context);
                String msg = StringUtils.getString(R.string.live_is_cancel_x_controller, new Object[]{bean.getVerifiedName()});
                cdn.setContent(msg);
                cdn.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        // Without a registered listener, OK only closes the confirmation.
                        if (cancelListener != null) {
                            cancelListener.cancel(bean.uid);
                        }
                    }

                    @Override
                    public void Trigger(Object obj) {

                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                cdn.show();
            }
        });
        return view;
    }

    public void setCancelListener(CancelAreaControllerListener listener) {
        this.cancelListener = listener;
    }

    /**
     * Overridable hook; a replacement must still be a Holder because getView casts the view tag to
     * that type.
     */
    public Holder createHolder(View view) {
        return new Holder(view);
    }

    public int getLayoutResId() {
        return R.layout.list_item_area_controller;
    }

}
