/*
 * A chat-list header that inflates its layout into itself and shows a user's circular avatar,
 * verified name and a fixed quick-chat line. All three constructors run initView, which looks up
 * the child views once. bindData fills them from an AuchorBean, and setShow collapses or restores
 * the container by changing its height.
 */
package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.UserLevelView;

public class QuickChatHeaderView extends RelativeLayout  {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView contentView;

    private UserLevelView levelView;

    private RelativeLayout container;

    private TextView chatView;

    public QuickChatHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public QuickChatHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public QuickChatHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout and returns this view, so lookups on
        // itemView and on this search the same tree.
        final View itemView = inflater.inflate(R.layout.popup_message_manager_chat_header, this);
        avatarView = (RoundedImageView) itemView.findViewById(R.id.auchor_iv);
        nameView = (TextView) itemView.findViewById(R.id.content_tv);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        levelView = (UserLevelView) itemView.findViewById(R.id.user_level_view);

        container = (RelativeLayout) findViewById(R.id.header_container);

        chatView = (TextView) itemView.findViewById(R.id.tv_chat);

        // The rounding params are applied and the hierarchy is set back so that the avatar is
        // drawn as a circle.
        final GenericDraweeHierarchy hierarchy = avatarView.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setRoundingParams(RoundingParams.asCircle());
            avatarView.setHierarchy(hierarchy);
        }
    }

    /**
     * auchor must be non-null. The content text comes from a string resource, not from the bean.
     */
    public void bindData(final AuchorBean auchor) {
        FrescoImageLoader.getInstance().loadImage(avatarView, auchor.avatar);
        nameView.setText(auchor.getVerifiedName());
        contentView.setText(StringUtils.getString(R.string.message_quick_chat_content));
    }

    /**
     * Hides the container by giving it zero height rather than changing its visibility, and
     * restores it to secretary_item_height.
     */
    public void setShow(boolean show) {
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        if (layoutParams == null) {
            // If the container has no params yet, new ones are created with full width, and the
            // height is set just below.
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        if (show) {
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.secretary_item_height);
        } else {
            layoutParams.height = 0;
        }
        container.setLayoutParams(layoutParams);
    }

    public RelativeLayout getContainer() {
        return container;
    }
}
