package com.bralefen.h5plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An H5 page asks the bridge for the anchor and gets a result envelope back. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeUtilTest {

    @Test
    public void theAnchorIsHandedToThePageInAResult() throws Exception {
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "1001";
        anchor.nickname = "Li Lei&";
        anchor.avatar = "thumb.jpg";
        anchor.avatar_l = "large.jpg";
        anchor.level = 12;
        anchor.authorlevel = 3;

        JSONObject result = JSBridgeUtil.buildResult(JSBridgeUtil.CODE_SUCCESS, "ok",
                JSBridgeUtil.buildAnchorInfo(anchor));

        assertEquals(0, result.getInt("errcode"));
        assertEquals("ok", result.getString("errmsg"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("1001", data.getString("uid"));
        assertEquals("large.jpg", data.getString("avatar"));
        assertEquals("thumb.jpg", data.getString("avatar_thumb"));
        assertEquals(12, data.getInt("userlevel"));
        assertEquals(3, data.getInt("authorlevel"));
        assertEquals("Li%2BLei%2526", data.getString("nickname"));
    }

    @Test
    public void anErrorCarriesNoDataAndANamelessAnchorKeepsItsOtherFields() throws Exception {
        JSONObject error = JSBridgeUtil.buildResult(JSBridgeUtil.CODE_ERROR_90001, "no login", null);
        assertEquals(90001, error.getInt("errcode"));
        assertFalse(error.has("data"));

        AuchorBean anchor = new AuchorBean();
        anchor.uid = "7";
        JSONObject info = JSBridgeUtil.buildAnchorInfo(anchor);
        assertEquals("7", info.getString("uid"));
        assertFalse(info.has("nickname"));
    }
}
