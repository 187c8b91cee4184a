package com.bralefen.lashou.nobilityconfiguration;

import static org.junit.Assert.assertEquals;

import com.engine.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A noble's nameplate resolves to its drawable, or to none. */
@RunWith(RobolectricTestRunner.class)
public class NobilityConfigHelperTest {

    @Test
    public void anOpenNameplateWithoutAResourceNameHasNoDrawable() {
        PrivilegePropertyBean bean = JSONUtils.fromJson(PrivilegePropertyBean.class, "{\"noble_nameplate\":{\"is_open\":1}}");
        assertEquals(0, NobilityConfigHelper.getNameplateResId(bean));
    }
}
