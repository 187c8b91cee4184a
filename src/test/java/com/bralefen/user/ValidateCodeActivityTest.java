package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.bralefen.FakeServer;
import com.bralefen.R;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS code screen, opened as the verified-info form opens it: its top bar's back closes it; opened to register, its confirm registers. */
@RunWith(RobolectricTestRunner.class)
public class ValidateCodeActivityTest {

    @Test
    public void theTopBarsBackClosesTheScreen() {
        VerifiedInfoBean info = new VerifiedInfoBean();
        info.mobile = "13800138000";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateCodeActivity.class);
        intent.putExtra("verifiedInfoBean", (Parcelable) info);
        intent.putExtra("type", 2);
        ValidateCodeActivity screen = Robolectric.buildActivity(ValidateCodeActivity.class, intent).setup().get();

        ((TopBarView) screen.findViewById(R.id.topbar_view)).leftButton.performClick();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmRegistersTheMobileWithTheTypedCode() {
        FakeServer server = FakeServer.install().reply("/user/register", "{\"uid\":\"1001\",\"token\":\"token-1001\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateCodeActivity.class);
        intent.putExtra("mobile", "13800138000");
        intent.putExtra("password", "abc12345");
        ValidateCodeActivity screen = Robolectric.buildActivity(ValidateCodeActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.code_et)).setText("1234");
        screen.findViewById(R.id.goto_bralefen_btn).performClick();
        server.settle();

        assertEquals("1234", FakeServer.param(server.sent("/user/register").get(0), "code"));
        assertTrue(screen.isFinishing());
    }
}
