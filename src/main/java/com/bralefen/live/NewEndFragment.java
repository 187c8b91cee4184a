/*
 * Shows the end-of-live screen for a reason code that newInstance stores in the arguments under
 * "type". onCreateView picks the summary text from that code and shows or hides a feedback link.
 * The end button acts on the host activity handed in through setActivity: it closes a LiveActivity
 * or resumes the live state of a HardLiveActivity. The feedback link opens customer service
 * through KefuUtils.
 */
package com.bralefen.live;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.utils.StringUtils;

public final class NewEndFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only through setActivity, not onAttach; until then it is null and the end button does
     * nothing.
     */
    private BaseFragmentActivity activity;

    TextView summaryText;
    Button endButton;


    public static NewEndFragment newInstance(int reason) {
        NewEndFragment fragment = new NewEndFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("type", reason);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = (ViewGroup) inflater.inflate(R.layout.living_new_end_frag, container, false);
        summaryText = (TextView) view.findViewById(R.id.text_summary);
        TextView feedbackText = (TextView) view.findViewById(R.id.text_feedback);
        feedbackText.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0 and gets the same network text; any nonzero code shows the
            // other summary with the feedback link.
            int type = bundle.getInt("type");
            if(type==0){
                summaryText.setText(StringUtils.getString(R.string.live_network_not_good_after_fix_it_start_living));
                feedbackText.setVisibility(View.GONE);
            }else{
                summaryText.setText(R.string.live_activity_string47);
                feedbackText.setVisibility(View.VISIBLE);
            }
        }

        endButton = (Button) view.findViewById(R.id.btn_end);
        endButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_end:
                // Clicks are ignored when there is no host or the host is finishing; host types
                // other than these two do nothing.
                if (activity == null || activity.isFinishing())
                    return;
                if (activity instanceof LiveActivity) {
                    ((LiveActivity) activity).closeActivity();
                } else if (activity instanceof HardLiveActivity) {
                    ((HardLiveActivity) activity).resumeLiveState();
                }
                break;
            case R.id.text_feedback:
                KefuUtils.openKefu();
                break;
        }
    }

    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }
}
