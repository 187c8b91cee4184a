package com.bralefen.proom.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Shown over a party room whose live has ended: it tells so, and its button leaves the room.
 */
public class LiveFinishFragment extends DialogFragment {
    private static final String KEY_ROOM_ID = "roomId";

    public static LiveFinishFragment newInstance(String roomId) {
        LiveFinishFragment fragment = new LiveFinishFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.parseColor("#FF1B1B2F"));
        TextView text = new TextView(requireContext());
        text.setText("直播已结束");
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        root.addView(text);
        TextView leave = new TextView(requireContext());
        leave.setText("离开房间");
        leave.setTextColor(Color.parseColor("#FFFF5A5F"));
        leave.setPadding(0, 40, 0, 0);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        root.addView(leave);
        dialog.setContentView(root);
        setCancelable(false);
        return dialog;
    }
}
