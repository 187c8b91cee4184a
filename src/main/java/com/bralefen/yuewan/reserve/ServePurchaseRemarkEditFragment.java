/*
 * Lets the user type a purchase remark. newInstance opens it in the shared secondary activity, and
 * a TextWatcher rewrites the tips line with the current length after every edit.
 */
package com.bralefen.yuewan.reserve;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.utils.StringUtils;

@Route(path = "/serve/fragment/purchase_remark_edit")
public class ServePurchaseRemarkEditFragment extends BaseFragment {

    private EditText content;
    private TextView tips;

    /**
     * Routes to the shared secondary activity with this fragment's path and a title.
     */
    public static void newInstance(){
        ARouter.getInstance().build("/play/activity/secondary").withString("fragment_path",
                "/serve/fragment/purchase_remark_edit")
                .withString("title", StringUtils.getFormattedString(R.string.oB))
                .navigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        content = view.findViewById(R.id.Kn);
        tips = view.findViewById(R.id.Sl);
        // The listener writes to tips, so tips must be assigned before the listener is attached.
        content.addTextChangedListener(editSignChangeListener);
    }

    public void submitRemark() {
    }

    /**
     * Created together with the fragment instance, so it already exists when initView attaches it.
     */
    private TextWatcher editSignChangeListener = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count is the number of UTF-16 chars in the text. For example, typing "abc" shows
            // "3/50个字", and a single emoji counts as 2.
            tips.setText(s.length() + "/50个字");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
