package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.R;
import com.bralefen.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the bound phone (as the phone settings screen opens it) starts by verifying the current number. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Test
    public void changeFlowLocksTheCurrentNumberAndWaitsForTheCode() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class);
        intent.putExtra("hide", "true");
        intent.putExtra("bind_mobile_from_change", true);
        intent.putExtra("bind_mobile_real_num", "+8613800000000");
        BindMobileActivity activity = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();

        assertEquals("更换手机号", ((TopBarView) activity.findViewById(R.id.bc)).mCenter.getText().toString());
        EditText phone = activity.findViewById(R.id.zQ);
        assertEquals("+8613800000000", phone.getText().toString());
        assertFalse(phone.isEnabled());
        Button submit = activity.findViewById(R.id.eg);
        assertEquals("下一步", submit.getText().toString());
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.WU)).setText("123456");
        assertTrue(submit.isEnabled());
    }
}
