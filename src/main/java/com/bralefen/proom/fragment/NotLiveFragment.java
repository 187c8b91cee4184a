package com.bralefen.proom.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bralefen.bean.feed.RecommendBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Shown over a party room that is not live: its cover on its background, a button that applies
 * for the mic, and the recommended rooms, each of which opens that room.
 */
public class NotLiveFragment extends DialogFragment {
    private String cover;
    private String background;
    private ArrayList<RecommendBean> recommend;
    private NotLiveFragmentListener listener;

    public static NotLiveFragment newInstance(String ownerUid, String cover, String background, ArrayList<RecommendBean> recommend, String from) {
        NotLiveFragment fragment = new NotLiveFragment();
        fragment.cover = cover;
        fragment.background = background;
        fragment.recommend = recommend;
        return fragment;
    }

    public void setListener(NotLiveFragmentListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.parseColor("#FF1B1B2F"));
        SimpleDraweeView coverView = new SimpleDraweeView(requireContext());
        root.addView(coverView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        FrescoImageLoader.getInstance().loadImage(coverView, TextUtils.isEmpty(cover) ? background : cover);
        TextView text = new TextView(requireContext());
        text.setText("房间未开播");
        text.setTextColor(Color.WHITE);
        root.addView(text);
        TextView apply = addButton(root, "申请上麦");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onApply();
                }
            }
        });
        if (recommend != null) {
            for (final RecommendBean room : recommend) {
                addButton(root, room.prname).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onOpenRoom(room.prid);
                        }
                    }
                });
            }
        }
        dialog.setContentView(root);
        return dialog;
    }

    private TextView addButton(LinearLayout root, String text) {
        TextView button = new TextView(requireContext());
        button.setText(text);
        button.setTextColor(Color.parseColor("#FFFF5A5F"));
        button.setPadding(0, 30, 0, 0);
        root.addView(button);
        return button;
    }

    public interface NotLiveFragmentListener {
        void onApply();

        void onOpenRoom(String relateId);
    }
}
